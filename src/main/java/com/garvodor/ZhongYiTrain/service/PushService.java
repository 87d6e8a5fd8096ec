/*
 * An Android service that does no work when started or bound: starts are accepted and binding is
 * refused.
 */
package com.garvodor.ZhongYiTrain.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推的用户自定义推送服务，交给 PushManager.initialize；推送由 PushIntentService 接收。
 */
public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, possibly calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
