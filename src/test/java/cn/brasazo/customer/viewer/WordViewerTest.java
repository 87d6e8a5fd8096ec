package cn.brasazo.customer.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import cn.brasazo.customer.ui.WordActivity;

import com.garvodor.ZhongYiTrain.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class WordViewerTest extends ViewerTestBase {

    /**
     * Kept as a field so a test can pause and stop the same screen after open has returned its
     * HTML.
     */
    private ActivityController<WordActivity> controller;

    /** Opens the file in the Word screen and returns the HTML its WebView loaded. */
    private String open(File file, long attachmentId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WordActivity.class)
                .putExtra("ATTACTMENT_ID", attachmentId)
                .putExtra("fileUrl", file.getPath())
                .putExtra("fileName", file.getName());
        controller = Robolectric.buildActivity(WordActivity.class, intent).setup();
        final WebView webView = controller.get().findViewById(R.id.wv_view);
        // Conversion finishes asynchronously, so the test waits until the WebView shadow has
        // recorded a loaded address.
        idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://"));
        return new String(Files.readAllBytes(Paths.get(url.substring("file://".length()))), StandardCharsets.UTF_8);
    }

    @Test
    public void showsAWordDocumentAndRecordsTheStudyTime() throws Exception {
        login();
        String html = open(localFile("sample.doc", "第二章.doc"), 21L);
        assertTrue(html, html.contains("Chapter 2: meridians"));
        assertTrue(html, html.contains("The twelve regular meridians carry qi through the body."));

        int before = server.studyRecords.size();
        controller.pause().stop();
        assertEquals(21L, nextStudyRecord(before).getLongValue("courseAttachmentId"));
    }

    @Test
    public void showsASpreadsheet() throws Exception {
        String html = open(localFile("sample.xlsx", "成绩.xlsx"), 22L);
        // Cell values, a name and a score, must appear as text in the converted HTML.
        assertTrue(html, html.contains("Zhang San") && html.contains("92"));
    }

    @Test
    public void aFileThatIsNotAWordDocumentShowsAnErrorPage() throws Exception {
        // Even the failure case loads an HTML file, so the error text is found the same way as
        // content.
        String html = open(localFile("sample.jpg", "图片.doc"), 23L);
        assertTrue(html, html.contains("文档无法打开"));
    }
}
