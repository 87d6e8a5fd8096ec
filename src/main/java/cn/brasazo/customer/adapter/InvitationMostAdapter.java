/*
 * Binds one reply in a thread: author avatar and name, a floor label with the post time, an
 * optional subject, text with clickable links, up to six thumbnails, an attachment list and an
 * audio button. Each bind builds new helpers for the row: a four-column staggered grid manager, a
 * photo adapter, and an InvitationListFileAdapter over a list the row then fills. Tapping the
 * avatar opens the author's profile, and tapping a thumbnail opens the image viewer on the
 * displayed images. A tap on the voice icon passes the audio URL to IsPlayCallBack.
 */
package cn.brasazo.customer.adapter;

import android.content.Context;
import android.content.Intent;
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

public class InvitationMostAdapter extends BaseAdapter<ForumModel>{

    private Context context;
    private List<ForumModel> list;

    /**
     * Audio handler supplied by the host; when it is null, taps on the voice icon do nothing.
     */
    private IsPlayCallBack onCallback;

    public InvitationMostAdapter(Context context, List<ForumModel> list, int layoutResId, IsPlayCallBack callBack) {
        super(context, list, layoutResId);
        this.context = context;
        this.list = list;
        this.onCallback = callBack;
    }

    @Override
    public void setViewData(ViewHolder holder, int position) {
        CircleImageView av_user = (CircleImageView) holder.findView(R.id.av_user);
        TextView user_name_text = (TextView) holder.findView(R.id.user_name_text);
        TextView user_num_text = (TextView) holder.findView(R.id.user_num_text);

        // The post content widgets sit inside an included layout, so they are found from it rather
        // than through the holder.
        View item_inclue = holder.findView(R.id.item_inclue);
        TextView invi_title_text = (TextView) item_inclue.findViewById(R.id.invi_title_text);
        RelativeLayout audio_layout = (RelativeLayout) item_inclue.findViewById(R.id.audio_layout);
        ImageView voice_image = (ImageView) item_inclue.findViewById(R.id.voice_image);
        TextView voice_time_text = (TextView) item_inclue.findViewById(R.id.voice_time_text);
        TextView invi_content_text = (TextView) item_inclue.findViewById(R.id.invi_content_text);

        RecyclerView recyclerView = (RecyclerView) item_inclue.findViewById(R.id.item_recyler);
        // Four columns laid out vertically; with the six-image cap below, a reply fills at most
        // two rows (4 + 2).
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(4,
                StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        // Final so the thumbnail click handler can read it; it holds only the URLs actually shown.
        final ArrayList<String> selectedPhotos = new ArrayList<>();
        AutoHeightListView listview_file = (AutoHeightListView) item_inclue.findViewById(R.id.listview_file);
        List<ForumModel.AttachmentsBeanX> fileList = new ArrayList<>();
        // fileList is the nested adapter's own list, and the attachment step below fills it in
        // place and notifies the adapter.
        final InvitationListFileAdapter fileListAdapter = new InvitationListFileAdapter(this.context, fileList, R.layout.item_file_layout);
        listview_file.setAdapter(fileListAdapter);

        final ForumModel item = list.get(position);
        if (item == null) return;
        final ForumModel.AuthorBean userModel = item.getAuthor();
        mGlideUtils.loadImage(userModel.getHeadImgUrl(), context, av_user, R.drawable.image_default);
        // Opens the author's profile, passing the author's id string as "userid".
        av_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PersonInfoOtherActivity.class);
                intent.putExtra("userid", userModel.getIdStr());
                context.startActivity(intent);
            }
        });

        user_name_text.setText(!TextUtils.isEmpty(userModel.getName()) ? userModel.getName() : "");
        // The floor label is position + 2, so the first reply (position 0) shows 第2楼 followed by
        // its create time.
        user_num_text.setText(String.format("第%s楼  %s", position + 2, item.getCreateTime()));
        // 标题
        if (!TextUtils.isEmpty(item.getSubject())) {
            invi_title_text.setVisibility(View.VISIBLE);
            invi_title_text.setText(item.getSubject());
        } else {
            invi_title_text.setVisibility(View.GONE);
        }
        // 文字内容
        invi_content_text.setMovementMethod(LinkMovementMethod.getInstance());
        invi_content_text.setText(!TextUtils.isEmpty(item.getContentString())
                ? item.getContentString() : "");
        // 图片。音频
        List<ForumModel.ImagesBeanX> images = item.getImages();
        ForumModel.AudioBeanX audio = item.getAudio();
        String audioUrl = audio != null ? audio.getUrl() : "";
        if (images != null && images.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            if (selectedPhotos.size() > 0) {
                selectedPhotos.clear();
            }
            // Caps thumbnails at six: a reply with 9 images shows the first 6, and the viewer
            // receives only those 6.
            int size = Math.min(6, images.size());
            for (int i = 0; i < size; i++) {
                selectedPhotos.add(images.get(i).getUrl());
            }
            final InvitaPhotoAdapter photoAdapter = new InvitaPhotoAdapter(context);
            if (photoAdapter.getItemCount() > 0) {
                recyclerView.removeAllViews();
            }
            photoAdapter.setData(selectedPhotos);
            recyclerView.setAdapter(photoAdapter);
            // Here position is the tapped thumbnail's index, not the row's. The viewer receives
            // the whole list, starting at that URL. A recycled row drops the listener of the
            // reply it showed before.
            recyclerView.removeOnItemTouchListener((RecyclerView.OnItemTouchListener) recyclerView.getTag(R.id.item_recyler));
            RecyclerItemClickListener photoClick = new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    ShowImageActivity.showImage(context, selectedPhotos,
                            selectedPhotos.get(position));
                }
            });
            // Stored under the recycler's own id so the removal above can find it the next time
            // this row is bound.
            recyclerView.setTag(R.id.item_recyler, photoClick);
            recyclerView.addOnItemTouchListener(photoClick);
        } else {
            // Audio visibility is set again below from audioUrl in both cases.
            recyclerView.setVisibility(View.GONE);
            audio_layout.setVisibility(View.GONE);
        }
        // 附件
        List<ForumModel.AttachmentsBeanX> attachments = item.getAttachments();
        if (attachments != null && attachments.size() > 0) {
            listview_file.setVisibility(View.VISIBLE);
            // Changes the list the nested adapter holds, then notifies it so the attachment rows
            // are drawn again.
            fileList.clear();
            fileList.addAll(attachments);
            fileListAdapter.notifyDataSetChanged();
        } else {
            listview_file.setVisibility(View.GONE);
        }
        // A missing audio object or an empty URL hides the whole audio block.
        if (!TextUtils.isEmpty(audioUrl)) {
            audio_layout.setVisibility(View.VISIBLE);
            voice_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCallback != null) {
                        // Hands this reply's URL and this row's voice icon to the host.
                        onCallback.onPalyAudio(audioUrl, voice_image);
                    }
                }
            });
        } else {
            audio_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the host to handle a tap on a reply's voice icon; it receives the audio URL
     * and that icon view.
     */
    public interface IsPlayCallBack {
        void onPalyAudio(String audioUrl, ImageView imageView);
    }
}
