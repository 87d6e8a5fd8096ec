/*
 * A press-and-hold button that drives AudioRecoderUtils from touch events. Down checks the
 * microphone permission and starts recording. Move switches to cancel mode while the finger is
 * outside the button. Up or cancel then either discards the recording, or stops it and passes the
 * duration, path and a Base64 copy of the file to the listener. isRecording and wantCancel carry
 * state across the events of one press.
 */
package cn.brasazo.customer.widgets.recordutils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileInputStream;

import org.brasazo.ones.base.utils.ToastUtils;

/**
 * 按住说话的录音按钮：按下开始录音，松开结束，移出按钮取消
 */
public class RecoderButton extends AppCompatButton {
    private static final String TEXT_NORMAL = "按住 说话";
    private static final String TEXT_RECORDING = "松开 结束";
    private static final String TEXT_CANCEL = "松开手指，取消发送";

    public interface AudioFinishRecorderListener {
        /**
         * Receives the recorder helper, so the caller can play the file, plus the duration in
         * seconds, the file path and the Base64 text of the file.
         */
        void onFinished(AudioRecoderUtils audioRecoderUtils, float seconds, String filePath, String filePath64);
    }

    private AudioFinishRecorderListener mListener;
    private AudioRecoderUtils mAudioRecoderUtils;
    private boolean isRecording = false;
    private boolean wantCancel = false;

    public RecoderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAudioRecoderUtils = new AudioRecoderUtils(context);
        setText(TEXT_NORMAL);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Without the permission, the press only triggers the request and records nothing;
                // the user has to press again after granting it.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (getContext() instanceof Activity) {
                        ActivityCompat.requestPermissions((Activity) getContext(),
                                new String[]{Manifest.permission.RECORD_AUDIO}, 0);
                    }
                    return true;
                }
                wantCancel = false;
                // isRecording holds the result of startRecord, so a failed start makes later move
                // and up events do nothing.
                isRecording = mAudioRecoderUtils.startRecord();
                if (isRecording) {
                    setText(TEXT_RECORDING);
                } else {
                    ToastUtils.showToastLong("录音失败");
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isRecording) {
                    // Coordinates are relative to the button, so anything below 0 or past its size
                    // is outside; moving back inside clears the cancel.
                    wantCancel = event.getX() < 0 || event.getX() > getWidth() || event.getY() < 0 || event.getY() > getHeight();
                    setText(wantCancel ? TEXT_CANCEL : TEXT_RECORDING);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isRecording) {
                    isRecording = false;
                    setText(TEXT_NORMAL);
                    // A system cancel, such as a parent taking the gesture, always discards the
                    // recording.
                    if (wantCancel || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        mAudioRecoderUtils.cancelRecord();
                    } else {
                        onRecordFinished(mAudioRecoderUtils.stopRecord());
                    }
                }
                break;
        }
        // Returning true keeps the rest of the gesture coming here, and the button's default click
        // handling is not run.
        return true;
    }

    private void onRecordFinished(float seconds) {
        String filePath = mAudioRecoderUtils.getFilePath();
        // A result of -1 from stopRecord, a null path or a missing file all end in the failure
        // toast without calling the listener.
        if (seconds < 0 || TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            ToastUtils.showToastLong("录音失败");
            return;
        }
        String filePath64 = encodeBase64File(filePath);
        if (mListener != null) {
            mListener.onFinished(mAudioRecoderUtils, seconds, filePath, filePath64);
        }
    }

    private String encodeBase64File(String path) {
        try {
            File file = new File(path);
            FileInputStream in = new FileInputStream(file);
            byte[] buffer = new byte[(int) file.length()];
            int read = 0;
            // The whole file goes into one array sized to its length; read may return fewer bytes
            // than asked, so the loop continues until the array is full or the stream ends.
            while (read < buffer.length) {
                int n = in.read(buffer, read, buffer.length - read);
                if (n < 0) break;
                read += n;
            }
            in.close();
            return Base64.encodeToString(buffer, Base64.DEFAULT);
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            // On failure the listener is still called, with an empty string.
            return "";
        }
    }
}
