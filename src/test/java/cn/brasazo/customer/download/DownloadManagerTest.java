/*
 * Robolectric tests of the download manager screen, DownloadActivity, run against the shared test
 * server inherited from the base class. Each test serves some bytes, starts course attachment
 * downloads through startCourseDownload and waits for an OkDownload status. Only then does it
 * build the activity, so the screen reads records that already exist. Rows are read through
 * tabList, which lays out the tab's ListView so that getChildAt returns real row views. The
 * server's files, its fileRate throttle and its fileLog of requests are static and shared, so
 * every test sets the rate it needs.
 */
package cn.brasazo.customer.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.brasazo.customer.fragment.DownloadFinishFragment;
import cn.brasazo.customer.fragment.DownloadingFragment;
import cn.brasazo.customer.ui.DownloadActivity;
import cn.brasazo.customer.ui.PDFReaderActivity;
import cn.brasazo.customer.ui.WordActivity;

import com.garvodor.ZhongYiTrain.R;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The download manager (DownloadActivity): finished downloads, pause and resume, delete, open.
 */
public class DownloadManagerTest extends DownloadTestBase {

    @Test
    public void finishedDownloadHasTheFileAndShowsInTheFinishedTab() throws Exception {
        // seedFile gives the URL of a served copy of the named sample; sameBytes later compares
        // the saved file with the bytes served under that same name.
        String url = server.seedFile("sample.pdf");
        // The attachment id 501 becomes the task tag, and the PDF type chooses the folder that the
        // path check below expects to end in /zhongyi/pdf/.
        DownloadTask task = startCourseDownload(501, "讲义.pdf", url, FilePathUtils.FileType.FILE_TYPE_PDF, "中医基础");
        DownloadTask second = startCourseDownload(506, "教案.doc", server.seedFile("sample.doc"), FilePathUtils.FileType.FILE_TYPE_WORD, "中医基础");
        // Both tasks must be FINISH before the screen is built, or the finished tab could list
        // fewer than two rows.
        waitForStatus(task, Progress.FINISH);
        waitForStatus(second, Progress.FINISH);

        assertTrue(sameBytes(task.progress.filePath, "sample.pdf"));
        assertTrue(task.progress.filePath.endsWith("/zhongyi/pdf/讲义.pdf"));

        DownloadActivity activity = openDownloadManager();
        ListView finished = tabList(activity, DownloadFinishFragment.class);
        assertEquals(2, finished.getAdapter().getCount());
        View row = finished.getChildAt(0);
        assertEquals("讲义.pdf", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("中医基础", ((TextView) row.findViewById(R.id.tvGroup)).getText().toString());
        // The first row of a subject shows the subject header.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvGroup).getVisibility());
        // the second download of the same subject sits under the same header
        assertEquals("教案.doc", ((TextView) finished.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        // The header is GONE because this row has the same subject as the row above it.
        assertEquals(View.GONE, finished.getChildAt(1).findViewById(R.id.tvGroup).getVisibility());
        // Nothing is left on the downloading tab once both tasks have finished.
        assertEquals(0, tabList(activity, DownloadingFragment.class).getAdapter().getCount());
    }

    @Test
    public void pausedDownloadResumesWithTheRestOfTheSameFile() throws Exception {
        // At the 16 KB a second that NetworkLossTest names for this rate, 400 KB takes about 25
        // seconds, which leaves time to pause partway through the file.
        String url = serveBigFile("lecture1.mp4", 400 * 1024);
        server.fileRate = 16 * 1024;
        final DownloadTask task = startCourseDownload(502, "第一讲.mp4", url, FilePathUtils.FileType.FILE_TYPE_VIDEO, "针灸学");
        DownloadActivity activity = openDownloadManager();
        // isLoadingWithBytes fails at once on ERROR or FINISH, so a download that ends before it
        // can be paused fails here instead of hanging.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return isLoadingWithBytes(task);
            }
        });

        ListView downloading = tabList(activity, DownloadingFragment.class);
        assertEquals(1, downloading.getAdapter().getCount());
        // The first click on the row's action area pauses the running task.
        downloading.getChildAt(0).findViewById(R.id.ll_action).performClick();
        waitForStatus(task, Progress.PAUSE);
        long partial = new File(task.progress.filePath).length();
        // A size strictly between 0 and the full 400 KB shows that the pause landed mid-file;
        // partial is reused below to check the resume request.
        assertTrue(partial > 0 && partial < 400 * 1024);
        final DownloadActivity screen = activity;
        // the row is redrawn when the pause reaches the main thread
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView tips = tabList(screen, DownloadingFragment.class).getChildAt(0).findViewById(R.id.tv_tips);
                return "暂停下载".equals(tips.getText().toString());
            }
        });
        // The list is fetched again, so the next click goes to the row as it is after the redraw.
        downloading = tabList(activity, DownloadingFragment.class);

        // A rate of 0 drops the throttle, so the rest of the file arrives quickly.
        server.fileRate = 0;
        // A second click on the same action area resumes the paused task.
        downloading.getChildAt(0).findViewById(R.id.ll_action).performClick();
        waitForStatus(task, Progress.FINISH);

        assertTrue(sameBytes(task.progress.filePath, "lecture1.mp4"));
        // The log must hold a range request that starts at partial; for example, partial 81920
        // needs "lecture1.mp4 bytes=81920-", which shows the resume asked only for the missing
        // bytes. The log is the failure message.
        assertTrue(server.fileLog.toString(), server.fileLog.contains("lecture1.mp4 bytes=" + partial + "-"));
        // the finished task leaves the list when its end reaches the main thread
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabList(screen, DownloadingFragment.class).getAdapter().getCount() == 0;
            }
        });
        ((TabLayout) activity.findViewById(R.id.tab_fragment_title)).getTabAt(1).select();
        assertEquals(1, tabList(activity, DownloadFinishFragment.class).getAdapter().getCount());
    }

    @Test
    public void aClosedManagerNoLongerRedrawsItsRows() throws Exception {
        // The throttle keeps the task running while the screen is built, so the downloading tab
        // has a row.
        server.fileRate = 16 * 1024;
        DownloadTask task = startCourseDownload(507, "第二讲.mp4", serveBigFile("lecture2.mp4", 200 * 1024), FilePathUtils.FileType.FILE_TYPE_VIDEO, "针灸学");
        // The controller is kept so that the activity can be taken through pause, stop and
        // destroy.
        ActivityController<DownloadActivity> closed = Robolectric.buildActivity(DownloadActivity.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView tips = tabList(closed.get(), DownloadingFragment.class).getChildAt(0).findViewById(R.id.tv_tips);
        closed.pause().stop().destroy();
        // The tips view is blanked after destroy, so any later redraw of the row would overwrite
        // the blank and fail the last check.
        tips.setText("");
        task.pause();
        waitForStatus(task, Progress.PAUSE);
        server.fileRate = 0;
        // Pausing and then resuming at full speed produces the status changes that would redraw a
        // row still bound to the closed screen.
        task.start();
        waitForStatus(task, Progress.FINISH);
        // Idling the main looper runs any posted redraws before the text is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("", tips.getText().toString());
    }

    @Test
    public void longPressDeletesTheDownloadAndItsFile() throws Exception {
        String url = server.seedFile("sample.doc");
        DownloadTask task = startCourseDownload(503, "方剂.doc", url, FilePathUtils.FileType.FILE_TYPE_WORD, "方剂学");
        waitForStatus(task, Progress.FINISH);
        File file = new File(task.progress.filePath);
        assertTrue(file.exists());

        DownloadActivity activity = openDownloadManager();
        ListView finished = tabList(activity, DownloadFinishFragment.class);
        // The long-click listener is called directly with position 0, just as a long press on the
        // first row would call it.
        finished.getOnItemLongClickListener().onItemLongClick(finished, finished.getChildAt(0), 0, 0);
        // The positive button of the confirm dialog that the long press opened is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        // Work posted to the main thread by the deletion runs before the checks below.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertFalse(file.exists());
        // The stored download record is gone as well as the file and the row.
        assertTrue(DownloadManager.getInstance().getAll().isEmpty());
        assertEquals(0, tabList(activity, DownloadFinishFragment.class).getAdapter().getCount());
    }

    @Test
    public void finishedDownloadOpensInTheViewerOfItsType() throws Exception {
        DownloadTask pdf = startCourseDownload(504, "经络.pdf", server.seedFile("sample.pdf"), FilePathUtils.FileType.FILE_TYPE_PDF, "针灸学");
        DownloadTask doc = startCourseDownload(505, "本草.doc", server.seedFile("sample.doc"), FilePathUtils.FileType.FILE_TYPE_WORD, "中药学");
        waitForStatus(pdf, Progress.FINISH);
        waitForStatus(doc, Progress.FINISH);

        DownloadActivity activity = openDownloadManager();
        ListView finished = tabList(activity, DownloadFinishFragment.class);
        assertEquals(2, finished.getAdapter().getCount());
        // grouped by subject: 中药学 before 针灸学
        assertEquals("本草.doc", ((TextView) finished.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        // The doc row opens WordActivity with the saved path under fileUrl and the attachment id
        // 505 under ATTACTMENT_ID.
        finished.performItemClick(finished.getChildAt(0), 0, 0);
        Intent word = started(activity, WordActivity.class);
        assertEquals(doc.progress.filePath, word.getStringExtra("fileUrl"));
        assertEquals(505L, word.getLongExtra("ATTACTMENT_ID", 0));

        // The PDF row, second after the subject sort, opens PDFReaderActivity with its own saved
        // path.
        finished.performItemClick(finished.getChildAt(1), 1, 1);
        Intent reader = started(activity, PDFReaderActivity.class);
        assertEquals(pdf.progress.filePath, reader.getStringExtra("fileUrl"));
    }
}
