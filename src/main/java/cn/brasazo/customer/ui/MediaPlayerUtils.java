/*
 * Wraps a single MediaPlayer for playing audio from a path or URL, with stop, release and
 * completion-listener helpers. Each method copes with a released player: release sets it to null,
 * and onSetPath creates a new one when needed.
 */
package cn.brasazo.customer.ui;

import android.media.MediaPlayer;

import com.tencent.bugly.crashreport.CrashReport;

public class MediaPlayerUtils {
    private static MediaPlayerUtils instace;
    private MediaPlayer mp = new MediaPlayer();

    public boolean isPlaying() {
        if (mp != null) {
            return mp.isPlaying();
        }
        return false;
    }

    public void onStop() {
        if (mp != null && mp.isPlaying()) {
            mp.stop();
        }
    }

    // 设置路径
    public void onSetPath(String url) {
        if (mp == null) {
            mp = new MediaPlayer();
        }
        try {
            mp.reset();
            mp.setDataSource(url);
            // prepare() blocks until the source is ready. Any failure in reset, setting the source
            // or preparing is reported to CrashReport, and playback then does not start.
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    public void release() {
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
            mp = null;
        }
    }

    /**
     * A listener set before release is lost, because onSetPath then creates a fresh player without
     * it; set it again after onSetPath.
     */
    public void setPlayOnCompleteListener(MediaPlayer.OnCompletionListener listener){
        if (mp != null){
            mp.setOnCompletionListener(listener);
        }
    }
}
