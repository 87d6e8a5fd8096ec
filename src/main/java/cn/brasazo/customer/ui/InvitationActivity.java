/*
 * Shows one forum post with its replies, attachments, images and audio, and loads the replies page
 * by page. onCreate reads the post id from the intent, builds the views and asks for page 0. Every
 * server response comes back to onRequestFinished, which dispatches on the request code. The
 * detail response fills the header from its first element and the reply list from the rest. Delete
 * and favourite requests come back the same way. One media player is shared by the post audio and
 * the reply audio, and EventBus events either reload the page or mark the post as reported.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.brasazo.customer.adapter.InvitaPhotoAdapter;
import cn.brasazo.customer.adapter.InvitationAdapter;
import cn.brasazo.customer.adapter.InvitationListFileAdapter;
import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.BasePamas;
import cn.brasazo.customer.bean.ForumModel;
import cn.brasazo.customer.bean.UserInfo;
import cn.brasazo.customer.event.InvaEvaRrefreshEvent;
import cn.brasazo.customer.event.InvatRepoetEvent;
import cn.brasazo.customer.utils.HttpUrlUtils;
import cn.brasazo.customer.utils.RefreshLayoutUtils;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.brasazo.ones.base.activity.NoActionBarActivity;
import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.utils.ToastUtils;
import org.brasazo.ones.base.widgets.AutoHeightListView;
import org.brasazo.ones.base.widgets.CircleImageView;
import org.brasazo.ones.base.widgets.ConfirmDialog;

/**
 * The activity is its own click listener, refresh delegate, reply callback for the reply adapter
 * and delete dialog listener, so every one of these callbacks lands here and works on the same
 * fields.
 */
@SuppressWarnings("ALL")
public class InvitationActivity extends NoActionBarActivity implements InvitationAdapter.OnReplyCallBack, BGARefreshLayout.BGARefreshLayoutDelegate, ConfirmDialog.OnButtonClickedListener {
    private CheckBox mFavImageView;
    private ImageView mJuBaoImageView;
    private TextView mUserNameView;
    private TextView mTitleView;
    private TextView mContentView;
    private TextView mTimeTextView;
    private ImageView mAudioImageView;
    private BGARefreshLayout mallRefreshLayout;
    private ListView mListView;
    private AutoHeightListView mListViewFile;
    private View mRootview;
    private LinearLayout mBottomLayoutVIew;
    private RelativeLayout mAudioLayoutView;
    private InvitationAdapter mInvitationAdapter;
    /**
     * Flipped on every onReply call, including calls that carry a null reply, before anything else
     * is checked.
     */
    private boolean checkOnRely = false;
    private ImageView mBackImageVIew;
    private TextView mTitlebarView;
    /**
     * The post shown in the header, set by showPost. It stays null until a first page with at
     * least one element has arrived. The click, favourite and report paths read it.
     */
    private ForumModel mForumModel;
    private TextView mDeleteView;
    private boolean toolbarShow = false;

    private LinearLayout toolBarView;
    private TextView mEditView, mSendView, mTotalView;
    /**
     * Post id taken from the launching intent, or 0 when there are no extras. It is sent as
     * parentId for the detail request and as forumPostId for delete and favourite.
     */
    private long parentId;
    private CircleImageView mAvImageView;
    /**
     * Zero-based page number of the next detail request. Refresh sets it to 0 and load-more adds
     * one. When a later page fails it steps back, so the same page is asked for again.
     */
    private int index = 0;
    private int pageSize = 10;
    private MediaPlayerUtils mMediaPlayerUtils;
    private RecyclerView mInvitaRrecycleView;
    private InvitaPhotoAdapter photoAdapter;
    /**
     * Image URLs of the post. The photo adapter and the image viewer both get this same list
     * object, so it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<String> selectedPhotos = new ArrayList();
    private boolean isStartAudio = false;


    /**
     * URL of the post audio. An empty string means there is no audio, and it is checked before the
     * audio row is shown and before anything plays.
     */
    private String audio = "";
    /**
     * Local favourite flag, copied into the checkbox by setFavData. It comes from the post data
     * and is flipped only after the server confirms a favourite request.
     */
    private boolean isFavShow = false;
    private ConfirmDialog deleteDialog;
    /**
     * Replies behind mInvitationAdapter. The adapter holds this same list, so it is changed in
     * place and then notifyDataSetChanged is called.
     */
    private List<ForumModel> listCommu;

    /**
     * Attachments of the post, held by mFileAdapter in the same in-place way as the reply list.
     */
    private List<ForumModel.AttachmentsBeanX> arrayFilesList;
    private InvitationListFileAdapter mFileAdapter;
    /**
     * Whether the user has already reported the post. It comes from the post data or from an
     * InvatRepoetEvent, and it blocks a second report in onClick.
     */
    private boolean isRepoet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_invitation);
        // Registered here and unregistered in onDestroy, so the two subscriber methods only run
        // while the activity exists.
        EventBus.getDefault().register(this);
        Bundle bundle = this.getIntent().getExtras();
        if (null != bundle) {
            parentId = bundle.getLong(BasePamas.PARENID, 0);
        }
        // initView must come before the first request, because the response handler writes into
        // the views and lists that it creates.
        initView();
        getNetDataList();
    }

    private void initView() {
        mRootview = findViewById(R.id.base_root_view);
        View view = findViewById(R.id.invi_include);

        mBackImageVIew = (ImageView) view.findViewById(R.id.back_im);
        // The header controls all pass this activity as their listener, so their clicks are
        // handled in onClick by checking which view was clicked.
        mBackImageVIew.setOnClickListener(this);
        mTitlebarView = (TextView) view.findViewById(R.id.title_text);
        mFavImageView = (CheckBox) view.findViewById(R.id.in_fav_image);
        mFavImageView.setOnClickListener(this);
        mJuBaoImageView = (ImageView) view.findViewById(R.id.in_jubao_image);
        mJuBaoImageView.setOnClickListener(this);
        mDeleteView = (TextView) view.findViewById(R.id.delete_text);
        mDeleteView.setOnClickListener(this);

        mallRefreshLayout = (BGARefreshLayout) this.findViewById(R.id.mallRefreshLayout);
        RefreshLayoutUtils.getInstance().init(this, mallRefreshLayout, true);

        mAudioLayoutView = (RelativeLayout) findViewById(R.id.audio_layout);
        mAudioImageView = (ImageView) findViewById(R.id.voice_image);
        mAudioImageView.setOnClickListener(this);
        // One player serves both the post audio and every reply's audio, so only one clip can play
        // at a time.
        mMediaPlayerUtils = new MediaPlayerUtils();

        mAvImageView = (CircleImageView) findViewById(R.id.invi_av);
        mAvImageView.setOnClickListener(this);
        mUserNameView = (TextView) findViewById(R.id.user_invi_text);
        mTimeTextView = (TextView) findViewById(R.id.time_invi_text);

        mTitleView = (TextView) findViewById(R.id.invi_title_text);
        mContentView = (TextView) findViewById(R.id.invi_content_text);
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setFocusable(false);
        mBottomLayoutVIew = (LinearLayout) findViewById(R.id.buttom_layout_view);
        mBottomLayoutVIew.setOnClickListener(this);
        mEditView = (TextView) findViewById(R.id.chat_edit_view);
        mSendView = (TextView) findViewById(R.id.chat_submit_send_view);
        mTotalView = (TextView) findViewById(R.id.text_text_view);

        mInvitaRrecycleView = (RecyclerView) findViewById(R.id.invita_recyler);

        photoAdapter = new InvitaPhotoAdapter(this, selectedPhotos);
        // A three-column grid. showPost caps the list at six images, so it shows at most two rows.
        mInvitaRrecycleView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        mInvitaRrecycleView.setAdapter(photoAdapter);

        // Load-more stays hidden until a response reports that there is a next page.
        mallRefreshLayout.setIsShowLoadingMoreView(false);
        mallRefreshLayout.setDelegate(this);
        listCommu = new ArrayList<>();
        mInvitationAdapter = new InvitationAdapter(this, listCommu, R.layout.item_invitation_layout, this);
        mListView.setAdapter(mInvitationAdapter);
        // A tap opens the image viewer with the full URL list, starting at the URL of the tapped
        // cell.
        mInvitaRrecycleView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ShowImageActivity.showImage(InvitationActivity.this, selectedPhotos, selectedPhotos.get(position));
            }
        }));

        // The dialog is built once and reused. Its buttons call onNavigationBtnClicked and
        // onPositiveBtnClicked on this activity.
        deleteDialog = ConfirmDialog.getInstance(this)
                .setDialogTitle("提示")
                .setDialogContent("您确定要删除本贴及相关评论吗？")
                .setOnBtnClickedListener(this);
        mListViewFile = (AutoHeightListView) findViewById(R.id.listview_file);
        arrayFilesList = new ArrayList<>();
        mFileAdapter = new InvitationListFileAdapter(this, arrayFilesList, R.layout.item_file_layout);
        mListViewFile.setAdapter(mFileAdapter);

    }

    private void getNetDataList() {
        Log.e("TAG", "====forumId===" + parentId);
        HashMap<String, String> params = new HashMap<>();
        params.put("rootKey", ForumModel.class.getSimpleName());
        params.put("token", AppContext.getInstance().getToken());
        params.put("index", String.valueOf(index));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("parentId", String.valueOf(parentId));
        // The request code sends the response to the GET_FORUMPOST_DETIAL_INT case of
        // onRequestFinished.
        addHttpPostRequest(HttpUrlUtils.GET_FORUMPOST_DETIAL_INT, HttpUrlUtils.GET_FORUMPOST_DETIAL_URL, params, this);
    }


    @Override
    public void onRequestFinished(int requestCode, ResponseResult result) {
        // The base class sees every response first. After that, a null result is ignored for every
        // request code.
        super.onRequestFinished(requestCode, result);
        if (null == result)
            return;
        switch (requestCode) {
            case HttpUrlUtils.GET_FORUMPOST_DETIAL_INT:
                if (result.code == 0) {
                    // The load-more footer is turned on only when pageInfo is present and reports
                    // a next page, so it goes away on the last page.
                    if (result.pageInfo != null && result.pageInfo.hasNextPage) {
                        mallRefreshLayout.setIsShowLoadingMoreView(true);
                    } else {
                        mallRefreshLayout.setIsShowLoadingMoreView(false);
                    }
                    // A missing objectList is treated as an empty page. On page 0 that leaves the
                    // header as it was and empties the reply list.
                    List<ForumModel> mList = result.objectList != null ? (List<ForumModel>) result.objectList : new ArrayList<ForumModel>();
                    // On the first page, element 0 is the post itself, shown as the header via
                    // showPost. Only the remaining elements are replies, so the reply list
                    // never contains the post. A page without the post keeps the header as it is.
                    if (index == 0) {
                        listCommu.clear();
                        showPost(mList.isEmpty() ? null : mList.get(0));
                        // For example, a first page of 10 elements shows element 0 as the post and
                        // adds elements 1 to 9 as replies. A later page adds all of its elements.
                        for (int i = 1; i < mList.size(); i++) {
                            listCommu.add(mList.get(i));
                        }
                    } else {
                        listCommu.addAll(mList);
                    }
                    // The reply count view appears once there is at least one reply. Nothing shown
                    // here hides it again.
                    if (listCommu.size() > 0) {
                        mTotalView.setVisibility(View.VISIBLE);
                    }
                    mInvitationAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToastLong("" + result.msg);
                    // 加载更多失败时退回页码，下次仍请求这一页
                    if (index > 0) {
                        index--;
                    }
                }
                // Both indicators are ended because the request may have come from either a
                // pull-to-refresh or a load-more.
                mallRefreshLayout.endRefreshing();
                mallRefreshLayout.endLoadingMore();
                break;
            case HttpUrlUtils.GET_FORUMPOST_DELETE_INT:
                // On success the activity closes right after starting a reload, and the user gets
                // a toast.
                if (result.code == 0) {
                    index = 0;
                    getNetDataList();
                    ToastUtils.showToastLong("操作成功");
                    finish();
                }
                break;
            case HttpUrlUtils.GET_FORUMPOST_FAV_INT:
                if (result.code == 0) {
                    ToastUtils.showToastLong("操作成功");
                    // The flag is flipped only when the server succeeds. For example, false
                    // becomes true, so the checkbox is checked and reads 已收藏.
                    isFavShow = !isFavShow;
                    mForumModel.setIsFavorite(isFavShow);
                    setFavData();
                }
                break;
        }
    }

    /**
     * 显示帖子
     *
     * @param mForumModel
     */
    private void showPost(ForumModel mForumModel) {
        // A null post leaves the header exactly as it was.
        if (mForumModel == null)
            return;
        this.mForumModel = mForumModel;
        ForumModel.AuthorBean author = mForumModel.getAuthor();
        if (!TextUtils.isEmpty(mForumModel.getSubject())) {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(mForumModel.getSubject());
        } else {
            mTitleView.setVisibility(View.GONE);
        }
        // Makes links inside the post body clickable.
        mContentView.setMovementMethod(LinkMovementMethod.getInstance());
        mContentView.setText(!TextUtils.isEmpty(mForumModel.getContentString()) ? mForumModel.getContentString() : "");

        // Without an author, the method stops here. The avatar, images, audio, favourite and
        // report state, owner controls, attachments and reply count are then left untouched.
        if (author == null) {
            return;
        }
        mAvImageView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(author.getHeadImgUrl())) {
            mGlideUtils.loadImage(author.getHeadImgUrl(), this, mAvImageView, R.drawable.image_default);
        } else {
            mAvImageView.setImageResource(R.drawable.image_default);
        }
        mUserNameView.setText(!TextUtils.isEmpty(author.getName()) ? author.getName() : "");
        // The post is always labelled as floor 1, followed by its creation time.
        mTimeTextView.setText(String.format("第1楼 %s", mForumModel.getCreateTime()));

        List<ForumModel.ImagesBeanX> images = mForumModel.getImages();
        ForumModel.AudioBeanX audioBean = mForumModel.getAudio();
        if (audioBean != null) {
            audio = audioBean.getUrl();
        }
        if (images != null && images.size() > 0) {
            selectedPhotos.clear();
            // At most six images are shown. For example, a post with 8 images shows its first 6.
            int size = Math.min(6, images.size());
            for (int i = 0; i < size; i++) {
                ForumModel.ImagesBeanX data = images.get(i);
                selectedPhotos.add(data.getUrl());
            }
        } else {
            // With no images, both the grid and the audio row are hidden. The audio check below
            // can show the audio row again.
            mInvitaRrecycleView.setVisibility(View.GONE);
            mAudioLayoutView.setVisibility(View.GONE);
        }

        if (selectedPhotos.size() > 0) {
            mInvitaRrecycleView.setVisibility(View.VISIBLE);
            photoAdapter.notifyDataSetChanged();
        } else {
            mInvitaRrecycleView.setVisibility(View.GONE);
        }
        // This must stay after the image branch so that its visibility decision for the audio row
        // wins.
        if (!TextUtils.isEmpty(audio)) {
            mAudioLayoutView.setVisibility(View.VISIBLE);
            mAudioImageView.setImageResource(R.drawable.voice_0);
        } else {
            mAudioLayoutView.setVisibility(View.GONE);
        }
        // Favourite and report state are taken from the server's copy of the post each time it is
        // shown.
        isFavShow = mForumModel.isIsFavorite();
        setFavData();
        isRepoet = mForumModel.isIsReport();
        setRepoetData();
        UserInfo userInfo = AppContext.getInstance().getUserInfo();
        if (userInfo != null) {
            // When the current user matches the author, only the delete control is shown.
            // Otherwise favourite and report are shown and delete is hidden. With no user info,
            // none of these controls change.
            if (userInfo.getIdStr() == author.getIdStr()) {
                mDeleteView.setVisibility(View.VISIBLE);
                mFavImageView.setVisibility(View.GONE);
                mJuBaoImageView.setVisibility(View.GONE);
            } else {
                mFavImageView.setVisibility(View.VISIBLE);
                mJuBaoImageView.setVisibility(View.VISIBLE);
                mDeleteView.setVisibility(View.GONE);
            }
        }

        //附件
        List<ForumModel.AttachmentsBeanX> attachments = mForumModel.getAttachments();
        // The attachment list is replaced as a whole, or hidden when the post has none.
        if (attachments != null && attachments.size() > 0) {
            mListViewFile.setVisibility(View.VISIBLE);
            arrayFilesList.clear();
            arrayFilesList.addAll(attachments);
            mFileAdapter.notifyDataSetChanged();
        } else {
            mListViewFile.setVisibility(View.GONE);
        }

        // The reply count comes from the post's own count, not from the number of replies loaded
        // here.
        mSendView.setText(String.format("| 已有%s条评论", this.mForumModel.getReplyCount()));
    }

    private void setFavData() {
        mFavImageView.setChecked(isFavShow);
        mFavImageView.setText(isFavShow ? "已收藏" : "收藏");
    }

    private void setRepoetData() {
        // The same icon is set whatever isRepoet holds. A repeat report is stopped in onClick, not
        // shown by the icon.
        mJuBaoImageView.setImageResource(R.drawable.icon_repoent_image);
    }


    @Override
    public void onReply(ForumModel obj) {
        checkOnRely = !checkOnRely;
        if (obj == null) {
            return;
        }

        // Opens the reply screen for this reply, passing its id and its author's name. The reply
        // must have an author.
        Intent intent = new Intent(this, ReplyEvaluaActivity.class);
        intent.putExtra(BasePamas.PARENID, obj.getIdStr());
        intent.putExtra(BasePamas.FORUMIDNAME, obj.getAuthor().getName());
        startActivity(intent);
    }

    /**
     * 更多评论
     *
     * @param obj
     */
    @Override
    public void onMoreReplies(ForumModel obj) {
        if (obj == null) {
            return;
        }
        // Opens the screen for the full thread under this reply, with its id and author name.
        Intent intent = new Intent(this, InvitationMostActivity.class);
        intent.putExtra(BasePamas.PARENID, obj.getIdStr());
        intent.putExtra(BasePamas.FORUMIDNAME, obj.getAuthor().getName());
        startActivity(intent);
    }

    @Override
    public void onPalyAudio(String url, ImageView imageView) {
        if (url == null || mMediaPlayerUtils == null || imageView == null) {
            return;
        }
        // There is only one player, so if any clip is playing, a tap on any audio icon stops it
        // and resets the tapped icon. Otherwise the tapped URL starts playing and its icon
        // animates.
        if (mMediaPlayerUtils.isPlaying()) {
            mMediaPlayerUtils.onStop();
            onStopView(imageView);
        } else {
            mMediaPlayerUtils.onSetPath(url);
            onStartView(imageView);
        }
    }

    @Override
    protected void onPause() {
        // Playback stops when the activity leaves the foreground, so audio does not go on behind
        // another screen.
        if (mMediaPlayerUtils != null && mMediaPlayerUtils.isPlaying()) {
            mMediaPlayerUtils.onStop();
        }
        super.onPause();
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The base class handles the click first. After that, each branch compares the clicked
        // view with the stored fields.
        super.onClick(v);
        if (v == mBottomLayoutVIew) {
            // The comment screen opens only after a post has loaded. It gets the post id and the
            // author name.
            if (null != mForumModel) {
                Intent intent = new Intent(this, InvitationEvaluaActivity.class);
                intent.putExtra(BasePamas.PARENID, mForumModel.getIdStr());
                intent.putExtra(BasePamas.FORUMIDNAME, mForumModel.getAuthor().getName());
                startActivity(intent);
            }
        } else if (v == mAudioImageView) {
            // With no audio URL, a toast is shown instead of a playback attempt.
            if (!TextUtils.isEmpty(audio)) {
                if (mMediaPlayerUtils.isPlaying()) {//正在播放需要停止
                    mMediaPlayerUtils.onStop();
                    onStopView(mAudioImageView);
                } else {
                    mMediaPlayerUtils.onSetPath(audio);
                    onStartView(mAudioImageView);
                }

            } else {
                ToastUtils.showToastLong("播放资源出错啦");
            }
        } else if (v == mBackImageVIew) {
            finish();
        } else if (v == mFavImageView) {
            onFavData();
        } else if (v == mJuBaoImageView) {
            if (null == mForumModel) {
                return;
            }
            // A report can be made once. After that, further taps only show a toast.
            if (!isRepoet) {
                Intent intent = new Intent(this, RepoetActivity.class);
                intent.putExtra(BasePamas.PARENID, mForumModel.getIdStr());
                startActivity(intent);
            } else {
                ToastUtils.showToastLong("您已经举报过该帖子了");
            }
        } else if (v == mDeleteView) {
            // Delete always goes through the confirmation dialog. The request itself is sent from
            // onPositiveBtnClicked.
            if (deleteDialog != null) {
                deleteDialog.show();
            }

        } else if (v == mAvImageView) {
            // Opens the author's profile under the extra "userid". This expects a post and its
            // author to be loaded.
            Intent intent = new Intent(this, PersonInfoOtherActivity.class);
            intent.putExtra("userid", mForumModel.getAuthor().getIdStr());
            startActivity(intent);
        }
    }

    private void onDelete() {
        //delete  forumPostId
        Log.e("TAG", "====forumId===" + parentId);
        HashMap<String, String> params = new HashMap<>();
        params.put("token", AppContext.getInstance().getToken());
        // The post id from the intent is sent, not the id inside the loaded post.
        params.put("forumPostId", String.valueOf(parentId));
        addHttpPostRequest(HttpUrlUtils.GET_FORUMPOST_DELETE_INT, HttpUrlUtils.GET_FORUMPOST_DELETE_URL, params, this);
    }

    private void onFavData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", AppContext.getInstance().getToken());
        // The same request is sent whether the post is being added to or removed from favourites.
        // The local flag is flipped only when the response succeeds.
        params.put("forumPostId", String.valueOf(parentId));
        addHttpPostRequest(HttpUrlUtils.GET_FORUMPOST_FAV_INT, HttpUrlUtils.GET_FORUMPOST_FAV_URL, params, this);
    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A refresh reloads page 0, which replaces the header and the whole reply list.
        index = 0;
        getNetDataList();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Guards against a second page request while one is in flight, which would skip a page
        // index. Returning true puts the layout into its loading state.
        if (!refreshLayout.isLoadingMore()) {
            index++;
            getNetDataList();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Releases the shared player, then unregisters to match the registration in onCreate.
        if (mMediaPlayerUtils != null)
            mMediaPlayerUtils.release();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onRefreshdataList(InvaEvaRrefreshEvent event) {
        index = 0;
        getNetDataList();

    }

    @Subscribe
    public void onRefreshRepoet(InvatRepoetEvent event) {
        // Marks the post as reported locally, without a server request. It reads mForumModel, so a
        // post must already be loaded.
        isRepoet = true;
        mForumModel.setIsReport(isRepoet);
        setRepoetData();
    }

    @Override
    public void onNavigationBtnClicked(View v) {
        // Cancel only closes the dialog, and nothing is sent.
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
    }

    @Override
    public void onPositiveBtnClicked(View v) {
        // The delete request goes out first; its result arrives as request code
        // GET_FORUMPOST_DELETE_INT.
        onDelete();
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
    }

    /**
     * voice_list must be an AnimationDrawable, because the cast depends on it. Each start replaces
     * the completion listener, so only the most recently started icon is reset when playback ends.
     */
    public void onStartView(final ImageView imageView) {
        imageView.setImageResource(R.drawable.voice_list);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        animationDrawable.start();
        if (mMediaPlayerUtils != null) {
            mMediaPlayerUtils.setPlayOnCompleteListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    //停止
                    onStopView(imageView);
                }
            });
        }
    }

    public void onStopView(ImageView imageView) {
        // voice_list is loaded only to get an AnimationDrawable to stop. The icon then goes back
        // to the still voice_0 image, which is what the user sees.
        imageView.setImageResource(R.drawable.voice_list);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        animationDrawable.stop();
        imageView.setImageResource(R.drawable.voice_0);
    }

}
