/*
 * Stand-in for the Getui push SDK (com.igexin.sdk, not served). initialize gives this install a
 * client id (kept in the app's preferences) and hands it to the registered intent service;
 * push(...) delivers a pass-through payload to that service, as the push cloud would. The start
 * and the tests push through it.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private String clientId;
    private Class<? extends GTIntentService> intentService;
    private int taskCount;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, Class userService) {
        if (clientId == null) {
            SharedPreferences sp = context.getSharedPreferences("getui_stand_in", Context.MODE_PRIVATE);
            clientId = sp.getString("cid", null);
            if (clientId == null) {
                clientId = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("cid", clientId).commit();
            }
            deliverClientId(context);
        }
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        boolean first = intentService == null;
        intentService = service;
        if (first) {
            deliverClientId(context);
        }
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return taskId != null && messageId != null;
    }

    /**
     * 把透传消息交给已注册的 intent service；未初始化或未注册时返回 false
     */
    public synchronized boolean push(Context context, byte[] payload) {
        if (clientId == null || intentService == null) {
            return false;
        }
        taskCount++;
        GTTransmitMessage message = new GTTransmitMessage("stand-in", "task" + taskCount, "msg" + taskCount,
                payload, context.getPackageName(), clientId);
        Intent intent = new Intent(context, intentService);
        intent.putExtra(GTIntentService.EXTRA_MESSAGE, message);
        context.startService(intent);
        return true;
    }

    private void deliverClientId(Context context) {
        if (clientId != null && intentService != null) {
            Intent intent = new Intent(context, intentService);
            intent.putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId);
            context.startService(intent);
        }
    }
}
