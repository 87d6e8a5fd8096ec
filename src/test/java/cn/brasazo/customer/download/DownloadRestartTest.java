/*
 * Stands in for a restart of the app process while a download is still running. A throttled
 * download is started, and then the static instances of OkDownload and DownloadManager are
 * cleared, so nothing but stored records remains. After the old task object is paused, the
 * download manager must list the stored download as paused. A click resumes it through a new task
 * object looked up by tag "601", and the server log must show a range request that does not start
 * at 0.
 */
package cn.brasazo.customer.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import cn.brasazo.customer.fragment.DownloadingFragment;
import cn.brasazo.customer.ui.DownloadActivity;

import com.garvodor.ZhongYiTrain.R;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * A download the process left running comes back paused in the download manager and finishes
 * from where it stopped.
 */
public class DownloadRestartTest extends DownloadTestBase {

    /** What a new process starts from: no download objects in memory, only what is stored. */
    private static void newProcess() throws Exception {
        // Each class's static field named instance is set to null by reflection, which drops the
        // tasks held in memory; getDeclaredField throws if a class has no such field, so the test
        // fails instead of keeping the old state.
        for (Class<?> type : new Class<?>[]{OkDownload.class, DownloadManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void downloadLeftRunningComesBackPausedAndFinishes() throws Exception {
        String url = serveBigFile("lecture2.mp4", 300 * 1024);
        server.fileRate = 16 * 1024;
        final DownloadTask before = startCourseDownload(601, "第二讲.mp4", url, FilePathUtils.FileType.FILE_TYPE_VIDEO, "针灸学");
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return isLoadingWithBytes(before);
            }
        });

        newProcess();
        // The singletons are cleared first, so the pause acts only on the orphaned object; waiting
        // for PAUSE makes sure its worker has stopped before the screen reads the stored state.
        before.pause(); // the old process's worker stops
        waitForStatus(before, Progress.PAUSE);

        DownloadActivity activity = openDownloadManager();
        ListView downloading = tabList(activity, DownloadingFragment.class);
        assertEquals(1, downloading.getAdapter().getCount());
        assertEquals("第二讲.mp4", ((TextView) downloading.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // The restored row shows the paused text and not a running one.
        assertEquals("暂停下载", ((TextView) downloading.getChildAt(0).findViewById(R.id.tv_tips)).getText().toString());

        server.fileRate = 0;
        downloading.getChildAt(0).findViewById(R.id.ll_action).performClick();
        // The task is looked up by its tag after the click, because the resumed download is a
        // different object from before.
        final DownloadTask after = OkDownload.getInstance().getTask("601");
        waitForStatus(after, Progress.FINISH);

        assertTrue(sameBytes(after.progress.filePath, "lecture2.mp4"));
        boolean askedForTheRest = false;
        for (String request : server.fileLog) {
            // Any request for the file other than "bytes=0-" counts; a log with only "bytes=0-"
            // would mean the download started over from the beginning.
            askedForTheRest |= request.startsWith("lecture2.mp4 bytes=") && !request.equals("lecture2.mp4 bytes=0-");
        }
        assertTrue(server.fileLog.toString(), askedForTheRest);
    }
}
