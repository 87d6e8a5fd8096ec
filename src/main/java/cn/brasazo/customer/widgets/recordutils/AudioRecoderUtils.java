/*
 * Records microphone audio to a new AMR file and plays files back. startRecord opens a
 * MediaRecorder and remembers the file path and start time. stopRecord or cancelRecord ends the
 * recording and releases the recorder; cancelRecord also deletes the file. A single MediaPlayer is
 * created on first play and reused, with the completion listener reapplied each time.
 */
package cn.brasazo.customer.widgets.recordutils;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

/**
 * 录音（MediaRecorder，AMR 格式）与播放录音
 */
public class AudioRecoderUtils {
    private MediaRecorder mMediaRecorder;
    private MediaPlayer mMediaPlayer;
    private MediaPlayer.OnCompletionListener mCompletionListener;
    private String filePath;
    private long startTime;
    private File folder;

    public AudioRecoderUtils(Context context) {
        // Uses the app's external files directory when it is available, otherwise internal
        // storage, under a record subfolder.
        folder = new File(context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir(), "record");
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    /**
     * 开始录音
     */
    public boolean startRecord() {
        // Each recording gets a new time-stamped name; the path stays set after stopRecord so
        // getFilePath can return it.
        filePath = new File(folder, "record_" + System.currentTimeMillis() + ".amr").getAbsolutePath();
        try {
            mMediaRecorder = new MediaRecorder();
            // The setters run in the order MediaRecorder requires: source, format, encoder and
            // output file, then prepare and start.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(filePath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            // Elapsed realtime is used so that wall-clock changes do not affect the duration.
            startTime = SystemClock.elapsedRealtime();
            return true;
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            // On failure the recorder is released and the path cleared, so getFilePath returns
            // null.
            releaseRecorder();
            filePath = null;
            return false;
        }
    }

    /**
     * 停止录音，返回时长（秒）；失败返回 -1
     */
    public float stopRecord() {
        if (mMediaRecorder == null) {
            return -1;
        }
        // Duration is taken before stop; 2500 ms gives 2.5.
        float seconds = (SystemClock.elapsedRealtime() - startTime) / 1000f;
        try {
            // stop throws when no valid audio was captured, as after a very short press; the
            // result is then -1.
            mMediaRecorder.stop();
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            seconds = -1;
        }
        releaseRecorder();
        return seconds;
    }

    /**
     * 取消录音并删除文件
     */
    public void cancelRecord() {
        try {
            if (mMediaRecorder != null) {
                mMediaRecorder.stop();
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
        releaseRecorder();
        if (filePath != null) {
            new File(filePath).delete();
            filePath = null;
        }
    }

    private void releaseRecorder() {
        if (mMediaRecorder != null) {
            // Nulling the field makes later stop and cancel calls no-ops.
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * 播放录音
     */
    public void play(String path) {
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            }
            // reset returns the reused player to idle so a new data source can be set.
            mMediaPlayer.reset();
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            // Failures are reported and swallowed, so a bad path just plays nothing.
            CrashReport.postCatchedException(e);
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public void stop() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
    }

    public void setPlayOnCompleteListener(MediaPlayer.OnCompletionListener listener) {
        // Stored so that a player created later by play also receives it.
        mCompletionListener = listener;
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnCompletionListener(listener);
        }
    }
}
