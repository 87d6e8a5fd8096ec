/*
 * Binds one forum post into a list row: title, body text, reply count, author name, post time,
 * avatar and a three-column staggered grid of the post's photos. The grid gets at most six
 * thumbnail URLs, but a tap on any thumbnail opens ShowImageActivity with the full list of the
 * post's image URLs. Taps on the photo grid or on the body text go to the OnItemClickedListener
 * with the row position and the post. The grid's touch listener is kept in a view tag so that
 * rebinding a reused row can remove the old listener before adding the new one.
 */
package cn.brasazo.customer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import cn.brasazo.customer.bean.ForumModel;
import cn.brasazo.customer.ui.RecyclerItemClickListener;
import cn.brasazo.customer.ui.ShowImageActivity;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;
import java.util.List;

import org.brasazo.ones.base.adapter.BaseAdapter;
import org.brasazo.ones.base.adapter.ViewHolder;
import org.brasazo.ones.base.dataBean.BaseObject;
import org.brasazo.ones.base.widgets.CircleImageView;

public class CommnuityFragmentAdaoter extends BaseAdapter<ForumModel> {
    private Context context;
    private List<ForumModel> list;
    /**
     * Points at the photo grid of the row bound most recently; each setViewData call reassigns it
     * before any use.
     */
    private RecyclerView mItemPhotosView;
    /**
     * Set through setOnItemClickedListener; while it is null, taps on the content text and the
     * photo grid do nothing.
     */
    private OnItemClickedListener onItemClickedListener;

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    /**
     * Receives the adapter position and the tapped post, passed as its BaseObject supertype.
     */
    public interface OnItemClickedListener {
        void onItemClicked(int position, BaseObject data);
    }

    public CommnuityFragmentAdaoter(Context context, List<ForumModel> data, int layoutID) {
        super(context, data, layoutID);
        this.context = context;
        list = data;

    }

    @Override
    public void setViewData(ViewHolder helper, final int position) {
        TextView title = helper.findView(R.id.item_comm_title);
        TextView content = helper.findView(R.id.item_comm_content);

        TextView name = helper.findView(R.id.item_user_name);
        TextView time = helper.findView(R.id.item_user_time);
        TextView replyCount = helper.findView(R.id.item_user_hui);

        CircleImageView mIvIcon = helper.findView(R.id.item_icon);
        mItemPhotosView = helper
                .findView(R.id.item_cumm_recyler);
        // Every bind builds a fresh three-column vertical layout manager and replaces whatever
        // manager the reused grid had.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(
                3, StaggeredGridLayoutManager.VERTICAL);
        mItemPhotosView.setLayoutManager(layoutManager);


        // On an empty list or a null item, binding stops here, after the grid setup, and the row's
        // text views keep whatever they showed before.
        if (list.size() == 0) return;

       final ForumModel item = list.get(position);

        if (item == null) return;

        title.setMovementMethod(LinkMovementMethod.getInstance());

        title.setText(TextUtils.isEmpty("" + item.getSubject()) ? "" : "" + item.getSubject());
        content.setText(TextUtils.isEmpty(item.getMessage()) ? "" : item.getMessage());

        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(TextUtils.isEmpty(item.getContentString()) ? "" : item.getContentString());
        // The count is formatted with %s, so a reply count of 12 shows as "回复 12".
        replyCount.setText(String.format("回复 %s", item.getReplyCount()));


        ForumModel.AuthorBean mAuthorBean = item.getAuthor();
        // A post without an author shows no name and the default avatar; the rest is bound as for
        // any post.
        name.setText(mAuthorBean == null || TextUtils.isEmpty(mAuthorBean.getName()) ? "" : mAuthorBean.getName());
        time.setText(TextUtils.isEmpty(item.getCreateTime()) ? "" : item.getCreateTime());

        // The avatar falls back to image_default when there is no author or no head image URL;
        // otherwise the URL is loaded with image_default passed along for the loader to use.
        if (mAuthorBean == null || TextUtils.isEmpty(mAuthorBean.getHeadImgUrl())) {
            mIvIcon
                    .setImageResource(R.drawable.image_default);
        } else {
            mGlideUtils
                    .loadImage(mAuthorBean.getHeadImgUrl(), context, mIvIcon, R.drawable.image_default);
        }

        List<ForumModel.ImagesBeanX> images = item.getImages();
        if (images != null && images.size() > 0) {
            mItemPhotosView.setVisibility(View.VISIBLE);
            final ArrayList<String> showImages = new ArrayList<>();
            final ArrayList<String> imageURLs = new ArrayList<>();

            if (imageURLs.size() > 0) imageURLs.clear();

            int size = images.size();
            // For a post with 9 images, thumbCount is 6, so the grid shows the first six while
            // showImages holds all 9.
            int thumbCount = Math.min(6, size);

            for (int i = 0; i < thumbCount; i++) {
                imageURLs.add(images.get(i).getUrl());
            }

            for (int i = 0; i < size; i++) {
                //显示原图
                showImages.add(images.get(i).getUrl());
            }

            // Each bind creates a new photo adapter and fills it with the thumbnail URLs only.
            InvitaPhotoAdapter adapter = new InvitaPhotoAdapter(context);

            if (adapter.getItemCount() > 0) {
                mItemPhotosView.removeAllViews();
            }
            adapter.setData(imageURLs);
            mItemPhotosView.setAdapter(adapter);

            // A recycled row drops the listener of the post it showed before.
            mItemPhotosView.removeOnItemTouchListener((RecyclerView.OnItemTouchListener) mItemPhotosView.getTag(R.id.item_cumm_recyler));
            // The grid position pos indexes showImages directly: the thumbnails are the first
            // entries of the full list, so a tap at pos 2 opens the full list starting at the
            // third image.
            RecyclerItemClickListener photoClick = new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int pos) {

                    ShowImageActivity.showImage(context, showImages, showImages.get(pos));
                }
            });
            // The listener is stored under the grid's own id so that the removal above finds it on
            // the row's next bind.
            mItemPhotosView.setTag(R.id.item_cumm_recyler, photoClick);
            mItemPhotosView.addOnItemTouchListener(photoClick);

        } else {
            mItemPhotosView.setVisibility(View.GONE);
        }


        // position and item are the values captured by this bind, so a click reports the post the
        // row showed when it was last bound.
        mItemPhotosView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != onItemClickedListener) {
                    onItemClickedListener.onItemClicked(position, item);
                }
            }
        });

        content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != onItemClickedListener) {
                    onItemClickedListener.onItemClicked(position, item);
                }
            }
        });


    }
}
