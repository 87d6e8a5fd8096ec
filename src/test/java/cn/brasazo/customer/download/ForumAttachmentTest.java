/*
 * Tests a forum attachment row. The adapter renders one PDF attachment inside a bare activity, and
 * a click on the row's text starts the download. The test polls the started activities until an
 * explicit intent appears, then checks that it opens PDFReaderActivity on a file in the hidden
 * cache folder whose bytes match the served sample, with the attachment's original name passed
 * along.
 */
package cn.brasazo.customer.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.view.View;

import cn.brasazo.customer.adapter.InvitationListFileAdapter;
import cn.brasazo.customer.bean.ForumModel;
import cn.brasazo.customer.ui.PDFReaderActivity;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * A forum post's document attachment: HttpDownManager fetches it into the hidden cache, then the
 * viewer opens the local copy.
 */
public class ForumAttachmentTest extends DownloadTestBase {

    @Test
    public void tappingAPdfAttachmentDownloadsItThenOpensIt() throws Exception {
        // A bare activity hosts the adapter, so whatever it starts can be read from its shadow.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ForumModel.AttachmentsBeanX attachment = new ForumModel.AttachmentsBeanX();
        attachment.setUrl(server.seedFile("sample.pdf"));
        attachment.setOriginalName("病例讨论.pdf");
        List<ForumModel.AttachmentsBeanX> files = new ArrayList<>();
        files.add(attachment);
        InvitationListFileAdapter adapter = new InvitationListFileAdapter(activity, files, R.layout.item_file_layout);
        // A null convertView makes the adapter inflate a new row; the FrameLayout only serves as
        // its parent.
        View row = adapter.getView(0, null, new FrameLayout(activity));

        row.findViewById(R.id.text_view).performClick();
        // A one-element array lets the anonymous Callable hand back its result.
        final Intent[] opened = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                do {
                    opened[0] = shadowOf(activity).getNextStartedActivity();
                } while (opened[0] != null && opened[0].getComponent() == null);
                return opened[0] != null;
            }
        });

        assertEquals(PDFReaderActivity.class.getName(), opened[0].getComponent().getClassName());
        String path = opened[0].getStringExtra("fileUrl");
        assertNotNull(path);
        // The path must be inside the hidden /zhongyi/.cache/ folder and not one of the per-type
        // folders used by course downloads.
        assertTrue(path, path.contains("/zhongyi/.cache/"));
        assertTrue(sameBytes(path, "sample.pdf"));
        assertEquals("病例讨论.pdf", opened[0].getStringExtra("fileName"));
    }
}
