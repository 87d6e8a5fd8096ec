/*
 * Reads and writes string and boolean settings in one private preferences file named config, so
 * login details and first-start flags share a store. Each call opens the file again through
 * getPreferences. A missing string reads as an empty string and a missing boolean as false, so
 * callers cannot tell an absent key from a stored default.
 */
package org.brasazo.ones.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置（登录信息、首次启动标记）的读写，都在同一个 SharedPreferences 文件里。
 */
public class SharedPreferenceUtil {

    private static final String FILE_NAME = "config";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void saveString(Context context, String key, String value) {
        // commit writes this single key to storage before returning, so a read straight after a
        // save sees the new value.
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }
}
