/*
 * Stand-in for com.zhy.autolayout's AutoLayoutActivity (the screen-scaling library is not served).
 * The app's layouts are written in dp, so there is nothing to rescale: it is a plain AppCompatActivity.
 */
package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

public class AutoLayoutActivity extends AppCompatActivity {
}
