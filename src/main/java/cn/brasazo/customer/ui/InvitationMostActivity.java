/*
 * Shows one forum post with its comments, built from paged results of a single post-detail request
 * keyed by parentId. onCreate reads parentId and the author name from the intent extras, builds
 * the views, then fetches page 0. onRequestFinished splits the first page: item 0 goes to the
 * header through showPost and the rest become comments; later pages are appended. Pull-to-refresh,
 * load-more and ReplayRrefreshEvent all go through getNetDataList, using the shared index field as
 * the page number. One MediaPlayerUtils plays both the header audio and comment audio (reached
 * through the adapter callback), and onStartView/onStopView switch the voice icon between its
 * animation and its still image.
 */
package cn.brasazo.customer.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.brasazo.customer.adapter.InvitaPhotoAdapter;
import cn.brasazo.customer.adapter.InvitationListFileAdapter;
import cn.brasazo.customer.adapter.InvitationMostAdapter;
import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.BasePamas;
import cn.brasazo.customer.bean.ForumModel;
import cn.brasazo.customer.event.ReplayRrefreshEvent;
import cn.brasazo.customer.utils.HttpUrlUtils;
import cn.brasazo.customer.utils.RefreshLayoutUtils;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.brasazo.ones.base.activity.ActionBarActivity;
import org.brasazo.ones.base.dataBean.PageInfo;
import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.utils.ToastUtils;
import org.brasazo.ones.base.widgets.AutoHeightListView;
import org.brasazo.ones.base.widgets.CircleImageView;

/**
 * 描述: 帖子回复评论
 */

public class InvitationMostActivity extends ActionBarActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, InvitationMostAdapter.IsPlayCallBack {

    private boolean checkOnRely = false;
    private boolean toolbarShow = false;

    private TextView mTitleView;
    private TextView mSendView;
    private TextView mDeleteView;
    private TextView mContentView;
    private RelativeLayout mAudioLayoutView;
    private ImageView mAudioImageView;
    private TextView mUserNameView;
    private TextView mTimeTextView;
    private ListView mListView;
    private TextView mEditView;
    private CircleImageView mAvImageView;
    private LinearLayout mBottomLayoutVIew;
    private RecyclerView mInvitaRrecycleView;
    private InvitaPhotoAdapter photoAdapter;
    private View mRootview;
    private LinearLayout toolBarView;
    private BGARefreshLayout mallRefreshLayout;
    /**
     * Zero-based page number sent as "index". It is reset to 0 on refresh or a reply event, raised
     * by one on load-more, and lowered again when a later page fails.
     */
    private int index = 0;
    private int pageSize = 10;
    private InvitationMostAdapter mInvitationMostAdapter;
    /**
     * Backing list of mInvitationMostAdapter, which holds this same list. After a page-0 load it
     * holds only the items after the post, so the post never appears here.
     */
    private List<ForumModel> listCommu;
    /**
     * Image URLs of the post header. photoAdapter and the tap handler share this list, so it is
     * cleared and refilled in place rather than replaced.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    private boolean isStartAudio = false;
    private MediaPlayerUtils mMediaPlayerUtils;
    /**
     * Audio URL of the post header. It is set only when showPost finds an audio entry; while it is
     * empty, the voice button shows an error toast.
     */
    private String audio = "";
    private List<ForumModel.AttachmentsBeanX> arrayFilesList;
    private InvitationListFileAdapter mFileAdapter;
    private AutoHeightListView mListViewFile;
    /**
     * Id of the post whose comments are listed; 0 when the extra is absent.
     */
    private long parentId;
    private String userName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_invitation_most);
        // Registered here and unregistered in onDestroy, so onRefreshDataList receives events for
        // the whole lifetime of the screen.
        EventBus.getDefault().register(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            parentId = bundle.getLong(BasePamas.PARENID, 0);
            userName = bundle.getString(BasePamas.FORUMIDNAME, "");
        }
        setActionBarTitle(String.format("%s 的评论", userName));
        initView();
        getNetDataList();
    }

    private void initView() {
        mRootview = findViewById(R.id.base_root_view);
        mallRefreshLayout = findViewById(R.id.mallRefreshLayout);
        RefreshLayoutUtils.getInstance().init(this, mallRefreshLayout, true);

        mAudioLayoutView = findViewById(R.id.audio_layout);
        mAudioImageView = findViewById(R.id.voice_image);
        mAudioImageView.setOnClickListener(this);


        mAvImageView = findViewById(R.id.invi_av);
        mAvImageView.setOnClickListener(this);
        mUserNameView = findViewById(R.id.user_invi_text);
        mTimeTextView = findViewById(R.id.time_invi_text);
        mDeleteView = findViewById(R.id.delete_text);
        mTitleView = findViewById(R.id.invi_title_text);
        mContentView = findViewById(R.id.invi_content_text);
        mListView = findViewById(R.id.listview);
        mListView.setFocusable(false);

        mBottomLayoutVIew = findViewById(R.id.buttom_layout_view);
        mBottomLayoutVIew.setOnClickListener(this);
        mEditView = findViewById(R.id.chat_edit_view);
        mSendView = findViewById(R.id.chat_submit_send_view);


        mInvitaRrecycleView = (RecyclerView) findViewById(R.id.invita_recyler);
        photoAdapter = new InvitaPhotoAdapter(this, selectedPhotos);
        mInvitaRrecycleView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        mInvitaRrecycleView.setAdapter(photoAdapter);


        // Load-more stays hidden until a response reports hasNextPage.
        mallRefreshLayout.setIsShowLoadingMoreView(false);
        mallRefreshLayout.setDelegate(this);
        listCommu = new ArrayList<>();
        // Passing this as the last argument makes the activity the IsPlayCallBack, so audio taps
        // inside comment rows arrive at onPalyAudio.
        mInvitationMostAdapter = new InvitationMostAdapter(this, listCommu, R.layout.item_layout_inv_most, this);
        mListView.setAdapter(mInvitationMostAdapter);

        mInvitaRrecycleView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // pos indexes selectedPhotos directly, which lines up with the grid because
                // photoAdapter displays this same list.
                ShowImageActivity.showImage(InvitationMostActivity.this, selectedPhotos, selectedPhotos.get(pos));
            }
        }));
        mMediaPlayerUtils = new MediaPlayerUtils();


        mListViewFile = (AutoHeightListView) findViewById(R.id.listview_file);
        arrayFilesList = new ArrayList<>();
        // showPost copies a post's attachments into arrayFilesList, and this adapter reads that
        // same list.
        mFileAdapter = new InvitationListFileAdapter(this, arrayFilesList, R.layout.item_file_layout);
        mListViewFile.setAdapter(mFileAdapter);

    }


    /**
     * 获取帖子 列表评论 不是回复帖子
     */
    private void getNetDataList() {
        Log.e("TAG", "====forumId===" + parentId);
        // Every call hits the same endpoint with the current index and a fixed pageSize of 10;
        // after two load-mores it sends index 2 and pageSize 10. The token is read from AppContext
        // at call time.
        HashMap<String, String> parameMap = new HashMap<>();
        parameMap.put("rootKey", ForumModel.class.getSimpleName());
        parameMap.put("token", AppContext.getInstance().getToken());
        parameMap.put("index", index + "");
        parameMap.put("pageSize", pageSize + "");
        parameMap.put("parentId", parentId + "");
        // The response comes back through onRequestFinished under GET_FORUMPOST_DETIAL_INT.
        addHttpPostRequest(HttpUrlUtils.GET_FORUMPOST_DETIAL_INT, HttpUrlUtils.GET_FORUMPOST_DETIAL_URL, parameMap, this);
    }

    @Override
    public void onRequestFinished(int requestCode, ResponseResult responseResult) {
        super.onRequestFinished(requestCode, responseResult);
        // A null result returns before any list or header change.
        if (responseResult == null) {
            return;
        }
        switch (requestCode) {
            case HttpUrlUtils.GET_FORUMPOST_DETIAL_INT:
                if (responseResult.code == 0) {
                    PageInfo pageInfo = responseResult.pageInfo;
                    // Load-more is shown only when pageInfo exists and reports another page.
                    if (pageInfo != null && responseResult.pageInfo.hasNextPage) {
                        mallRefreshLayout.setIsShowLoadingMoreView(true);
                    } else {
                        mallRefreshLayout.setIsShowLoadingMoreView(false);
                    }
                    // A missing objectList is handled as an empty page, so the loops below run
                    // zero times.
                    List list_temps = responseResult.objectList != null ? responseResult.objectList : new ArrayList();
                    // Page 0 replaces the comments. For example, 10 items give the header from
                    // item 0 and 9 comments from items 1 to 9. An empty page clears the comments
                    // but leaves the header as it was, because showPost returns on null.
                    if (index == 0) {
                        listCommu.clear();
                        // 第一条是帖子本身，其余为评论；没有帖子时保留原来的帖子
                        showPost(list_temps.isEmpty() ? null : (ForumModel) list_temps.get(0));
                        for (int i = 1; i < list_temps.size(); i++) {
                            listCommu.add((ForumModel) list_temps.get(i));
                        }
                    } else {
                        // Later pages are appended whole; none of their items is taken as the
                        // post.
                        listCommu.addAll(list_temps);
                    }
                    mInvitationMostAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToastLong("" + responseResult.msg);
                    // 加载更多失败时退回页码，下次仍请求这一页
                    if (index > 0) {
                        index--;
                    }
                }
                // Both indicators are ended on success and on error, because either a refresh or a
                // load-more may have started this request.
                mallRefreshLayout.endRefreshing();
                mallRefreshLayout.endLoadingMore();
                break;
        }
    }

    /**
     * 编辑 评论 用户 的信息
     */
    private void showPost(ForumModel forumModel) {
        // With null, the header views keep whatever they showed before.
        if (forumModel == null) {
            return;
        }
        ForumModel.AuthorBean userModel = forumModel.getAuthor();
        //text
        String title = forumModel.getSubject();
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(title);
        } else {
            mTitleView.setVisibility(View.GONE);
        }
        mContentView.setMovementMethod(LinkMovementMethod.getInstance());// 使内容中的链接可点击
        mContentView.setText(!TextUtils.isEmpty(forumModel.getContentString()) ? forumModel.getContentString() : "");

        // Without an author, only the title and content are updated; avatar, name, time, images,
        // audio and attachments stay as they were.
        if (userModel == null) {
            return;
        }
        if (!TextUtils.isEmpty(userModel.getHeadImgUrl())) {
            mGlideUtils.loadImage(userModel.getHeadImgUrl(), this, mAvImageView, R.drawable.image_default);
        } else {
            mAvImageView.setImageResource(R.drawable.image_default);
        }

        // Replaces the activity-wide click listener set in initView. An avatar tap then opens the
        // author's profile, passing getIdStr as "userid".
        mAvImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InvitationMostActivity.this, PersonInfoOtherActivity.class);
                intent.putExtra("userid", userModel.getIdStr());
                InvitationMostActivity.this.startActivity(intent);
            }
        });
        mUserNameView.setText(!TextUtils.isEmpty(userModel.getName()) ? userModel.getName() : "");
        // The post is always labelled floor 1, followed by its create time.
        mTimeTextView.setText(String.format("第1楼 %s", forumModel.getCreateTime()));

        //图片
        List<ForumModel.ImagesBeanX> imgUrlArray = forumModel.getImages();
        //录音
        ForumModel.AudioBeanX audioBean = forumModel.getAudio();
        if (audioBean != null) {
            audio = audioBean.getUrl();
        }

        if (imgUrlArray != null && imgUrlArray.size() > 0) {
            // At most six images are shown: a post with 8 images puts only the first 6 into
            // selectedPhotos.
            int imgCount = Math.min(6, imgUrlArray.size());
            selectedPhotos.clear();
            for (int i = 0; i < imgCount; i++) {
                ForumModel.ImagesBeanX img = imgUrlArray.get(i);
                selectedPhotos.add(img.getUrl());
            }
        } else {
            // With no images, both the grid and the audio row are hidden here. The audio row is
            // shown again below if audio is non-empty.
            mInvitaRrecycleView.setVisibility(View.GONE);
            mAudioLayoutView.setVisibility(View.GONE);
        }
        // Grid visibility follows what selectedPhotos holds after the branch above, so the grid is
        // hidden whenever that list is empty.
        if (selectedPhotos.size() > 0) {
            mInvitaRrecycleView.setVisibility(View.VISIBLE);
            photoAdapter.notifyDataSetChanged();
        } else {
            mInvitaRrecycleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(audio)) {
            mAudioLayoutView.setVisibility(View.VISIBLE);
            mAudioImageView.setImageResource(R.drawable.voice_0);
        } else {
            mAudioLayoutView.setVisibility(View.GONE);
        }
        //file
        List<ForumModel.AttachmentsBeanX> listfiles = forumModel.getAttachments();
        if (listfiles != null && listfiles.size() > 0) {
            mListViewFile.setVisibility(View.VISIBLE);
            arrayFilesList.clear();
            arrayFilesList.addAll(listfiles);
            mFileAdapter.notifyDataSetChanged();
        } else {
            mListViewFile.setVisibility(View.GONE);
        }
    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // Pull-to-refresh restarts from page 0, which also reloads the header.
        index = 0;
        getNetDataList();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Blocks a second load-more while one is running; the returned boolean reports whether a
        // request was started.
        if (!bgaRefreshLayout.isLoadingMore()) {
            index++;
            getNetDataList();
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // The bottom bar opens ReplyEvaluaActivity with the same parentId and name extras this
        // screen received.
        if (view == mBottomLayoutVIew) {
            Intent intent =new Intent(this, ReplyEvaluaActivity.class);
            intent.putExtra(BasePamas.PARENID, parentId);
            intent.putExtra(BasePamas.FORUMIDNAME, userName);
            startActivity(intent);

        } else if (view == mAudioImageView) {
            // 播放录音
            if (!TextUtils.isEmpty(audio)) {
                // The voice button toggles: while anything is playing it stops playback, otherwise
                // it starts the header audio.
                if (mMediaPlayerUtils.isPlaying()) {
                    mMediaPlayerUtils.onStop();
                    onStopView(mAudioImageView);
                } else {
                    mMediaPlayerUtils.onSetPath(audio);
                    onStartView(mAudioImageView);

                }
            } else {
                ToastUtils.showToastLong("播放资源出错啦");
            }
        }
    }

    @Override
    public void onPalyAudio(String url, ImageView holder) {
        // Does nothing when the url, the player or the icon is missing.
        if (url == null || mMediaPlayerUtils == null || holder == null) {
            return;
        }
        // If any clip is playing, including the header's, the tap stops it and resets only the
        // tapped icon instead of starting the new url.
        if (mMediaPlayerUtils.isPlaying()) {
            mMediaPlayerUtils.onStop();
            onStopView(holder);
        } else {
            mMediaPlayerUtils.onSetPath(url);
            onStartView(holder);
        }
    }

    @Override
    protected void onPause() {
        // Stops playback when the screen leaves the foreground; the player itself is released only
        // in onDestroy.
        if (mMediaPlayerUtils != null && mMediaPlayerUtils.isPlaying()) {
            mMediaPlayerUtils.onStop();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mMediaPlayerUtils != null) {
            mMediaPlayerUtils.release();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Subscribe
    public void onRefreshDataList(ReplayRrefreshEvent event) {
        // A reply-refresh event reloads from page 0, the same as pull-to-refresh.
        index = 0;
        getNetDataList();
    }

    public void onStartView(final ImageView view) {
        // The drawable is cast to AnimationDrawable, so voice_list must be an animation-list
        // resource.
        view.setImageResource(R.drawable.voice_list);
        AnimationDrawable animDraw = (AnimationDrawable) view.getDrawable();
        animDraw.start();
        if (mMediaPlayerUtils != null) {
            // Each start replaces the completion listener, so when playback ends only the most
            // recently started icon is reset.
            mMediaPlayerUtils.setPlayOnCompleteListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onStopView(view);
                }
            });
        }

    }

    public void onStopView(ImageView view) {
        // Loads the animation, stops it, then shows the still voice_0 image.
        view.setImageResource(R.drawable.voice_list);
        AnimationDrawable animDraw = (AnimationDrawable) view.getDrawable();
        animDraw.stop();
        view.setImageResource(R.drawable.voice_0);
    }
}
