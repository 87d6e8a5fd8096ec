/*
 * Plays one media URI with MediaPlayer on a SurfaceView and keeps a play/pause button and an
 * elapsed/total time label in step. onCreate reads the extras and calls openMedia, which prepares
 * asynchronously. onPrepared then seeks to the saved offset and starts unless the user paused.
 * mPrepared gates every query to the player, and mPlayWhenReady carries the user's choice across
 * onStop and onStart. mPosition holds the offset whenever the player cannot report one. Each
 * onStart/onStop pair measures one span, which saveStudyRecord posts to the server.
 */
package cn.brasazo.customer.video;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.utils.HttpUrlUtils;

import com.garvodor.ZhongYiTrain.R;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.brasazo.ones.base.activity.ActionBarActivity;
import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.utils.LogUtils;

/**
 * 视频 / 音频播放：播放 URI（网络地址或本地路径），从 currentPosition（毫秒）开始，
 * 标题栏显示 TITLE；离开时返回 RESULT_OK 和当前播放位置 currentPosition，
 * 每次 onStop 上报学习时长（SAVE_STUDY_RECORD_INT）。
 */
public class PlayerActivity extends ActionBarActivity implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private SurfaceView mSurfaceView;
    private Button mPlayBtn;
    private TextView mTimeText;
    private TextView mMsgText;
    private MediaPlayer mMediaPlayer;
    /**
     * True only from onPrepared until an error or onDestroy. While it is false the player is not
     * queried.
     */
    private boolean mPrepared = false;
    /**
     * 用户是否要播放：暂停后回到前台不会自动播放
     */
    private boolean mPlayWhenReady = true;
    /**
     * Offset in milliseconds. It starts as the intent's offset, is refreshed in onStop, and is
     * reported while the player is unprepared.
     */
    private int mPosition = 0;
    private long attactmentId = 0;
    /**
     * Millisecond time of the last onStart, the base for the span that saveStudyRecord reports.
     */
    private long startTimes = 0;
    private Handler mHandler = new Handler();
    /**
     * Refreshes the time label and reschedules itself every 500 ms only while playing. The loop
     * therefore ends on pause, completion or error.
     */
    private Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            showTime();
            if (mPrepared && mMediaPlayer.isPlaying()) {
                mHandler.postDelayed(this, 500);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_player);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        attactmentId = bundle.getLong("ATTACTMENT_ID", 0);
        String title = bundle.getString("TITLE");
        String uri = bundle.getString("URI");
        mPosition = bundle.getInt("currentPosition", 0);
        if (!TextUtils.isEmpty(title)) {
            setActionBarTitle(title);
        }
        mSurfaceView = findViewById(R.id.sv_player);
        mPlayBtn = findViewById(R.id.btn_player_play);
        mTimeText = findViewById(R.id.tv_player_time);
        mMsgText = findViewById(R.id.tv_player_msg);
        mSurfaceView.getHolder().addCallback(this);
        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before preparation or after an error do nothing.
                if (!mPrepared) {
                    return;
                }
                if (mMediaPlayer.isPlaying()) {
                    // Recording the choice lets onStart and onPrepared honour a pause the user
                    // made.
                    mPlayWhenReady = false;
                    mMediaPlayer.pause();
                } else {
                    mPlayWhenReady = true;
                    mMediaPlayer.start();
                }
                showPlayState();
            }
        });
        openMedia(uri);
    }

    private void openMedia(String uri) {
        // A missing URI shows the error without creating a player and leaves mMediaPlayer null,
        // which the surface callbacks and onDestroy check for.
        if (TextUtils.isEmpty(uri)) {
            showError();
            return;
        }
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    showTime();
                }
            });
            mMediaPlayer.setDataSource(uri);
            // prepareAsync returns at once, and onPrepared or onError follows later.
            mMediaPlayer.prepareAsync();
            mMsgText.setText("正在加载...");
            mMsgText.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            showError();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        mMsgText.setVisibility(View.GONE);
        mPlayBtn.setEnabled(true);
        // Seeking before start resumes from the saved offset. An offset of zero plays from the
        // beginning without a seek.
        if (mPosition > 0) {
            mp.seekTo(mPosition);
        }
        if (mPlayWhenReady) {
            mp.start();
        }
        showPlayState();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        showPlayState();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtils.e(PlayerActivity.class, "onError what = " + what + " extra = " + extra);
        showError();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    private void showError() {
        mPrepared = false;
        mPlayBtn.setEnabled(false);
        mMsgText.setText("无法播放该文件");
        mMsgText.setVisibility(View.VISIBLE);
    }

    private void showPlayState() {
        // The mPrepared test short-circuits, so a player that is unprepared or was never created
        // is not touched.
        mPlayBtn.setText(mPrepared && mMediaPlayer.isPlaying() ? "暂停" : "播放");
        mHandler.removeCallbacks(mProgressTask);
        // Removing the task first keeps a single progress loop. Running it immediately updates the
        // label and restarts the loop only if playback is on.
        mProgressTask.run();
    }

    private void showTime() {
        int duration = mPrepared ? mMediaPlayer.getDuration() : 0;
        mTimeText.setText(formatTime(getPosition()) + " / " + formatTime(duration));
    }

    private String formatTime(int ms) {
        // Negative values clamp to zero and minutes are not capped: 125000 ms gives "02:05", and
        // 3725000 ms gives "62:05".
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 当前播放位置（毫秒）
     */
    private int getPosition() {
        if (mPrepared) {
            return mMediaPlayer.getCurrentPosition();
        }
        return mPosition;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each return to the foreground starts a new timing span.
        startTimes = new Date().getTime();
        // Resumes after the screen becomes visible again, unless the user had paused.
        if (mPrepared && mPlayWhenReady && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            showPlayState();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mPrepared) {
            // Stored so that getPosition still returns this offset after onDestroy clears
            // mPrepared.
            mPosition = mMediaPlayer.getCurrentPosition();
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
            showPlayState();
        }
        // Runs on every stop, prepared or not, so every visible span is reported.
        saveStudyRecord();
    }

    /**
     * 返回当前播放位置，课程列表据此记录断点
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        // Uses the same key that onCreate reads, so the caller can pass the value back to resume.
        data.putExtra("currentPosition", getPosition());
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels the progress loop before releasing, so it never queries a released player.
        mHandler.removeCallbacks(mProgressTask);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            // Clearing mPrepared makes later getPosition and showPlayState calls skip the player.
            mPrepared = false;
        }
        super.onDestroy();
    }

    private void saveStudyRecord() {
        // Whole seconds since onStart, truncated: a span of 95400 ms is reported as "95".
        long time = (new Date().getTime() - startTimes) / 1000;
        HashMap<String, String> param = new HashMap<>();
        param.put("token", AppContext.getInstance().getToken());
        param.put("courseAttachmentId", String.valueOf(attactmentId));
        param.put("time", String.valueOf(time));
        mRequestTask.addHttpPostRequest(HttpUrlUtils.SAVE_STUDY_RECORD_INT, HttpUrlUtils.SAVE_STUDY_RECORD_URL, param, PlayerActivity.this);
    }

    @Override
    public void onRequestFinished(int method, ResponseResult result) {
        super.onRequestFinished(method, result);
        if (null == result) {
            return;
        }
        if (method == HttpUrlUtils.SAVE_STUDY_RECORD_INT) {
            // result.type is true when the server accepted the record. Only the outcome is logged.
            if (result.type) {
                LogUtils.e(PlayerActivity.class, "学习记录保存成功");
            } else {
                LogUtils.e(PlayerActivity.class, "学习记录保存失败=》" + result.msg);
            }
        }
    }
}
