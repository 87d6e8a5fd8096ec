/*
 * Tests downloads started from a course's attachments panel on the courses tab of subject type 11,
 * and checks the local database that the course screens fill. Before each test, a user is added
 * straight to the test server and its token and profile are stored in AppContext. The screen is
 * then opened and the test waits until four courses are listed and the subject row is saved
 * locally. downloadIcon opens the first course's panel and builds one attachment row. taskOf waits
 * until OkDownload has registered the task whose tag is the attachment id. The tests cover file
 * path and bytes, the toast, the service start, the download manager list, https addresses, pause
 * and range resume, a hidden document fetch, and the saved rows.
 */
package cn.brasazo.customer.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.UserInfo;
import cn.brasazo.customer.dbutils.CommDB;
import cn.brasazo.customer.dbutils.dao.CourseDao;
import cn.brasazo.customer.dbutils.dao.ResourceDao;
import cn.brasazo.customer.dbutils.dao.SubjectDao;
import cn.brasazo.customer.dbutils.model.CourseModel;
import cn.brasazo.customer.dbutils.model.ResourceModel;
import cn.brasazo.customer.fragment.DownloadFinishFragment;
import cn.brasazo.customer.fragment.SubCoursesFragment;
import cn.brasazo.customer.service.DownloadService;
import cn.brasazo.customer.ui.DownloadActivity;
import cn.brasazo.customer.ui.SubjectInfoActivity;
import cn.brasazo.customer.ui.WordActivity;

import com.alibaba.fastjson.JSONObject;
import com.garvodor.ZhongYiTrain.R;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.concurrent.Callable;

import org.brasazo.ones.base.utils.MD5;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Downloads started from a course's attachments panel (SubjectInfoActivity → 课程), and the local
 * database the course screens fill.
 */
public class CourseDownloadTest extends DownloadTestBase {

    /**
     * Both fields are set by openTheFirstSubject before each test.
     */
    private SubjectInfoActivity screen;
    private View courses;

    @Before
    public void openTheFirstSubject() {
        JSONObject user = new JSONObject();
        user.put("idStr", server.nextId());
        // The phone is "17" followed by the id padded to nine digits, e.g. id 42 gives
        // "17000000042".
        user.put("phone", "17" + String.format("%09d", user.getLongValue("idStr")));
        // The user record keeps the lowercase hex MD5 of the password.
        user.put("password", MD5.MD5Lower32("123456"));
        user.put("nickname", "下载");
        server.users.add(user);
        // The token and user info are saved directly, so no sign-in screen is needed.
        AppContext.getInstance().saveToken(server.login(user));
        AppContext.getInstance().saveUserInfo(server.publicUser(user).toJavaObject(UserInfo.class));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectInfoActivity.class);
        intent.putExtra("courseTypeId", 11L);
        screen = Robolectric.buildActivity(SubjectInfoActivity.class, intent).setup().get();
        // The courses tab's view is found by scanning the fragment manager for the
        // SubCoursesFragment.
        for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof SubCoursesFragment) {
                courses = f.getView();
            }
        }
        final ListView list = courses.findViewById(R.id.listview);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The subject must also be in the local database, because the download manager
                // later reads the group name from it.
                return list.getAdapter().getCount() == 4 && SubjectDao.getInstace().getById("11") != null;
            }
        });
    }

    /** Opens the first course's attachments panel and gives the download icon of one attachment. */
    private ImageView downloadIcon(int attachment) {
        ListView list = courses.findViewById(R.id.listview);
        // A freshly built row view stands in for the first course's row; the click at position 0
        // opens that course's panel.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ListView panel = courses.findViewById(R.id.lv_download_or_play);
        // Each call builds a new row view for the given attachment from the panel's adapter, and
        // its icon carries the click that starts or pauses that download.
        return panel.getAdapter().getView(attachment, null, (ViewGroup) panel).findViewById(R.id.iv_download);
    }

    private static DownloadTask taskOf(final String tag) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The task is registered asynchronously after the click, under the attachment id
                // as its tag.
                return OkDownload.getInstance().hasTask(tag);
            }
        });
        return OkDownload.getInstance().getTask(tag);
    }

    @Test
    public void theDownloadIconSavesTheFileInItsTypeFolderAndTheManagerListsIt() throws Exception {
        ImageView icon = downloadIcon(0); // 阴阳学说讲义.pdf
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        DownloadTask task = taskOf("5001");
        waitForStatus(task, Progress.FINISH);

        assertTrue(task.progress.filePath, task.progress.filePath.endsWith("/zhongyi/pdf/阴阳学说讲义.pdf"));
        // the path named by the type the download record keeps (tag2)
        assertEquals(new File(task.progress.filePath), new File(FilePathUtils.getInstance()
                .getFilePath(FilePathUtils.FileType.FILE_TYPE_PDF.toString(), "阴阳学说讲义.pdf")));
        // sameBytes compares the saved file with the sample the server served.
        assertTrue(sameBytes(task.progress.filePath, "sample.pdf"));
        assertTrue(ShadowToast.showedToast("阴阳学说讲义.pdf开始下载"));
        boolean serviceStarted = false;
        // Every started service intent is drained, and the check passes if any of them targets
        // DownloadService.
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            serviceStarted |= DownloadService.class.getName().equals(service.getComponent().getClassName());
        }
        assertTrue(serviceStarted);

        DownloadActivity manager = openDownloadManager();
        ListView finished = tabList(manager, DownloadFinishFragment.class);
        assertEquals(1, finished.getAdapter().getCount());
        assertEquals("阴阳学说讲义.pdf", ((TextView) finished.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // the group is the subject's name, read back from the local database
        assertEquals("中医基础理论", ((TextView) finished.getChildAt(0).findViewById(R.id.tvGroup)).getText().toString());

        // an https address is fetched as the server gives it
        JSONObject doc = server.courses.attachment(5002);
        String http = doc.getString("attachmentUrl");
        doc.put("attachmentUrl", http.replace("http://", "https://").replaceFirst(":[0-9]+/", ":1/"));
        try {
            downloadIcon(1).performClick();
            DownloadTask https = taskOf("5002");
            assertEquals(doc.getString("attachmentUrl"), https.progress.url);
            waitForStatus(https, Progress.ERROR); // nothing listens on port 1: it fails at once
        } finally {
            doc.put("attachmentUrl", http);
        }
    }

    @Test
    public void aSecondTapPausesAndAThirdResumesFromWhereItStopped() throws Exception {
        // Serving is throttled so that the download is still running when the second tap pauses
        // it.
        server.fileRate = 1024;
        ImageView icon = downloadIcon(2); // 阴阳学说课件.ppt, 12800 bytes
        icon.performClick();
        final DownloadTask task = taskOf("5003");
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait is for a running task that has already written some bytes.
                return isLoadingWithBytes(task);
            }
        });

        icon.performClick();
        waitForStatus(task, Progress.PAUSE);
        assertTrue(ShadowToast.showedToast("阴阳学说课件.ppt暂停下载"));
        // The partial file must be non-empty and shorter than the full 12800 bytes.
        long partial = new File(task.progress.filePath).length();
        assertTrue(partial > 0 && partial < 12800);

        server.fileRate = 0;
        icon.performClick();
        waitForStatus(task, Progress.FINISH);
        assertTrue(sameBytes(task.progress.filePath, "sample.ppt"));
        // The server log must show a range request starting at the partial length, which proves
        // the download resumed instead of restarting.
        assertTrue(server.fileLog.toString(), server.fileLog.contains("sample.ppt bytes=" + partial + "-"));
    }

    @Test
    public void aDocumentNotOnTheDeviceIsFetchedHiddenThenOpens() throws Exception {
        ListView list = courses.findViewById(R.id.listview);
        // The second course shows no download icons, so tapping an attachment's text fetches it
        // into the hidden ".word" folder.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1); // 第二章 五行学说, no downloads
        ListView panel = courses.findViewById(R.id.lv_download_or_play);
        View row = panel.getAdapter().getView(0, null, (ViewGroup) panel); // 五行学说讲义.docx
        assertEquals(View.GONE, row.findViewById(R.id.iv_download).getVisibility());
        row.findViewById(R.id.tv_content).performClick();

        final Intent[] opened = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Started activities are drained one by one, skipping any without a component or
                // not WordActivity, until the document screen appears.
                opened[0] = shadowOf(screen).getNextStartedActivity();
                while (opened[0] != null && (opened[0].getComponent() == null
                        || !WordActivity.class.getName().equals(opened[0].getComponent().getClassName()))) {
                    opened[0] = shadowOf(screen).getNextStartedActivity();
                }
                return opened[0] != null;
            }
        });
        String path = opened[0].getStringExtra("fileUrl");
        assertTrue(path, path.endsWith("/zhongyi/.word/五行学说讲义.docx"));
        assertTrue(sameBytes(path, "sample.docx"));
        // The main looper is idled so that any toast or record posted after the open is in place
        // before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the hidden download leaves no record in the download manager and no failure message
        assertTrue(com.lzy.okgo.db.DownloadManager.getInstance().getAll().isEmpty());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCoursesAndAttachmentsTheScreenReceivesAreKeptInTheLocalDatabase() {
        final File file = RuntimeEnvironment.getApplication().getDatabasePath("courses.db");
        // saved on a worker thread: the last course (no attachments) is written last
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The database may not have been created yet on early polls.
                if (!file.exists()) {
                    return false;
                }
                SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                try {
                    // Four distinct course ids mean that every course of type 11 has been written.
                    Cursor c = db.rawQuery("SELECT COUNT(DISTINCT _id) FROM coueseTable", null);
                    c.moveToFirst();
                    int n = c.getInt(0);
                    c.close();
                    return n == 4;
                } catch (RuntimeException e) {
                    return false;
                } finally {
                    db.close();
                }
            }
        });

        CourseModel course = CourseDao.getInstace().getById(301);
        assertEquals("第一章 阴阳学说", course.getName());
        assertEquals(11, course.getCourseTypeId());
        // Course 301, whose attachments show download icons, is stored with isDownload 1, and
        // course 302 with 0.
        assertEquals(1, course.getIsDownload());
        assertEquals(0, CourseDao.getInstace().getById(302).getIsDownload());

        ResourceModel pdf = ResourceDao.getInstace().getById(5001);
        assertEquals("阴阳学说讲义.pdf", pdf.getName());
        assertEquals(301, pdf.getCourseId());
        assertEquals(server.fileUrl("sample.pdf"), pdf.getFileurl());
        // The stored size equals the length of the bytes the server serves for the sample.
        assertEquals(served("sample.pdf").length, pdf.getSize());

        assertEquals("中医基础理论", SubjectDao.getInstace().getById("11").getName());

        // the base helpers: a table read through the returned cursor, then emptied
        Cursor names = new CommDB().getAll("subjectTable", "SELECT name FROM subjectTable");
        assertTrue(names.moveToFirst());
        assertEquals("中医基础理论", names.getString(0));
        names.close();
        // deleteAll reports success and empties the table, so the subject lookup then returns
        // null.
        assertTrue(new CommDB().deleteAll("subjectTable"));
        assertEquals(null, SubjectDao.getInstace().getById("11"));
    }
}
