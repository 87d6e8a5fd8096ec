/*
 * Binds favourite forum posts (ForumModel) into rows that show the subject, the author's nickname,
 * the reply count followed by the creation time, and a round author avatar. A header view appears
 * only on the first row. Every item must carry an author, because its nickname and avatar URL are
 * read without a null check.
 */
package cn.brasazo.customer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brasazo.customer.bean.ForumModel;

import com.garvodor.ZhongYiTrain.R;

import java.util.List;

import org.brasazo.ones.base.adapter.BaseAdapter;
import org.brasazo.ones.base.adapter.ViewHolder;
import org.brasazo.ones.base.utils.GlideUtils;

public class MyCollectPostAdapter extends BaseAdapter<ForumModel> {
    private List<ForumModel> list;
    private Context context;

    public MyCollectPostAdapter(Context context, List<ForumModel> items, int layoutId) {
        super(context, items, layoutId);
        this.list = items;
        this.context = context;
    }

    @Override
    public void setViewData(ViewHolder holder, final int position) {
        View view = holder.findView(R.id.item_collect_post_view);
        TextView title = (TextView) holder.findView(R.id.item_collect_post_title);
        TextView name = (TextView) holder.findView(R.id.item_collect_post_name);
        TextView num = (TextView) holder.findView(R.id.item_collect_post_num);
        ImageView icon = (ImageView) holder.findView(R.id.item_collect_post_icon);

        // Only the first row shows the header view.
        if (position == 0) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

        // Unlike the course adapters, there is no empty-list guard here, so position must be valid
        // for list.
        ForumModel forumModel = list.get(position);
        String subject = "";
        // A null or empty subject shows as empty text.
        if (!TextUtils.isEmpty(forumModel.getSubject())) {
            subject = forumModel.getSubject();
        }
        title.setText(subject);
        name.setText(forumModel.getAuthor().getNickname());
        // The reply count and time are joined by five spaces. For example, 3 replies and creation
        // time T show as "3     T".
        num.setText(forumModel.getReplyCount() + "     " + forumModel.getCreateTime());

        // The avatar URL goes through the inherited getImgUrl before loading. image_default is
        // shown when nothing loads.
        GlideUtils.getInstance().loadCircleImage(getImgUrl(forumModel.getAuthor().getHeadImgUrl()), context, icon, R.drawable.image_default);
    }
}
