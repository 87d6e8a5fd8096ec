/*
 * Stand-in for com.zhy.autolayout's AutoUtils (not served). The app's layouts are written in dp,
 * which Android already scales to the screen, so auto(View) leaves the view as it is.
 */
package com.zhy.autolayout.utils;

import android.view.View;

public class AutoUtils {

    public static void auto(View view) {
    }
}
