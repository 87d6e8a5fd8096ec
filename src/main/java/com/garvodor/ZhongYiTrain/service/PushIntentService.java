/*
 * Receives callbacks from the push SDK and turns pass-through push payloads into something the
 * user sees. The payload bytes become text, are parsed as JSON into a PushMessage, and the message
 * type chooses which screen an Intent targets. A system notification is then posted, whose tap
 * opens that Intent, and an app-wide broadcast follows. The other SDK callbacks only log, except
 * the client id callback, which stores the id on the application singleton. Any failure while
 * handling a payload is reported to the crash reporter instead of being thrown.
 */
package com.garvodor.ZhongYiTrain.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.BasePamas;
import cn.brasazo.customer.bean.PushMessage;
import cn.brasazo.customer.ui.CommunityInfoActivity;
import cn.brasazo.customer.ui.ExamInfoActivity;
import cn.brasazo.customer.ui.PDFReaderActivity;
import cn.brasazo.customer.ui.ShowImageActivity;
import cn.brasazo.customer.ui.SubjectInfoActivity;

import com.alibaba.fastjson.JSON;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.tencent.bugly.crashreport.CrashReport;
import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;

import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.network.OnRequestListener;
import org.brasazo.ones.base.utils.LogUtils;

/**
 * Registered as the push SDK's intent service from BaseActivity.onResume, so the SDK delivers its
 * callbacks to this class.
 */
public class PushIntentService extends GTIntentService implements OnRequestListener {
    

    @Override
    public void onReceiveServicePid(Context context, int i) {
        //此方法是sdk的一个普通方法,用于接收当前sdk服务pid
        LogUtils.e(PushIntentService.class, "onReceiveServicePid -> " + i);
    }

    /**
     * 此方法用于接收个推服务端推送的透传消息,从gtTransmitMessage.getPayload()获取具体消息字节数据并进行解析
     *
     * @param context
     * @param gtTransmitMessage
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        String appidString = gtTransmitMessage.getAppid();
        String taskid = gtTransmitMessage.getTaskId();
        String messageid = gtTransmitMessage.getMessageId();
        byte[] payload = gtTransmitMessage.getPayload();
        String pkgName = gtTransmitMessage.getPkgName();
        String clientidString = gtTransmitMessage.getClientId();

        // 第三方回执调用接口
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        // The receipt report goes out before the payload is handled, so it is sent even when
        // parsing later fails. Its outcome is only logged.
        Log.d("GTIntentService", "call sendFeedbackMessage = " + (result ? "success" : "failed"));

        // A null payload skips all handling, so no notification or broadcast is made for it.
        if (payload != null) {
            // The bytes are turned into text with the platform default charset.
            String data = new String(payload);
            sendMessage(data, 0);
        }

        String string = gtTransmitMessage.toString();
        LogUtils.e(PushIntentService.class, "onReceiveMessageData -> " + string);
    }

    @Override
    public void onReceiveClientId(Context context, String s) {
        //此方法是sdk服务初始化成功后的回调,可以获取当前设备对应的CID
        AppContext.getInstance().saveClientId(s);
        LogUtils.e(PushIntentService.class, "onReceiveClientId -> " + "clientid = " + s);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {
        //此方法用于反馈当前设备的在线与否,为在线时b为true,不在线时b为false
        LogUtils.e(PushIntentService.class, "onReceiveOnlineState -> " + "online = " + b);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        //此方法用于接收cmd类消息的执行结果
        String string = gtCmdMessage.toString();
        LogUtils.e(PushIntentService.class, "onReceiveCommandResult -> " + "GTCmdMessage = " + string);
    }

    /**
     * Parses a payload and routes it. A null parse result or a missing type ends here with nothing
     * shown. The type is upper-cased before the switch, so "bbs" and "BBS" both reach the forum
     * screen with the message id as an extra. For KC or any unknown type the Intent gets no target
     * class, yet a notification and a broadcast are still sent.
     */
    private void sendMessage(String data, int what) {
        try {
            PushMessage message = JSON.parseObject(data, PushMessage.class);
            if (message == null || TextUtils.isEmpty(message.getType())) {
                return;
            }
            // One Intent is filled in by the switch and later wrapped in the notification's
            // PendingIntent.
            Intent intent = new Intent();
            switch (message.getType().toUpperCase()) {
                case "BBS"://主题详情
                    intent.setClass(getApplicationContext(), CommunityInfoActivity.class);
                    intent.putExtra(BasePamas.FORUMID, message.getIdStr());
                    break;
                case "KS"://考试
                    intent.setClass(getApplicationContext(), ExamInfoActivity.class);
                    intent.putExtra("examId", message.getIdStr());
                    break;
                case "KC"://课程详情
                    break;
                case "KM"://科目详情
                    intent.setClass(getApplicationContext(), SubjectInfoActivity.class);
                    intent.putExtra("courseTypeId", message.getIdStr());
                    break;
                case "TZ"://图文消息
                    // TZ messages open at once rather than waiting for a tap. A PDF file type goes
                    // to the reader, and any other file type, including none, is shown as a single
                    // image. The notification built afterwards still carries this Intent.
                    if ("PDF".equalsIgnoreCase(message.getNotifyFileType())) {
                        intent.setClass(getApplicationContext(), PDFReaderActivity.class);
                        intent.putExtra("ATTACTMENT_ID", 1213213);
                        intent.putExtra("fileUrl", message.getNotifyFileUrl());
                        intent.putExtra("fileName", "文档.pdf");
                        // A service has no task of its own to start the reader in.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        ArrayList<String> imgPaths = new ArrayList<String>();
                        imgPaths.add(message.getNotifyFileUrl());
                        ShowImageActivity.showImage(getApplicationContext(), imgPaths, message.getNotifyFileUrl());
                    }
                    break;
            }
            // Reached for every parsed message that has a type, whichever case matched.
            sendNotification(message, intent);
            sendBroadcase();
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Sends a bare broadcast with a fixed action and no extras, so receivers learn only that a
     * message arrived, not its content.
     */
    private void sendBroadcase() {
        Intent intent = new Intent("com.zhongyi.receive.message");
        sendBroadcast(intent);
    }

    /**
     * Builds the visible notice. It uses the app name as title, a fixed text, default sound,
     * vibration and lights, and cancels itself on tap.
     */
    public void sendNotification(PushMessage message, Intent intent) {
        NotificationManager notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText("您有一条新的消息！");
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.push);
        // One request code a message, so each notification opens what its own push names.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) message.getIdStr(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // Uses the same int id as the request code, so a later push with the same id replaces the
        // shown notification instead of adding a second one.
        notificationmanager.notify((int) message.getIdStr(), notification);
    }

    /**
     * Both listener callbacks are left empty, so this service does nothing with request results.
     */
    @Override
    public void onRequestFinished(int requestCode, ResponseResult responseResult) {

    }

    @Override
    public void onRequestFinished(int requestCode, boolean result, String responseJson) {

    }
}
