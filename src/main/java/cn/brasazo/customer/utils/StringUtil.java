/*
 * Writes Base64-encoded audio to a new file in the app cache directory and returns that file's
 * path.
 */
package cn.brasazo.customer.utils;

import android.util.Base64;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileOutputStream;

import org.brasazo.ones.base.app.BaseApplication;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * 把 Base64 编码的录音还原成可播放的文件，返回文件路径
     */
    public static String decoderBase64File(String filePath64) {
        // The name embeds the current millisecond time, so calls made at different times get
        // separate files.
        File file = new File(BaseApplication.getContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr");
        try {
            byte[] buffer = Base64.decode(filePath64, Base64.DEFAULT);
            FileOutputStream out = new FileOutputStream(file);
            out.write(buffer);
            out.close();
        } catch (Exception e) {
            // Decoding and write failures are reported to Bugly and swallowed, and the path is
            // still returned, so the file may be missing or partial.
            CrashReport.postCatchedException(e);
        }
        return file.getAbsolutePath();
    }
}
