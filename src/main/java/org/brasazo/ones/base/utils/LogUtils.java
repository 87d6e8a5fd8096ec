/*
 * Wraps android.util.Log so each call is tagged with the given class's simple name and printed
 * only while LOG_DEBUG is true. Prefixing "" turns a null message into the text "null", so Log
 * always receives a non-null string.
 */
package org.brasazo.ones.base.utils;

import android.util.Log;

public class LogUtils {
    /**
     * Not final, but nothing in this class changes it; set it to false to silence every method.
     */
    private static boolean LOG_DEBUG = true;

    public LogUtils() {

    }

    public static void v(Class clazz, String msg) {
        if (LOG_DEBUG) {
            Log.v(clazz.getSimpleName(), "" + msg);
        }
    }

    public static void d(Class clazz, String msg) {
        if (LOG_DEBUG) {
            Log.d(clazz.getSimpleName(), "" + msg);
        }
    }

    public static void i(Class clazz, String msg) {
        if (LOG_DEBUG) {
            Log.i(clazz.getSimpleName(), "" + msg);
        }
    }

    public static void w(Class clazz, String msg) {
        if (LOG_DEBUG) {
            Log.w(clazz.getSimpleName(), "" + msg);
        }
    }

    public static void e(Class clazz, String msg) {
        if (LOG_DEBUG) {
            Log.e(clazz.getSimpleName(), "" + msg);
        }
    }
}
