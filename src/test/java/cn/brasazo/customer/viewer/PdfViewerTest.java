/*
 * Launches the PDF reader screen under Robolectric with an intent that carries an attachment id, a
 * file path or address, and a display name. Each test then idles the main looper until the PDFView
 * reports pages or the screen logs an error. A local three-page file is paged by a synthetic
 * swipe, and its study time is posted to the test server once the screen pauses and stops. A
 * served file is downloaded before it opens. A non-PDF file named .pdf ends on the error path with
 * no pages.
 */
package cn.brasazo.customer.viewer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import cn.brasazo.customer.ui.PDFReaderActivity;

import com.alibaba.fastjson.JSONObject;
import com.garvodor.ZhongYiTrain.R;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class PdfViewerTest extends ViewerTestBase {

    /**
     * Hands the local path over as fileUrl, the same extra that the download test fills with a
     * server address.
     */
    private ActivityController<PDFReaderActivity> open(File file, long attachmentId) {
        return open(file.getPath(), file.getName(), attachmentId);
    }

    private ActivityController<PDFReaderActivity> open(String fileUrl, String fileName, long attachmentId) {
        // The extra keys are used exactly as they stand. The attachment id given here is the one
        // later read back from the study record. setup() drives the screen through create, start
        // and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFReaderActivity.class)
                .putExtra("ATTACTMENT_ID", attachmentId)
                .putExtra("fileUrl", fileUrl)
                .putExtra("fileName", fileName);
        return Robolectric.buildActivity(PDFReaderActivity.class, intent).setup();
    }

    /**
     * Sends down, move and up events that share one down time, dragging from x=400 to x=100 at
     * y=300 over 40 ms. That is a 300-pixel leftward fling.
     */
    private static void swipeLeft(PDFView view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    @Test
    public void showsThePdfPageByPageAndRecordsTheStudyTime() throws Exception {
        login();
        ActivityController<PDFReaderActivity> controller = open(localFile("sample.pdf", "讲义.pdf"), 31L);
        final PDFView view = controller.get().findViewById(R.id.view_pdf);

        // The document loads asynchronously, so the test waits for a page count before asserting.
        // Pages are zero-based, so the swipe moves from page 0 to page 1.
        idleUntil(() -> view.getPageCount() > 0);
        assertEquals(3, view.getPageCount());
        assertEquals(0, view.getCurrentPage());
        swipeLeft(view);
        assertEquals(1, view.getCurrentPage());

        // Counting the records before pausing makes nextStudyRecord wait for one posted by this
        // pause and stop, not an earlier one.
        int before = server.studyRecords.size();
        controller.pause().stop();
        JSONObject record = nextStudyRecord(before);
        assertEquals(31L, record.getLongValue("courseAttachmentId"));
    }

    @Test
    public void downloadsAPdfGivenByItsAddressFirst() throws Exception {
        // seedFile returns an address on the test server. No login is done and attachment id 0 is
        // passed, since only the page count is checked.
        String url = server.seedFile("sample.pdf");
        ActivityController<PDFReaderActivity> controller = open(url, "文档.pdf", 0L);
        final PDFView view = controller.get().findViewById(R.id.view_pdf);

        idleUntil(() -> view.getPageCount() > 0);
        assertEquals(3, view.getPageCount());
    }

    @Test
    public void aFileThatIsNotAPdfTakesTheErrorPath() throws Exception {
        ActivityController<PDFReaderActivity> controller = open(localFile("sample.doc", "假的.pdf"), 32L);
        PDFView view = controller.get().findViewById(R.id.view_pdf);

        // Failure is visible only in the log. The test therefore waits for a PDFReaderActivity
        // entry starting with "onError" and then checks that no pages were loaded.
        idleUntil(() -> ShadowLog.getLogsForTag("PDFReaderActivity").stream()
                .anyMatch(log -> log.msg.startsWith("onError")));
        assertEquals(0, view.getPageCount());
    }
}
