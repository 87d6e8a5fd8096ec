/*
 * Screen for replying to a comment: it reads the parent id and user name from the intent extras,
 * then lets the user type text, pick photos and record one voice clip. Photo picks come back
 * through onActivityResult and replace selectedPhotos in place, and PhotoAdapter draws from that
 * same list. The recorder reports through onFinished, which stores the file paths and the recorder
 * instance that later playback and upload depend on. The right action-bar button calls
 * onSubmitData, which sends text, photos and audio in one multipart POST. A successful response
 * posts two refresh events and closes the screen.
 */
package cn.brasazo.customer.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.BasePamas;
import cn.brasazo.customer.bean.EvaluateModel;
import cn.brasazo.customer.event.InvaEvaRrefreshEvent;
import cn.brasazo.customer.event.ReplayRrefreshEvent;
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
 * Implements RecoderButton's finish listener, so onFinished runs whenever a recording on
 * mRecoderButton ends.
 */
public class ReplyEvaluaActivity extends ActionBarActivity implements RecoderButton.AudioFinishRecorderListener {
    private EditText mContentView;
    private PhotoAdapter photoAdapter;
    private RecyclerView mRecyclerView;
    private RelativeLayout mRelayoutView;
    private ImageView mSelectImageView;
    private ImageView mVoiceImageView;
    private RelativeLayout mVoiceLayout;//录音view
    private RecoderButton mRecoderButton;//录音btn;
    private AudioRecoderUtils mAudioRecoderUtils;//录音管理器
    private RelativeLayout mRlVoiceLayout;
    /**
     * One list instance is shared with PhotoAdapter and handed to the picker as the preselection,
     * so it is cleared and refilled rather than replaced.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    /**
     * Chooses which bottom panel refreshBottomView shows: true shows the photo grid, false shows
     * the recorder.
     */
    private boolean showPic = false;
    private boolean showVoice = false;
    private ImageView mIvVoice;
    private TextView mTvTimeLengh;
    private AnimationDrawable mImageAnim;
    private ImageView mIvVoiceAnim;
    /**
     * Stays 0 when the extras are missing, and is sent as "parentId" on submit.
     */
    private long parentId = 0;
    private String userName = "";
    private LoadingDialog loadingDialog;//加载progress框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarContentView(R.layout.activity_reply_evalua);
        setActionBarRightBtnText("提交");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            parentId = bundle.getLong(BasePamas.PARENID, 0);
            userName = bundle.getString(BasePamas.FORUMIDNAME, "");
        }

        // With no extras, userName is "", so the title reads with an empty name.
        setActionBarTitle(String.format("回复 %s 的评论", userName));
        loadingDialog = LoadingDialog.getInstance(this);

        mContentView = (EditText) findViewById(R.id.invication_content);//输入框
        mSelectImageView = (ImageView) findViewById(R.id.invi_pic_image);//选择图片的按钮
        mSelectImageView.setOnClickListener(this);
        mVoiceImageView = (ImageView) findViewById(R.id.invi_voice_image);//选择语音的按钮
        mVoiceImageView.setOnClickListener(this);
        mRelayoutView = (RelativeLayout) findViewById(R.id.pic_layout_view);//图片选择lay(Recyclerview)
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mVoiceLayout = (RelativeLayout) findViewById(R.id.voice_layout);//录音view
        mRecoderButton = (RecoderButton) findViewById(R.id.custom_recoder);//录音btn
        mRecoderButton.setAudioFinishRecorderListener(this);
        photoAdapter = new PhotoAdapter(this, selectedPhotos);
        // Four photo cells per row.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setAdapter(photoAdapter);
        //播放录音的view
        mRlVoiceLayout = (RelativeLayout) findViewById(R.id.voice_layout_view);
        mRlVoiceLayout.setOnClickListener(this);
        mIvVoice = (ImageView) findViewById(R.id.iv_voice_image);
        mIvVoiceAnim = (ImageView) findViewById(R.id.iv_voice_image_anim);//语音播放的动画ImageView
        mTvTimeLengh = (TextView) findViewById(R.id.chat_tv_voice_len);

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this,
                new RecyclerItemClickListener.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        // The add cell opens the picker. Any other cell opens a preview that
                        // starts at the tapped position.
                        if (photoAdapter.getItemViewType(position) == PhotoAdapter.TYPE_ADD) {
                            // The current selection is passed in, so the picker returns the whole
                            // new list and onActivityResult can replace selectedPhotos with it.
                            PhotoPicker.builder()
                                    .setPhotoCount(PhotoAdapter.MAX)
                                    .setShowCamera(true)
                                    .setPreviewEnabled(false)
                                    .setSelected(selectedPhotos)
                                    .start(ReplyEvaluaActivity.this);
                        } else {
                            PhotoPreview.builder()
                                    .setPhotos(selectedPhotos)
                                    .setCurrentItem(position)
                                    .start(ReplyEvaluaActivity.this);
                        }

                    }

                }));
    }

    @Override
    public void onRightBtnClick(View v) {
        super.onRightBtnClick(v);
        // Submitting is the only action of the right button beyond the base class behaviour.
        onSubmitData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the picker and the preview return their list under KEY_SELECTED_PHOTOS, so one
        // branch handles both request codes.
        if (resultCode == RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE || requestCode ==
                PhotoPreview.REQUEST_CODE)) {
            ArrayList<String> photos = null;
            if (data != null) {
                photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            }
            // Clearing happens even when no list came back, so a null result leaves no photos.
            // Example: 3 photos were selected and the picker returns 2, so the list ends with
            // those 2.
            selectedPhotos.clear();
            if (photos != null) {
                selectedPhotos.addAll(photos);
            }
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Views are compared by identity, so only the exact widgets registered in onCreate match
        // here.
        if (v == mSelectImageView) {
            showPic = true;
            refreshBottomView();
        } else if (v == mVoiceImageView) {
            showPic = false;
            refreshBottomView();
        } else if (v == mRlVoiceLayout) {
            // The voice bar toggles playback. mAudioRecoderUtils is first assigned in onFinished.
            if (mAudioRecoderUtils.isPlaying()) {
                mAudioRecoderUtils.stop();
                mImageAnim.stop();
                mIvVoice.setVisibility(View.VISIBLE);
                mIvVoiceAnim.setVisibility(View.GONE);
            } else {
                startAnim();
                // Playback uses the clip decoded from filePath64, not the file at filePathVoice.
                mAudioRecoderUtils.play(StringUtil.decoderBase64File(filePath64));
            }
        }

    }

    public void startAnim() {
        // The animation is kept in a field so that a second tap in onClick can stop it.
        mImageAnim = (AnimationDrawable) mIvVoiceAnim.getBackground();
        mIvVoiceAnim.setVisibility(View.VISIBLE);
        mIvVoice.setVisibility(View.GONE);
        mImageAnim.start();

        // When playback ends, the static icon comes back and the animated view is hidden.
        mAudioRecoderUtils.setPlayOnCompleteListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mIvVoice.setVisibility(View.VISIBLE);
                mIvVoiceAnim.setVisibility(View.GONE);

            }
        });
    }

    private void refreshBottomView() {
        // Only one of the two icons shows its highlighted drawable, and only one of the two panels
        // is visible. Example: showPic true shows the photo grid and hides the recorder.
        mSelectImageView.setImageResource(showPic ? R.drawable.icon_select_lan_image : R.drawable.icon_selete_image);
        mVoiceImageView.setImageResource(!showPic ? R.drawable.icon_selete_lan_voice : R.drawable.icon_selete_voice);
        mRelayoutView.setVisibility(showPic ? View.VISIBLE : View.GONE);
        mVoiceLayout.setVisibility(!showPic ? View.VISIBLE : View.GONE);
    }

    /**
     * A non-empty value means a recording exists, and onSubmitData then attaches it as "audio".
     */
    private String filePathVoice;// 录音的文件路径;
    private String filePath64;// 64编码path
    //录音结束时候回调此方法
    @Override
    public void onFinished(AudioRecoderUtils mAudioRecoderUtils, float timeLength,
                           String filePath, String filePath64) {
        LogUtils.e(RecoderButton.class, "========保存录音--> \n时长：" + timeLength + "\n路径：" + filePath
                + "===filePath64=" + filePath64);
        // A new recording overwrites the paths of the previous one, so only the last clip is kept.
        this.filePathVoice = filePath;
        this.filePath64 = filePath64;
        this.mAudioRecoderUtils = mAudioRecoderUtils;
        mRlVoiceLayout.setVisibility(View.VISIBLE);
        // The cast drops the fraction. Example: 4.7 displays as 4".
        mTvTimeLengh.setText((int) timeLength + "\"");
    }

    private void onSubmitData() {
        Log.e("TAG", "=======parentId=" + parentId);
        String content = mContentView.getText().toString().trim();
        // Text is required. Photos or a voice clip alone are rejected before any request is made.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToastLong("请填写正文");
            return;
        }
        // If showing the dialog throws, the exception goes to Bugly and the submission still goes
        // ahead.
        try {
            if (loadingDialog != null) {
                loadingDialog.show();
            }
        } catch (Exception exception) {
            CrashReport.postCatchedException(exception);
        }

        HashMap<String, String> params = new HashMap<>();
        // Sends the simple class name, "EvaluateModel".
        params.put("rootKey", EvaluateModel.class.getSimpleName());
        params.put("token", AppContext.getInstance().getToken());
        params.put("message", content);
        params.put("parentId", String.valueOf(parentId));
        // Each file sits in its own one-entry map, so several entries can share the key "images".
        // Example: 2 photos and a voice clip make 3 maps.
        ArrayList<Map<String, File>> files = new ArrayList<>();

        for (String file : selectedPhotos) {
            Map<String, File> file_temp = new HashMap<>();
            file_temp.put("images", new File(file));
            files.add(file_temp);
        }
        if (!TextUtils.isEmpty(filePathVoice)) {
            Map<String, File> file_temp = new HashMap<>();
            file_temp.put("audio", new File(filePathVoice));
            files.add(file_temp);
        }

        // Request id GET_FORUMPOST_SAVE_INT must match the case in onRequestFinished, which closes
        // the screen on success.
        mRequestTask.addHttpPostFileRequest(HttpUrlUtils.GET_FORUMPOST_SAVE_INT,
                HttpUrlUtils.GET_FORUMPOST_SAVE_URL, params, files, this);
    }

    @Override
    public void onRequestFinished(int requestId, ResponseResult result) {
        super.onRequestFinished(requestId, result);
        // A null result returns here, before the dialog is dismissed.
        if (result == null) {
            return;
        }

        // A failed dismiss is reported to Bugly, and the dismiss is then tried once more.
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception exception) {
            CrashReport.postCatchedException(exception);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        switch (requestId) {
            case HttpUrlUtils.GET_FORUMPOST_SAVE_INT:
                // Only code 0 counts as success. Any other code shows the server message and keeps
                // the screen open.
                if (result.code == 0) {
                    ToastUtils.showToastLong("发表成功");
                    hideKeyBoard(mContentView);
                    // Posted before finish() so subscribers learn of the new reply: the floor
                    // screen and the thread.
                    EventBus.getDefault().post(new ReplayRrefreshEvent());
                    EventBus.getDefault().post(new InvaEvaRrefreshEvent());
                    finish();
                } else {
                    ToastUtils.showToastLong(result.msg + "");
                }
                //取消下拉刷新效果
                RefreshLayoutUtils.getInstance().stop();
                break;
        }
    }

}
