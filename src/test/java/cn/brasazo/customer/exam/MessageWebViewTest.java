/*
 * Checks that MessageWebViewActivity.notify opens a screen chosen by its type code, passing the
 * number as an id extra, or for one type the given file URL. Each step calls notify, then polls
 * with started() until the next started activity is of the expected class. The matching intent is
 * kept in the field last so its extra can be checked. Starts made while the page opened are
 * drained first so they cannot be mistaken for a bridge call.
 */
package cn.brasazo.customer.exam;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import cn.brasazo.customer.ui.CommunityInfoActivity;
import cn.brasazo.customer.ui.ExamInfoActivity;
import cn.brasazo.customer.ui.MessageWebViewActivity;
import cn.brasazo.customer.ui.PDFReaderActivity;
import cn.brasazo.customer.ui.SubjectInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 5: the message web page's bridge opens an exam, a board, a subject or a file by type.
 */
public class MessageWebViewTest extends ExamTestBase {

    @Test
    public void thePagesBridgeOpensWhatEachTypeNames() throws Exception {
        signIn(1);
        MessageWebViewActivity page = Robolectric.buildActivity(MessageWebViewActivity.class).setup().get();
        while (nextStarted() != null) {
            // drop what the screen's start opened
        }

        page.notify(101, "KS", null);
        // started() sets last to null when it is built, so the previous step's match cannot
        // satisfy this wait.
        idleUntil(started(ExamInfoActivity.class));
        assertEquals(101L, last.getLongExtra("examId", 0));

        page.notify(7, "BBS", null);
        idleUntil(started(CommunityInfoActivity.class));
        assertEquals(7L, last.getLongExtra("forumId", 0));

        page.notify(3, "KM", null);
        idleUntil(started(SubjectInfoActivity.class));
        assertEquals(3L, last.getLongExtra("courseTypeId", 0));

        // Here the server seeds a file and returns its URL. That string, not a number, is what the
        // screen must receive.
        String pdf = server.seedFile("sample.pdf");
        page.notify(0, "TZ", pdf);
        idleUntil(started(PDFReaderActivity.class));
        assertEquals(pdf, last.getStringExtra("fileUrl"));
    }

    private Intent last;

    private java.util.concurrent.Callable<Boolean> started(final Class<?> screen) {
        last = null;
        return new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll takes at most one intent off the queue. last keeps the latest non-null
                // one, so a poll that finds the queue empty still judges the earlier intent.
                Intent next = nextStarted();
                if (next != null) {
                    last = next;
                }
                return last != null && last.getComponent() != null
                        && screen.getName().equals(last.getComponent().getClassName());
            }
        };
    }
}
