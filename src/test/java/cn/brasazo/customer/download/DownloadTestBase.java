/*
 * Shared setup and helpers for the download tests, built on the inherited server and idleUntil.
 * Before each test the active network is set to connected Wi-Fi, and after each test the server
 * throttle is cleared. startCourseDownload creates and saves an OkDownload task, starts it, and
 * starts DownloadService with the same DownInfo. The other helpers wait for a task status, compare
 * saved files with served bytes, open the download manager and find a tab's list.
 */
package cn.brasazo.customer.download;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import cn.brasazo.customer.PortalTestBase;
import cn.brasazo.customer.download.utils.DownInfo;
import cn.brasazo.customer.download.utils.DownState;
import cn.brasazo.customer.service.DownloadService;
import cn.brasazo.customer.ui.DownloadActivity;

import com.garvodor.ZhongYiTrain.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Shared steps of the download tests: Wi-Fi on, a course attachment download started the way the
 * course screen starts it, and the download manager screen with its two tabs.
 */
public abstract class DownloadTestBase extends PortalTestBase {

    @Before
    public void wifiOn() {
        // A connected Wi-Fi network is set as active, so download code that checks the connection
        // sees Wi-Fi; NetworkLossTest replaces it later.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void fullSpeed() {
        // The server is static and shared, so a throttle left by one test would slow down the next
        // one.
        server.fileRate = 0;
    }

    /** A served file of the given size, as a large attachment. */
    protected static String serveBigFile(String name, int size) {
        byte[] bytes = new byte[size];
        // Random is seeded with the size, so the same size always gives the same bytes; two 300 KB
        // files, for example, have identical content.
        new Random(size).nextBytes(bytes);
        server.files.put(name, bytes);
        return server.fileUrl(name);
    }

    /** As SubCoursesFragment.download/downloadTask do for a downloadable attachment. */
    protected static DownloadTask startCourseDownload(long attachmentId, String name, String url,
                                                      FilePathUtils.FileType type, String subjectName) {
        // The save path is the folder plus the name; for the PDF type it ends in
        // /zhongyi/pdf/讲义.pdf, as DownloadManagerTest checks.
        String folder = FilePathUtils.getInstance().getBasePath(type);
        DownInfo downInfo = new DownInfo(url);
        downInfo.setId(attachmentId);
        downInfo.setTitle(name);
        downInfo.setSavePath(folder + name);
        downInfo.setFolder(folder);
        downInfo.setFileName(name);
        downInfo.setState(DownState.WAIT);
        downInfo.setTag1("1");
        downInfo.setTag2(type.toString());
        // tag2 holds the file type's string and tag3 the subject name, which the finished list
        // groups its rows by.
        downInfo.setTag3(subjectName);
        downInfo.setHidden(false);
        // The tag is the attachment id as a string, so getTask("601") finds this task; save()
        // stores the record that a cleared DownloadManager reads back later.
        DownloadTask task = OkDownload.request(String.valueOf(attachmentId), OkGo.<File>get(url))
                .folder(folder).fileName(name).extra1(downInfo).save();
        task.start();
        // The service start leaves an intent on the application's shadow, and NetworkLossTest
        // builds the service from that intent.
        DownloadService.startDownload(RuntimeEnvironment.getApplication(), downInfo);
        return task;
    }

    protected static void waitForStatus(final DownloadTask task, final int status) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Read on each idle pass until the task's progress status equals the wanted one.
                return task.progress.status == status;
            }
        });
    }

    protected static byte[] served(String name) {
        return server.files.get(name);
    }

    protected static boolean sameBytes(String path, String servedName) throws Exception {
        File file = new File(path);
        // Returns false for a missing file instead of throwing, and compares the whole contents.
        return file.exists() && Arrays.equals(Files.readAllBytes(file.toPath()), served(servedName));
    }

    protected static DownloadActivity openDownloadManager() {
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // setup takes the activity through create and resume; idling runs the work it posted, so
        // the tab lists are filled before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    /** The list of the tab whose fragment has the given class, laid out. */
    protected static ListView tabList(DownloadActivity activity, Class<? extends Fragment> tab) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                ListView list = (ListView) fragment.getView().findViewById(R.id.lv_list);
                // Populating the items lays out the row views, so getChildAt returns real rows.
                shadowOf(list).populateItems();
                return list;
            }
        }
        // Reached when no fragment of the given class is attached to the activity.
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    protected static int statusOf(String tag) {
        DownloadTask task = OkDownload.getInstance().getTask(tag);
        // Returns -1 when no task is registered under the tag.
        return task == null ? -1 : task.progress.status;
    }

    protected static boolean isLoadingWithBytes(DownloadTask task) {
        if (task.progress.status == Progress.ERROR || task.progress.status == Progress.FINISH) {
            // ERROR or FINISH fails the test right away with the exception and the server log,
            // since a stopped download would never become LOADING again.
            throw new AssertionError("status " + task.progress.status + " " + task.progress.exception + " " + server.fileLog);
        }
        return task.progress.status == Progress.LOADING && task.progress.currentSize > 0;
    }
}
