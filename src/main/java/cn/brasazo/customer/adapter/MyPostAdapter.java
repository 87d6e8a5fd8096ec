/*
 * Binds posts (ForumPost) into rows that show the author's nickname and avatar, the post message
 * as the title, the subject after a fixed label, the creation time and the forum name. A header
 * view appears only on the first row. Every post must carry an author, because it is read without
 * a null check.
 */
package cn.brasazo.customer.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.brasazo.customer.bean.ForumPost;

import com.garvodor.ZhongYiTrain.R;

import java.util.List;

import org.brasazo.ones.base.adapter.BaseAdapter;
import org.brasazo.ones.base.adapter.ViewHolder;
import org.brasazo.ones.base.utils.GlideUtils;
import org.brasazo.ones.base.widgets.CircleImageView;

public class MyPostAdapter extends BaseAdapter<ForumPost> {
    private List<ForumPost> list;
    private Context context;
    private String type;

    public MyPostAdapter(Context context, List<ForumPost> items, int layoutId, String type) {
        super(context, items, layoutId);
        this.type = type;
        this.list = items;
        this.context = context;
    }

    @Override
    public void setViewData(ViewHolder holder, final int position) {

        // There is no empty-list guard, so position must be valid for list.
        ForumPost forumPost = list.get(position);

        View view = holder.findView(R.id.item_post_view);
        CircleImageView icon = (CircleImageView) holder.findView(R.id.item_post_icon);
        TextView name = (TextView) holder.findView(R.id.item_post_name);
        TextView title = (TextView) holder.findView(R.id.item_post_title);
        TextView content = (TextView) holder.findView(R.id.item_post_content);
        TextView date = (TextView) holder.findView(R.id.item_post_date);
        TextView forum = (TextView) holder.findView(R.id.item_forum_name);

        name.setText(forumPost.getAuthor().getNickname());
        // The avatar falls back to head_default, not the image_default used by the other post
        // adapters.
        GlideUtils.getInstance().loadImage(getImgUrl(forumPost.getAuthor().getHeadImgUrl()), context, icon, R.drawable.head_default);
        // The message goes in the title view and the subject in the content view, which is the
        // reverse of MyLunchAdapter.
        title.setText("" + forumPost.getMessage());
        content.setText("原贴:" + forumPost.getSubject());
        date.setText("" + forumPost.getCreateTime());
        // Concatenation with "" shows a null forum name as the word null.
        forum.setText("" + forumPost.getForumName());
        // Only the first row shows the header view.
        if (position == 0) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

    }
}
