/*
 * Drives the PPT screen through an ActivityController on a local file, for one valid deck and one
 * unparseable file. It waits until the presentation view holds a slide, then tells slides apart by
 * the text shape whose text ends in " title". The click and swipe helpers send input and then
 * drain the main looper, so each assertion sees the page change. The controller field keeps the
 * lifecycle driver, so a test can pause, stop and restart the same activity after open.
 */
package cn.brasazo.customer.ppt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import cn.brasazo.customer.ui.PowerPointActivity;
import cn.brasazo.customer.viewer.ViewerTestBase;
import cn.brasazo.customer.widgets.DetectTouchGestureLayout;

import com.garvodor.ZhongYiTrain.R;
import com.lanrobex.office.powerpoint.model.shapes.Shape;
import com.lanrobex.office.powerpoint.model.shapes.TextShape;
import com.lanrobex.office.powerpoint.view.PersentationView;
import com.lanrobex.office.powerpoint.view.SlideView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The PPT screen on the seed deck: the first slide, paging with the arrows and the swipe layout, the
 * toasts at both ends, the study time on leaving, and a file that is no .ppt.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PowerPointActivityTest extends ViewerTestBase {

    /**
     * Set by open(); the lifecycle calls in the tests need open() to have run first.
     */
    private ActivityController<PowerPointActivity> controller;

    /**
     * The extras carry the attachment id used in the study record, plus the file's path and name.
     */
    private PowerPointActivity open(File file, long attachmentId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PowerPointActivity.class)
                .putExtra("ATTACTMENT_ID", attachmentId)
                .putExtra("fileUrl", file.getPath())
                .putExtra("fileName", file.getName());
        controller = Robolectric.buildActivity(PowerPointActivity.class, intent).setup();
        return controller.get();
    }

    /** The title of the slide the screen shows, or null. */
    private static String shownTitle(PowerPointActivity activity) {
        // Returns null while no slide view exists, which is what idleUntil polls on. It returns ""
        // when a slide has no title text, so "no slide" and "untitled slide" stay distinct.
        PersentationView content = activity.findViewById(R.id.content);
        SlideView slide = content.getContentView();
        if (slide == null) {
            return null;
        }
        for (Shape shape : slide.getShapes().getChildren()) {
            // Shapes that are not TextShape count as empty text and never match.
            String text = shape instanceof TextShape ? ((TextShape) shape).getTextBody().getText().toString() : "";
            if (text.endsWith(" title")) {
                return text;
            }
        }
        return "";
    }

    private static void click(PowerPointActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void swipe(PowerPointActivity activity, float fromX, float toX) {
        DetectTouchGestureLayout layout = activity.findViewById(R.id.detect);
        long t = SystemClock.uptimeMillis();
        float y = layout.getHeight() / 2f;
        // A down, a midway move and an up over 40 ms. With fromX greater than toX the finger moves
        // left and the deck advances; swipe(250, 50) goes from slide 2 to 3, and swipe(50, 250)
        // goes back.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagesThroughTheDeckAndRecordsTheStudyTime() throws Exception {
        login();
        final PowerPointActivity activity = open(localFile("sample.ppt", "第三章.ppt"), 31L);
        idleUntil(() -> shownTitle(activity) != null);
        assertEquals("Slide 1 title", shownTitle(activity));

        // On the first slide the left arrow only toasts and leaves the slide unchanged.
        click(activity, R.id.left_arrow);
        assertEquals("第一页", ShadowToast.getTextOfLatestToast());
        assertEquals("Slide 1 title", shownTitle(activity));

        click(activity, R.id.right_arrow);
        assertEquals("Slide 2 title", shownTitle(activity));
        swipe(activity, 250, 50); // right to left: the next slide
        assertEquals("Slide 3 title", shownTitle(activity));
        click(activity, R.id.right_arrow);
        assertEquals("最后一页", ShadowToast.getTextOfLatestToast());
        assertEquals("Slide 3 title", shownTitle(activity));
        swipe(activity, 50, 250);
        assertEquals("Slide 2 title", shownTitle(activity));

        // Counts the records first, so nextStudyRecord finds the one that leaving the screen adds.
        int before = server.studyRecords.size();
        controller.pause().stop();
        assertEquals(31L, nextStudyRecord(before).getLongValue("courseAttachmentId"));
    }

    @Test
    public void theViewDrawsTheSlideAndShowsItAgainAfterReturning() throws Exception {
        login();
        final PowerPointActivity activity = open(localFile("sample.ppt", "第四章.ppt"), 32L);
        idleUntil(() -> shownTitle(activity) != null);
        // A full leave-and-return cycle; the same slide must be shown again afterwards.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Slide 1 title", shownTitle(activity));

        PersentationView content = activity.findViewById(R.id.content);
        int w = content.getWidth();
        int h = content.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        // the seed ellipse's centre lies at 500,255 pt on the 720×540 pt slide
        float scale = Math.min(w / 720f, h / 540f);
        float x = (w - 720 * scale) / 2 + 500 * scale;
        float y = (h - 540 * scale) / 2 + 255 * scale;
        // The pixel at the ellipse's centre must carry its fill colour, which proves the slide was
        // really drawn.
        assertEquals(0xFF3366CC, bitmap.getPixel((int) x, (int) y));
    }

    @Test
    public void aFileThatIsNoPptShowsNoSlide() throws Exception {
        // A .ppt name with plain text inside, so only parsing can reject it.
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "讲义.ppt");
        FileOutputStream out = new FileOutputStream(text);
        out.write("not a presentation".getBytes("UTF-8"));
        out.close();
        PowerPointActivity activity = open(text, 33L);
        // Advances the looper, sleeps in real time so work off the main looper can end, then idles
        // again to run anything it posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        click(activity, R.id.right_arrow);
        assertNull(shownTitle(activity));
        // The screen shows no slide and stays open rather than closing.
        assertFalse(activity.isFinishing());
    }
}
