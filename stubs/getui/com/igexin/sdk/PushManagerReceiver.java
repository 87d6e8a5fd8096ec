/*
 * Stand-in for the Getui push SDK (com.igexin.sdk, not served): the SDK's broadcast receiver.
 * The stand-in delivers through PushManager, so this receiver has nothing to do.
 */
package com.igexin.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushManagerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
