/*
 * Drives the course tab of a course-type screen through its attachment panel and checks where each
 * tap leads. Before each test, wifiOn makes the connectivity shadow report a connected Wi-Fi
 * network. The first test walks every attachment of the first two listed courses as the server
 * holds them. It taps each name and takes the next started screen from nextStarted, then compares
 * that screen with the viewer viewerFor picks from the name's suffix, along with the extras that
 * route must carry. The second test taps a download icon and uses fetches to count the file's
 * fetches in the server's file log.
 */
package cn.brasazo.customer.course;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import cn.brasazo.customer.fragment.SubCoursesFragment;
import cn.brasazo.customer.ui.PDFReaderActivity;
import cn.brasazo.customer.ui.PowerPointActivity;
import cn.brasazo.customer.ui.SubjectInfoActivity;
import cn.brasazo.customer.ui.WordActivity;
import cn.brasazo.customer.video.PlayerActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garvodor.ZhongYiTrain.R;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Job 3 (attachments): a tap on an attachment's name fetches its URL (1014) and opens the viewer
 * its type names — video and .mp3 the player, .doc/.docx/.xls/.xlsx Word, .pdf the PDF reader,
 * .ppt the PowerPoint screen — with the extras the viewers read.
 */
public class AttachmentViewersTest extends CourseTestBase {

    /**
     * Any connectivity query the screens make during a test sees this connected Wi-Fi network, set
     * on the application's own connectivity manager.
     */
    @Before
    public void wifiOn() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void eachFileTypeGoesToItsOwnViewer() {
        signInNewUser("课件");
        final SubjectInfoActivity screen = SubjectInfoTest.open(11);
        View courses = fragment(screen, SubCoursesFragment.class).getView();
        ListView list = courses.findViewById(R.id.listview);
        // Course type 11 lists four courses here; only rows 0 and 1 are walked below.
        waitForCount(list, 4);
        for (int c = 0; c < 2; c++) {
            // Row c is paired with server course 301 + c, so row 0 must show course 301 and row 1
            // course 302 for the names and sizes to line up.
            JSONArray attachments = server.courses.course(301 + c).getJSONArray("attachments");
            for (int a = 0; a < attachments.size(); a++) {
                JSONObject attachment = attachments.getJSONObject(a);
                // The course row is clicked again on every pass, and the panel is looked up only
                // after that click, so each tap uses the panel as that click leaves it.
                clickRow(list, c);
                ListView panel = courses.findViewById(R.id.lv_download_or_play);
                row(panel, a).findViewById(R.id.tv_content).performClick();
                // Blocks until a started intent with a component appears; anything else the screen
                // starts in between is passed over.
                Intent intent = nextStarted(screen);
                String name = attachment.getString("name");
                // The attachment name is the failure message, so a wrong route names the file that
                // took it.
                assertEquals(name, viewerFor(name).getName(), intent.getComponent().getClassName());
                // The player route gets the attachment URL itself in "URI", not a local file.
                if (viewerFor(name) == PlayerActivity.class) {
                    assertEquals(attachment.getString("attachmentUrl"), intent.getStringExtra("URI"));
                    assertEquals(name, intent.getStringExtra("TITLE"));
                    assertEquals(attachment.getLongValue("idStr"), intent.getLongExtra("ATTACTMENT_ID", 0));
                } else {
                    // the file was fetched from the server before the viewer opened it
                    File file = new File(intent.getStringExtra("fileUrl"));
                    // The file at "fileUrl" must already be on disk with exactly the fileSize the
                    // server lists, so a missing or partial fetch fails here.
                    assertEquals(name, attachment.getLongValue("fileSize"), file.length());
                    assertEquals(name, intent.getStringExtra("fileName"));
                    assertEquals(attachment.getLongValue("idStr"), intent.getLongExtra("ATTACTMENT_ID", 0));
                }
            }
        }
    }

    @Test
    public void theDownloadIconOfADownloadableCourseStartsTheDownload() {
        signInNewUser("下载");
        SubjectInfoActivity screen = SubjectInfoTest.open(15);
        View courses = fragment(screen, SubCoursesFragment.class).getView();
        ListView list = courses.findViewById(R.id.listview);
        waitForCount(list, 10);
        assertEquals("经络总论", text(row(list, 0), R.id.sub_course_title));
        clickRow(list, 0);
        ListView panel = courses.findViewById(R.id.lv_download_or_play);
        View pdf = row(panel, 0);
        assertEquals(View.VISIBLE, pdf.findViewById(R.id.iv_download).getVisibility());
        // Snapshot taken before the click; it is final so the anonymous Callable below can compare
        // against it.
        final int fetched = fetches("sample.pdf");
        pdf.findViewById(R.id.iv_download).performClick();
        waitForToast("经络总论.pdf开始下载");
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fetches("sample.pdf") > fetched;
            }
        });

        // a course that allows no download shows no download icon
        clickRow(list, 1);
        // The panel row is rebuilt from the adapter after clicking course row 1, so it shows that
        // course's first attachment, not the PDF checked above.
        assertEquals(View.GONE, row(panel, 0).findViewById(R.id.iv_download).getVisibility());
    }

    /** How often the app has fetched the served file. */
    private static int fetches(String name) {
        // Counts log entries equal to the name or starting with the name and a space: "sample.pdf"
        // and "sample.pdf x" both count, "sample.pdfx" does not.
        int n = 0;
        // The log is read while holding its monitor, so a writer that locks it cannot change it
        // mid-loop.
        synchronized (server.fileLog) {
            for (String entry : server.fileLog) {
                if (entry.equals(name) || entry.startsWith(name + " ")) {
                    n++;
                }
            }
        }
        return n;
    }

    private static Class<?> viewerFor(String name) {
        // The suffix keeps its dot, e.g. "a.b.pdf" gives ".pdf"; each name must contain a dot, or
        // substring(-1) throws.
        String suffix = name.substring(name.lastIndexOf('.'));
        switch (suffix) {
            case ".mp4":
            case ".mp3":
                return PlayerActivity.class;
            case ".pdf":
                return PDFReaderActivity.class;
            case ".ppt":
                return PowerPointActivity.class;
            // The suffix match is case-sensitive: .doc, .docx, .xls, .xlsx and any other suffix,
            // ".PDF" included, land here.
            default:
                return WordActivity.class;
        }
    }

    /** Waits for the next screen the activity (or its fragments) starts, for a result or not. */
    private static Intent nextStarted(final SubjectInfoActivity screen) {
        // A one-element array lets the anonymous Callable hand the intent back out.
        final Intent[] found = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(screen).getNextStartedActivity();
                // the base screen's permission requests are no viewer
                if (next != null && next.getComponent() != null) {
                    found[0] = next;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }
}
