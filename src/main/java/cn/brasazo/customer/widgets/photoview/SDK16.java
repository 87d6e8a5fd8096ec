/*
 * Calls View.postOnAnimation, which needs API level 16, to run a Runnable on the next animation
 * frame.
 */
package cn.brasazo.customer.widgets.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
class SDK16 {
    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
