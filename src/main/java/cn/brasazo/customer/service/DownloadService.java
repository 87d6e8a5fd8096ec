/*
 * Runs as a started, unbound service that puts download progress in the notification bar and
 * pauses downloads when the device leaves Wi-Fi. startDownload stores the DownInfo in a static
 * field and starts the service. onStartCommand reads that field to find an existing OkDownload
 * task by id. It registers a logging listener on the task and, unless the task's DownInfo is
 * hidden, a DesListener that writes progress into one shared notification builder. A connectivity
 * receiver registered once pauses all tasks and, on mobile data, asks whether to resume. When
 * OkDownload reports that all tasks have ended, the service stops itself and onDestroy unregisters
 * the receiver.
 */
package cn.brasazo.customer.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.WindowManager;

import cn.brasazo.customer.download.utils.DownInfo;
import cn.brasazo.customer.download.utils.HttpDownManager;
import cn.brasazo.customer.ui.DownloadActivity;
import cn.brasazo.customer.utils.NetWorkUtils;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.lzy.okserver.task.XExecutor;
import com.tencent.bugly.crashreport.CrashReport;
import com.garvodor.ZhongYiTrain.R;

import java.io.File;

import org.brasazo.ones.base.widgets.ConfirmDialog;

@SuppressLint({"HandlerLeak", "ShowToast"})
public class DownloadService extends Service implements XExecutor.OnAllTaskEndListener {


    protected static final String TAG = "Download";
    public final static int NET_REQ_UPDATE_SOFTWARE = 1002;//软件更新
    public static final int NET_REQ_AUTO_LOGIN = 1001;
    // The only request type handled: startDownload sends it, and onStartCommand also uses it as
    // the default when the "type" extra is absent.
    public static final int NET_REQ_DOWNLOAD_FILE = 1000;
    public static final int NET_REQ_CHECK_VERSION_TESTING = 1004;// 测试vision用
    private static final int NET_REQ_REGISTER_DEVICE = 1003;
    private NotificationManager nm;
    private static int NotifyId = 1;
    private boolean isDownloading = false;
    private HttpDownManager downManager;
    private BroadcastReceiver mNetworkStateChangerReceiver;
    private ConfirmDialog confirmDialog;
    private OkDownload okDownloadInstance;
    private NotificationCompat.Builder notifyBuilder;
    // Static handoff from startDownload to onStartCommand. Only the latest value survives, and if
    // it is null the id lookup throws and the outer catch reports it.
    private static DownInfo downInfo;
    private DownloadTask task;
    private AlertDialog alert;
    private String rootPath = "";
    private int notifyIcon = R.drawable.logo;// 统一的notification的icon


    // The static is set before startService because onStartCommand runs later on the main thread.
    // A second call made before the first start is delivered overwrites it, so both starts look up
    // the second task.
    public static void startDownload(Context context, DownInfo baseBean) {
        Intent intent = new Intent(context, DownloadService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", NET_REQ_DOWNLOAD_FILE);
        downInfo = baseBean;
        intent.putExtras(bundle);
        context.startService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The dialog is built once with fixed texts. Its button listener is set anew on each
        // qualifying broadcast.
        nm = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
        downManager = HttpDownManager.getInstance();
        confirmDialog = ConfirmDialog.getInstance(this);
        confirmDialog
                .setDialogTitle("提示")
                .setDialogContent("当前非wifi网络，是否继续下载？")
                .setPositiveText("继续下载")
                .setNavigationText("取消");
        // Gives the dialog a window type that needs no activity token, since a Service has none to
        // offer.
        confirmDialog.getWindow().setType((WindowManager.LayoutParams.TYPE_TOAST));

        initReceiver();
    }

    private void initReceiver() {
        // onCreate registers the receiver; later starts keep that one.
        if (mNetworkStateChangerReceiver != null) return;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Wi-Fi state broadcasts are received, but onReceive acts only on CONNECTIVITY_ACTION.
        intentFilter.addAction("android.net.conn.WIFI_STATE_CHANGED");
        //添加网络连接监听广播
        mNetworkStateChangerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                    // On loss of connectivity, or a change to a network other than Wi-Fi, every
                    // task pauses (the state sent on registering is skipped). The dialog appears
                    // only when NetWorkUtils still reports a connection, i.e. mobile data.
                    // "Continue" resumes all tasks, while "Cancel" only dismisses and leaves them
                    // paused.
                    if (!isInitialStickyBroadcast() && (noConnectivity || !NetWorkUtils.isWifiConnected(DownloadService.this))) {
                        okDownloadInstance.pauseAll();
                        if (confirmDialog != null && NetWorkUtils.isNetworkConnected(DownloadService.this)) {
                            // The listener is replaced on each broadcast. Both buttons act on the
                            // singleton OkDownload, so one dialog covers every task.
                            confirmDialog.setOnBtnClickedListener(new ConfirmDialog.OnButtonClickedListener() {
                                @Override
                                public void onNavigationBtnClicked(View view) {
                                    confirmDialog.dismiss();
                                }

                                @Override
                                public void onPositiveBtnClicked(View view) {
                                    okDownloadInstance.startAll();
                                    confirmDialog.dismiss();
                                }
                            });
                            confirmDialog.show();
                        }
                    }
                }
            }
        };
        registerReceiver(mNetworkStateChangerReceiver, intentFilter);
    }

    @Override
    @SuppressLint("NewApi")
    public int onStartCommand(Intent intent, int flags, int startId) {
        initReceiver();
        // A start with no intent only makes sure the receiver exists and does nothing else.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        try {
            Bundle bundle = intent.getExtras();
            // A start whose intent carries no extras gets a null bundle; the call throws and the
            // outer catch reports it.
            int requestType = bundle.getInt("type", NET_REQ_DOWNLOAD_FILE);
            if (requestType == NET_REQ_DOWNLOAD_FILE) {
                // One builder is shared by every DesListener. Each callback overwrites its title
                // and text before notifying under its own task's id.
                if (notifyBuilder == null)
                    notifyBuilder = builderNotify("");
                //获取ok下载的实例
                okDownloadInstance = OkDownload.getInstance();
                // Only tasks that already exist in OkDownload are handled; if no task has this id,
                // nothing is registered. register returns the task, so the chained call also
                // stores it.
                if (okDownloadInstance.hasTask(String.valueOf(downInfo.getId()))) {
                    //注册回调
                    task = okDownloadInstance.getTask(String.valueOf(downInfo.getId())).register(new LogDownloadListener());
                    try {
                        // extra1 is expected to hold the task's DownInfo. A hidden one gets no
                        // notification, and a missing or wrongly typed value is reported and skips
                        // the listener.
                        if (!((DownInfo) task.progress.extra1).isHidden()) {
                            task.register(new DesListener("DesListener"));
                        }
                    } catch (Exception e) {
                        CrashReport.postCatchedException(e);
                    }
                }
            }
            okDownloadInstance.addOnAllTaskEndListener(this);
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
        return super.onStartCommand(intent, flags, startId);
    }


    // Mirrors one task's progress into a notification. The notification id is the task tag parsed
    // as an int, and that tag is the numeric id string used in the lookup.
    private class DesListener extends DownloadListener {

        DesListener(String tag) {
            super(tag);
        }

        @Override
        public void onStart(Progress progress) {


        }

        @Override
        public void onProgress(Progress progress) {
            try {
                notifyBuilder.setContentTitle(progress.fileName + "");
                // fraction runs from 0 to 1, so 0.5 formats as "50.00".
                String percent = String.format("%.2f", progress.fraction * 100);
                // A speed of 102400 gives 102400 * 1.0 / 1024 = "100.00".
                String net = String.format("%.2f", progress.speed * 1.0 / 1024d);
                notifyBuilder.setContentText("正在下载：" + percent + "%    " + net + "k/s"
                );
                // The bar has a maximum of 100, so a fraction of 0.4567 shows as 45.
                notifyBuilder.setProgress(100, (int) (progress.fraction * 100), false);
                // A non-numeric tag makes parseInt throw; the exception is reported and no
                // notification is posted.
                nm.notify(Integer.parseInt(progress.tag), notifyBuilder.build());
            } catch (Exception e) {
                CrashReport.postCatchedException(e);
            }
        }

        @Override
        public void onFinish(File file, Progress progress) {
            try {
            // The finished notification stays up with its done text, and auto-cancel clears it
            // when tapped.
            notifyBuilder.setContentTitle(progress.fileName + "");
            notifyBuilder.setContentText("下载完成！"
            );
            notifyBuilder.setProgress(100, (int) (progress.fraction * 100), false);
            nm.notify(Integer.parseInt(progress.tag), notifyBuilder.build());
            } catch (Exception e) {
                CrashReport.postCatchedException(e);
            }
        }

        @Override
        public void onRemove(Progress progress) {
            try {
                nm.cancel(Integer.parseInt(progress.tag));
            } catch (Exception e) {
                CrashReport.postCatchedException(e);
            }
        }

        /**
         * 当任务出现错误的时候回调，请检查异常
         */
        @Override
        public void onError(Progress progress) {
            try {
                // The error path removes the notification before reporting the task's own
                // exception separately.
                nm.cancel(Integer.parseInt(progress.tag));
            } catch (Exception e) {
                CrashReport.postCatchedException(e);
            }
            Throwable throwable = progress.exception;
            if (throwable != null) {
                CrashReport.postCatchedException(throwable);
            }
        }
    }


    // Called with an empty title, so the bar is blank until the first onProgress. The tap intent
    // opens DownloadActivity, and FLAG_CANCEL_CURRENT replaces any earlier pending intent with
    // request code 0.
    private NotificationCompat.Builder builderNotify(String title) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(notifyIcon);
        builder.setContentTitle(title);
        builder.setContentText("正在下载: 0%");
        builder.setTicker(title + "正在下载");
        builder.setAutoCancel(true);//点击后让通知将消失
        builder.setProgress(0, 0, false);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, DownloadActivity.class),
                PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);
        return builder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the single receiver made by initReceiver. The null check covers a service
        // whose receiver was never registered.
        if (mNetworkStateChangerReceiver != null) {
            unregisterReceiver(mNetworkStateChangerReceiver);
        }
    }

    @Override
    public void onAllTaskEnd() {
        try {
            // stopSelf ends the service for all starts. A later startDownload creates a fresh
            // instance with a new receiver and builder.
            stopSelf();
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }
}
