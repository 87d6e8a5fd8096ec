/*
 * Shows a short or long toast with the context from BaseApplication.getContext(), so callers pass
 * only the message text.
 */
package org.brasazo.ones.base.utils;

import android.widget.Toast;

import org.brasazo.ones.base.app.BaseApplication;

public class ToastUtils {

    public static void showToastShort(String str) {
        Toast.makeText(BaseApplication.getContext(), str, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(String str) {
        Toast.makeText(BaseApplication.getContext(), str, Toast.LENGTH_LONG).show();
    }

}
