/*
 * Binds forum posts to list rows: author avatar and name, floor label, title, linked content, up
 * to six images in a three-column grid, file attachments, a voice clip and the latest reply. Each
 * call to setViewData builds fresh child adapters for the images and attachments. Tapping the
 * avatar opens the author's profile directly. Replying, opening more replies and playing audio are
 * passed to the OnReplyCallBack given to the four-argument constructor; with the three-argument
 * constructor those taps do nothing.
 */
package cn.brasazo.customer.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brasazo.customer.bean.ForumModel;
import cn.brasazo.customer.ui.PersonInfoOtherActivity;
import cn.brasazo.customer.ui.RecyclerItemClickListener;
import cn.brasazo.customer.ui.ShowImageActivity;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;
import java.util.List;

import org.brasazo.ones.base.adapter.BaseAdapter;
import org.brasazo.ones.base.adapter.ViewHolder;
import org.brasazo.ones.base.widgets.AutoHeightListView;
import org.brasazo.ones.base.widgets.CircleImageView;

public class InvitationAdapter extends BaseAdapter<ForumModel> {
    private Context context;
    private List<ForumModel> list;
    /**
     * This and mMostView are reassigned on each setViewData call, so they hold the views of
     * whichever row was bound last.
     */
    private ImageView mReplyImage;
    private TextView mMostView;
    /**
     * Null when the three-argument constructor was used; each call on it is guarded by a null
     * check.
     */
    private OnReplyCallBack callBack;

    public InvitationAdapter(Context context, List<ForumModel> list, int layoutId) {
        super(context, list, layoutId);
        this.context = context;
        this.list = list;


    }

    public InvitationAdapter(Context context, List<ForumModel> list, int layoutId, OnReplyCallBack callBack) {
        // Runs the three-argument constructor first, then stores the callback.
        this(context, list, layoutId);
        this.callBack = callBack;   //接口传递
    }

    @Override
    public void setViewData(ViewHolder viewHolder, int position) {
        CircleImageView avUser = viewHolder.findView(R.id.av_user);
        TextView mUserName = viewHolder.findView(R.id.user_name_text);
        TextView mfloorNumber = viewHolder.findView(R.id.user_num_text);

        // The post body comes from an included layout, so its children are found with findViewById
        // on that view rather than through the holder.
        View view = viewHolder.findView(R.id.item_inclue);
        TextView invititle = (TextView) view.findViewById(R.id.invi_title_text);

        RelativeLayout audioLayout = (RelativeLayout) view.findViewById(R.id.audio_layout);
        ImageView voiceImage = (ImageView) view.findViewById(R.id.voice_image);
        TextView voiceTim = (TextView) view.findViewById(R.id.voice_time_text);

        TextView inviContent = (TextView) view.findViewById(R.id.invi_content_text);
        RecyclerView invitaRecycler = (RecyclerView) view.findViewById(R.id.item_recyler);

        TextView mTvReplyCount = (TextView) viewHolder.findView(R.id.tv_reply_count);
        // A new three-column vertical staggered grid manager is set on each bind, replacing the
        // one used for the row's previous post.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.VERTICAL);
        invitaRecycler.setLayoutManager(layoutManager);

        mReplyImage = viewHolder.findView(R.id.user_hui_image);
        RelativeLayout otherLayout = viewHolder.findView(R.id.other_layout);
        TextView otherTextView = viewHolder.findView(R.id.other_text_view);
        TextView otherContent = viewHolder.findView(R.id.other_content_view);
        mMostView = viewHolder.findView(R.id.other_content_view_most);

        //附件
        List<ForumModel.AttachmentsBeanX> attachments_FirstList = new ArrayList<>();
        AutoHeightListView list_file = (AutoHeightListView) view.findViewById(R.id.listview_file);
        // The file adapter wraps an empty list that is filled further down; it is attached before
        // the null check, so even a null post leaves an empty attachment list.
        final InvitationListFileAdapter adapter_file = new InvitationListFileAdapter(context, attachments_FirstList, R.layout.item_file_layout);
        list_file.setAdapter(adapter_file);

        final ForumModel forumModel = list.get(position);
        // A null post returns here, and the remaining views keep what the recycled row showed.
        if (forumModel == null) {
            return;
        }
        // The author is used without a null check, so each post must carry one.
        final ForumModel.AuthorBean author = forumModel.getAuthor();
        //头像
        mGlideUtils.loadImage(author.getHeadImgUrl(), context, avUser, R.drawable.image_default);

        // The listener captures this row's author and replaces the one set for the row's previous
        // post.
        avUser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PersonInfoOtherActivity.class);
                intent.putExtra("userid", author.getIdStr());
                context.startActivity(intent);
            }
        });
        //昵称
        mUserName.setText(!TextUtils.isEmpty(author.getName()) ? author.getName() : "");

        // Shows the reply count. The floor label below adds 2 to the position, so position 0 reads
        // 第2楼 and position 3 reads 第5楼, each followed by the creation time.
        mTvReplyCount.setText("回复数：" + String.valueOf(forumModel.getReplyCount()));
        //楼号
        mfloorNumber.setText(String.format("第%s楼  %s", position + 2, forumModel.getCreateTime()));

        //标题的展示
        if (!TextUtils.isEmpty(forumModel.getSubject())) {
            invititle.setVisibility(View.VISIBLE);
            invititle.setText(forumModel.getSubject());
        } else {
            invititle.setVisibility(View.GONE);
        }

        inviContent.setMovementMethod(LinkMovementMethod.getInstance());//使TextView中的超链接能过点击
        inviContent.setText(!TextUtils.isEmpty(forumModel.getContentString()) ? forumModel.getContentString() : "");

        //解析图片和语音
        final List<ForumModel.ImagesBeanX> images = forumModel.getImages();
        final ForumModel.AudioBeanX audio = forumModel.getAudio();

        //audio
        String audioUrl = "";
        // The URL stays empty when the post has no audio, which sends it to the hiding branch
        // further down.
        if (audio != null) {
            audioUrl = audio.getUrl();
        }

        //判断有没有图片的展示
        if (images != null && images.size() > 0) {
            invitaRecycler.setVisibility(View.VISIBLE);
            // A new list on each bind, which the photo click listener below captures.
            final ArrayList<String> selectedPhotos = new ArrayList<>();
            if (selectedPhotos.size() > 0) {
                selectedPhotos.clear();
            }
            // At most six paths are taken: a post with 9 images gives size 6, and one with 4 gives
            // 4.
            int size = Math.min(6, images.size());  //最多显示6张
            for (int i = 0; i < size; i++) {
                selectedPhotos.add(images.get(i).getUrl());
            }
            InvitaPhotoAdapter adapter = new InvitaPhotoAdapter(context);
            if (adapter.getItemCount() > 0) {
                invitaRecycler.removeAllViews();
            }
            // setData runs before setAdapter, so the new adapter needs no change notification.
            adapter.setData(selectedPhotos);
            invitaRecycler.setAdapter(adapter);

            // Here position is the tapped image's index, not the row's; the preview gets only the
            // capped list. A recycled row drops the listener of the post it showed before.
            invitaRecycler.removeOnItemTouchListener((RecyclerView.OnItemTouchListener) invitaRecycler.getTag(R.id.item_recyler));
            RecyclerItemClickListener photoClick = new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    ShowImageActivity.showImage(context, selectedPhotos, selectedPhotos.get(position));
                }
            });
            // Storing the listener as a tag under the RecyclerView's own id lets the next bind of
            // this row find and remove it.
            invitaRecycler.setTag(R.id.item_recyler, photoClick);
            invitaRecycler.addOnItemTouchListener(photoClick);
        } else {
            invitaRecycler.setVisibility(View.GONE);
            // With no images the audio layout is hidden here too; it is shown again below if the
            // post has an audio URL.
            audioLayout.setVisibility(View.GONE);
        }
        //附件
        List<ForumModel.AttachmentsBeanX> attachments = forumModel.getAttachments();
        // Attachments are copied into the list the file adapter already wraps, then
        // notifyDataSetChanged redraws it, so the adapter keeps the same list reference.
        if (attachments != null && attachments.size() > 0) {
            list_file.setVisibility(View.VISIBLE);
            //显示附件的list
            attachments_FirstList.clear();
            attachments_FirstList.addAll(attachments);
            adapter_file.notifyDataSetChanged();
        } else {
            list_file.setVisibility(View.GONE);
        }


        //语音的展示
        if (!TextUtils.isEmpty(audioUrl)) {
            audioLayout.setVisibility(View.VISIBLE);
            // A final copy so the click listener can capture the URL.
            final String finalAudio = audioUrl;
            // The callback gets both the URL and this row's voice icon.
            voiceImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        callBack.onPalyAudio(finalAudio, voiceImage);
                    }   //点击播放语音
                }
            });
        } else {
            audioLayout.setVisibility(View.GONE);
        }

        //最新回复
        ForumModel.LastReplyBeanX lastReply = forumModel.getLastReply();
        if (lastReply != null) {
            // A reply id of 0 or less is treated like a missing reply and hides both reply views.
            if (lastReply.getIdStr() > 0) {
                otherLayout.setVisibility(View.VISIBLE);
                mMostView.setVisibility(View.VISIBLE);
                ForumModel.LastReplyBeanX.AuthorBeanX replyAuthor = lastReply.getAuthor();
                // If the reply has no author, the section is shown, but its texts are not set on
                // this bind and keep the recycled row's values.
                if (replyAuthor != null) {
                    // The label is the author's name followed by a full-width colon and a space.
                    otherTextView.setText(String.format("%s： ", replyAuthor.getName()));
                    otherContent.setMovementMethod(LinkMovementMethod.getInstance());
                    otherContent.setText(!TextUtils.isEmpty(lastReply.getContentString()) ? lastReply.getContentString() : "");
                }
            } else {
                otherLayout.setVisibility(View.GONE);
                mMostView.setVisibility(View.GONE);
            }
        } else {
            otherLayout.setVisibility(View.GONE);
            mMostView.setVisibility(View.GONE);
        }
        //回复
        mReplyImage.setOnClickListener(new View.OnClickListener() {  //发表回复
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    // Hands this row's post, captured when the row was bound, to the callback.
                    callBack.onReply(forumModel);
                }
            }
        });
        // Both listeners capture this row's post; mReplyImage and mMostView hold only the most
        // recently bound row's views.
        mMostView.setOnClickListener(new View.OnClickListener() {    //最新回复
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.onMoreReplies(forumModel);
                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //代表着是大于等于21
        } else {
            //手机系统版本小于21
        }
    }
//接口传递
    public interface OnReplyCallBack {
        //点击发表回复
        void onReply(ForumModel forum);

        /**
         * Called with the post whose latest-reply view was tapped.
         */
        void onMoreReplies(ForumModel forum);

        /**
         * Receives the post's audio URL and the voice icon of the row that was tapped.
         */
        void onPalyAudio(String path, ImageView audioView);
    }
}
