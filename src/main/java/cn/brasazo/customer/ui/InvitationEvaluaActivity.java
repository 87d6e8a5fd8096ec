/*
 * Lets the user write either a new forum topic or a reply, with optional photos and a voice
 * recording, and sends everything as one multipart POST. onCreate reads the parent post id, forum
 * id and user name from the intent extras. An empty name gives a new topic with a title field;
 * otherwise the screen is a reply with the title hidden. Photos picked or previewed come back
 * through onActivityResult into selectedPhotos, which the grid adapter shows. The recorder button
 * reports a finished clip through onFinished, which keeps the paths and recorder for playback. The
 * action-bar button calls onSubmitData, and onRequestFinished handles the matching response, posts
 * refresh events and closes the screen.
 */
package cn.brasazo.customer.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.BasePamas;
import cn.brasazo.customer.bean.EvaluateModel;
import cn.brasazo.customer.event.InvaEvaRrefreshEvent;
import cn.brasazo.customer.event.PostRefreshEvent;
import cn.brasazo.customer.utils.HttpUrlUtils;
import cn.brasazo.customer.utils.RefreshLayoutUtils;
import cn.brasazo.customer.utils.StringUtil;
import cn.brasazo.customer.widgets.recordutils.AudioRecoderUtils;
import cn.brasazo.customer.widgets.recordutils.RecoderButton;

import com.tencent.bugly.crashreport.CrashReport;
import com.garvodor.ZhongYiTrain.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.greenrobot.eventbus.EventBus;
import org.brasazo.ones.base.activity.ActionBarActivity;
import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.utils.LogUtils;
import org.brasazo.ones.base.utils.ToastUtils;
import org.brasazo.ones.base.widgets.LoadingDialog;

/**
 * 发表主题 / 回复评论页面
 */

public class InvitationEvaluaActivity extends ActionBarActivity implements RecoderButton.AudioFinishRecorderListener {
    private PhotoAdapter photoAdapter;
    private EditText mTitleView,mContentView;
    private ImageView mSelectImageView, mVoiceImageView;
    private RelativeLayout mRelayoutView;
    private RecyclerView mRecyclerView;
    private RelativeLayout mVoiceLayout;
    private RecoderButton mRecoderButton;
    private LoadingDialog loadingDialog;

    /**
     * This list belongs to the activity and is handed by reference to photoAdapter, so
     * onActivityResult clears and refills it in place and then notifies the adapter rather than
     * replacing the instance.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    /**
     * showPic picks the bottom panel that refreshBottomView shows: true gives the photo grid,
     * false gives the voice recorder.
     */
    private boolean showPic = false, showVoice = false;
    /**
     * Zero means the value was not given: only a positive parentId or forumId is sent with the
     * post, and each one decides which refresh event fires on success.
     */
    private long parentId = 0;//父帖id
    private long forumId = 0; // 发帖模块id
    /**
     * An empty name means a new topic. A non-empty name switches to reply mode, hides the title
     * field and lets an empty title pass validation.
     */
    private String userName = "";
    /**
     * 语音布局
     */
    private RelativeLayout mRlVoiceLayout;
    private TextView mTvTimeLengh;
    private ImageView mIvVoice, mIvVoiceAnim;
    /**
     * Assigned only in onFinished from the recorder callback, then used to play back and stop the
     * recorded clip.
     */
    private AudioRecoderUtils mAudioRecoderUtils;
    /**
     * When non-empty, this recording is attached as the "audio" part on submit.
     */
    private String filePathVoice; //录音
    /**
     * 语音动画
     */
    private AnimationDrawable mImageAnim;
    /**
     * Base64 form of the recording from the recorder, decoded with StringUtil.decoderBase64File
     * just before playback.
     */
    private String filePath64;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_invitation_evalua);
        setActionBarRightBtnText("发帖");

        // Without extras, the zero ids and empty name stay, so the screen opens as a new topic.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            parentId = bundle.getLong(BasePamas.PARENID, 0);
            forumId = bundle.getLong(BasePamas.FORUMID, 0);
            userName = bundle.getString(BasePamas.FORUMIDNAME, "");
        }

        loadingDialog = LoadingDialog.getInstance(this);
        mTitleView = (EditText) findViewById(R.id.invication_title);
        mContentView = (EditText) findViewById(R.id.invication_content);
        mSelectImageView = (ImageView) findViewById(R.id.invi_pic_image);
        mSelectImageView.setOnClickListener(this);
        mVoiceImageView = (ImageView) findViewById(R.id.invi_voice_image);
        mVoiceImageView.setOnClickListener(this);
        mRelayoutView = (RelativeLayout) findViewById(R.id.pic_layout_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        mVoiceLayout = (RelativeLayout) findViewById(R.id.voice_layout);
        mRecoderButton = (RecoderButton) findViewById(R.id.custom_recoder);
        mRecoderButton.setAudioFinishRecorderListener(this);

        photoAdapter = new PhotoAdapter(this, selectedPhotos);
        // Shows the selected photos and the add cell in three vertical staggered columns.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setAdapter(photoAdapter);
        mRlVoiceLayout = (RelativeLayout) findViewById(R.id.voice_layout_view);
        mRlVoiceLayout.setOnClickListener(this);
        mIvVoice = (ImageView) findViewById(R.id.iv_voice_image);
        mIvVoiceAnim = (ImageView) findViewById(R.id.iv_voice_image_anim);
        mTvTimeLengh = (TextView) findViewById(R.id.chat_tv_voice_len);

        // The title bar text and the title field's visibility both follow userName, matching the
        // title check in onSubmitData.
        if (TextUtils.isEmpty(userName)){
            setActionBarTitle("发表主题");
            mTitleView.setVisibility(View.VISIBLE);
        }else{
            setActionBarTitle(String.format("回复 %s 的评论", userName));
            mTitleView.setVisibility(View.GONE);

        }
        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("content");
        // The optional "title" and "content" extras fill the fields only when non-empty, so
        // otherwise the fields stay as the layout defines them.
        if (!TextUtils.isEmpty(title)){
            mTitleView.setText(title);
        }
        if (!TextUtils.isEmpty(content)){
            mContentView.setText(content);
        }

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping the add cell opens the picker with the current selection and a cap of
                // PhotoAdapter.MAX. Tapping a photo previews the list at that position. Both
                // answer through onActivityResult.
                if (photoAdapter.getItemViewType(position) == PhotoAdapter.TYPE_ADD) {
                    PhotoPicker.builder()
                            .setPhotoCount(PhotoAdapter.MAX)
                            .setShowCamera(true)
                            .setPreviewEnabled(false)
                            .setSelected(selectedPhotos)
                            .start(InvitationEvaluaActivity.this);
                } else {
                    PhotoPreview.builder()
                            .setPhotos(selectedPhotos)
                            .setCurrentItem(position)
                            .start(InvitationEvaluaActivity.this);
                }
            }
        }));
    }

    @Override
    public void onRightBtnClick(View v) {
        super.onRightBtnClick(v);
        onSubmitData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the picker or preview changes the selection. A null intent
        // or a missing list clears it to empty.
        if (resultCode == RESULT_OK) {
            if (requestCode == PhotoPicker.REQUEST_CODE || requestCode == PhotoPreview.REQUEST_CODE) {
                ArrayList<String> photos = null;
                if (data != null) {
                    photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                }

                // Clearing before addAll replaces the old selection with the returned list instead
                // of adding to it.
                selectedPhotos.clear();

                if (photos != null) {
                    selectedPhotos.addAll(photos);
                }

                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mSelectImageView) {
            showPic = true;
            refreshBottomView();
        } else if (v == mVoiceImageView) {
            showPic = false;
            refreshBottomView();
        }else if (v == mRlVoiceLayout){
            // The voice row toggles playback: if a clip is playing, it stops the sound and
            // animation and shows the still icon again; otherwise it starts the animation and
            // plays the decoded clip.
            if (mAudioRecoderUtils.isPlaying()){
                mAudioRecoderUtils.stop();
                mImageAnim.stop();
                mIvVoice.setVisibility(View.VISIBLE);
                mIvVoiceAnim.setVisibility(View.GONE);
            }else{
                startAnim();
                mAudioRecoderUtils.play(StringUtil.decoderBase64File(filePath64));
            }
        }
    }

    /**
     * 开启动画
     */
    public void startAnim(){
        // The background of mIvVoiceAnim must be an AnimationDrawable, or this cast throws a
        // ClassCastException.
        mImageAnim = (AnimationDrawable) mIvVoiceAnim.getBackground();
        mIvVoiceAnim.setVisibility(View.VISIBLE);
        mIvVoice.setVisibility(View.GONE);
        mImageAnim.start();
        // 播放结束后恢复静态图标
        mAudioRecoderUtils.setPlayOnCompleteListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mIvVoice.setVisibility(View.VISIBLE);
                mIvVoiceAnim.setVisibility(View.GONE);
            }
        });
    }

    private void refreshBottomView() {
        // Icons and panels switch together, so only one of the photo panel and the voice panel is
        // visible at a time.
        mSelectImageView.setImageResource(showPic ? R.drawable.icon_select_lan_image : R.drawable.icon_selete_image);
        mVoiceImageView.setImageResource(showPic ? R.drawable.icon_selete_voice : R.drawable.icon_selete_lan_voice);
        mRelayoutView.setVisibility(showPic ? View.VISIBLE : View.GONE);
        mVoiceLayout.setVisibility(showPic ? View.GONE : View.VISIBLE);
    }

    //录制完成
    @Override
    public void onFinished(AudioRecoderUtils audioRecoderUtils, float seconds, String filePath,String filePath64) {
        LogUtils.e(RecoderButton.class,"========保存录音--> \n时长：" + seconds + "\n路径：" + filePath + "===filePath64="+filePath64);
        // Keeping the recorder instance lets a later tap on mRlVoiceLayout play back the clip that
        // was just saved.
        filePathVoice = filePath;
        this.filePath64 = filePath64;
        mAudioRecoderUtils = audioRecoderUtils;
        mRlVoiceLayout.setVisibility(View.VISIBLE);
        // The cast truncates the length, so a 4.8 second recording shows as 4".
        mTvTimeLengh.setText((int) seconds + "\"");
    }

    private void onSubmitData() {
        String title = mTitleView.getText().toString().trim();
        // A title is required only for a new topic, but the content is always required.
        if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(title)){
            ToastUtils.showToastLong("请填写标题");
            return;
        }
        String content = mContentView.getText().toString().trim();
        if (TextUtils.isEmpty(content)){
            ToastUtils.showToastLong("请填写正文");
            return;
        }

        // A failure while showing the dialog goes to CrashReport instead of stopping the submit.
        try {
            if (loadingDialog != null) loadingDialog.show();
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }

        HashMap<String, String> paramsMap = new HashMap<>();
        // rootKey carries the simple class name, "EvaluateModel".
        paramsMap.put("rootKey", EvaluateModel.class.getSimpleName());
        paramsMap.put("token", AppContext.getInstance().getToken());
        paramsMap.put("subject", title);
        paramsMap.put("message", content);
        if (forumId > 0) {
            paramsMap.put("forumId", String.valueOf(forumId));
        }
        if (parentId > 0) {
            paramsMap.put("parentId", String.valueOf(parentId));
        }
        // Each file goes in its own single-entry map, so several parts can share the key "images".
        // For example, two photos plus a clip give three maps: images, images, audio.
        ArrayList<Map<String, File>> fileMap = new ArrayList<>();
        for (String path : selectedPhotos) {
            Map<String, File> parm = new HashMap<>();
            File file = new File(path);
            parm.put("images",file);
            fileMap.add(parm);
        }

        if (!TextUtils.isEmpty(filePathVoice)){
            Map<String, File> parm = new HashMap<>();
            File file = new File(filePathVoice);
            parm.put("audio",file);
            fileMap.add(parm);
        }
        // Request code GET_FORUMPOST_SAVE_INT must match the check in onRequestFinished, or the
        // result is never handled.
        mRequestTask.addHttpPostFileRequest(HttpUrlUtils.GET_FORUMPOST_SAVE_INT, HttpUrlUtils.GET_FORUMPOST_SAVE_URL, paramsMap, fileMap,this);
    }

    @Override
    public void onRequestFinished(int requestCode, ResponseResult result) {
        super.onRequestFinished(requestCode, result);
        // A null result only dismisses the dialog and returns, with no toast and the screen left
        // open.
        if (result == null){
            if (loadingDialog != null) loadingDialog.dismiss();
            return;
        }

        // If dismissing throws, the error is reported and the dismiss is tried once more.
        try {
            if (loadingDialog != null) loadingDialog.dismiss();
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            if (loadingDialog != null) loadingDialog.dismiss();
        }

        // Only the save request is handled here, and code 0 counts as success.
        if (requestCode == HttpUrlUtils.GET_FORUMPOST_SAVE_INT) {
            if (result.code == 0){
                ToastUtils.showToastLong("发表成功");
                hideKeyBoard(mContentView);
                // A post into a forum fires PostRefreshEvent and a reply fires
                // InvaEvaRrefreshEvent, so both fire when both ids are positive.
                if (forumId > 0) {
                    EventBus.getDefault().post(new PostRefreshEvent());
                }
                if (parentId > 0) {
                    EventBus.getDefault().post(new InvaEvaRrefreshEvent());
                }
                finish();
            }else {
                // Adding "" turns a null msg into the text "null" instead of passing null to the
                // toast.
                ToastUtils.showToastLong(result.msg + "");
            }
            // Runs after both success and failure of the save request.
            RefreshLayoutUtils.getInstance().stop();
        }
    }
}
