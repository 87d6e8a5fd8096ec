/*
 * Drives DownloadService directly through one throttled download. The service is built from the
 * start intent that startCourseDownload sent, and its notification must show a non-zero speed and
 * open the download manager when tapped. A switch to mobile data must pause the task and ask for
 * confirmation, and accepting resumes it. A total loss of network pauses it again. At the end, a
 * second start command and destroy must leave no DownloadService receiver registered for
 * connectivity changes.
 */
package cn.brasazo.customer.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.brasazo.customer.service.DownloadService;
import cn.brasazo.customer.ui.DownloadActivity;

import com.garvodor.ZhongYiTrain.R;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadTask;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * DownloadService: the progress notification, and every running download paused when the network
 * goes away.
 */
public class NetworkLossTest extends DownloadTestBase {

    @Test
    public void losingTheNetworkPausesRunningDownloads() {
        Application app = RuntimeEnvironment.getApplication();
        String url = serveBigFile("lecture3.mp4", 300 * 1024);
        server.fileRate = 16 * 1024;
        final DownloadTask task = startCourseDownload(701, "第三讲.mp4", url, FilePathUtils.FileType.FILE_TYPE_VIDEO, "针灸学");
        // Robolectric does not run a started service by itself, so the intent queued by
        // startCourseDownload is taken and used to build the service.
        Intent start = shadowOf(app).getNextStartedService();
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return isLoadingWithBytes(task);
            }
        });
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The notification is looked up under 701, the attachment id of this download.
                Notification n = shadowOf(nm).getNotification(701);
                String text = n == null ? "" : String.valueOf(shadowOf(n).getContentText());
                // Early updates can report 0.00k/s, so the wait lasts until a real speed is shown.
                return text.startsWith("正在下载：") && !text.endsWith(" 0.00k/s");
            }
        });
        // the server sends 16 KB a second; the notification shows K/s, as the download list does
        String text = String.valueOf(shadowOf(shadowOf(nm).getNotification(701)).getContentText());
        // The regex keeps only the number before "k/s"; "正在下载：第三讲.mp4 15.62k/s" gives 15.62.
        // Against a 16 KB a second server, the threshold of 5 leaves room for timing.
        assertTrue(text, Double.parseDouble(text.replaceAll(".* ([0-9.]+)k/s", "$1")) > 5);

        // a tap on the notification opens the download manager
        Intent tap = shadowOf(shadowOf(nm).getNotification(701).contentIntent).getSavedIntent();
        assertEquals(DownloadActivity.class.getName(), tap.getComponent().getClassName());

        // a switch to mobile data pauses the downloads and asks whether to go on over it
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast makes the registered receivers read the newly active mobile network.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForStatus(task, Progress.PAUSE);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask != null && ask.isShowing());
        // Accepting the dialog lets the download go on over mobile data, which the next wait
        // checks.
        ask.findViewById(R.id.btn_dialog_positive).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return isLoadingWithBytes(task);
            }
        });

        shadowOf(cm).setActiveNetworkInfo(null);
        // A null active network together with EXTRA_NO_CONNECTIVITY stands for the connection
        // being lost entirely.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        waitForStatus(task, Progress.PAUSE);
        // The download stopped before all 300 KB arrived, so the pause came mid-download.
        assertTrue(task.progress.currentSize < 300 * 1024);

        // the service, started for each download, leaves no network receiver behind
        service.startCommand(0, 2).destroy();
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))) {
            // Matching by name prefix also catches nested and anonymous classes of
            // DownloadService.
            assertFalse(receiver.getClass().getName().startsWith(DownloadService.class.getName()));
        }
    }
}
