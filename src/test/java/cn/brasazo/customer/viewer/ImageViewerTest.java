/*
 * Tests the image viewer by opening it through its static showImage entry with a list of server
 * file URLs and the URL to show first. It then inspects the PhotoView on a given page of the
 * pager. photoAt finds a page by its offset from the current item, and showsImage tells a loaded
 * picture from the default one. idleUntilShown advances the main looper in 20 ms steps until a
 * load lands, and pressOnPopup drives the long-press popup used by the save test.
 */
package cn.brasazo.customer.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.PopupWindow;

import cn.brasazo.customer.ui.ShowImageActivity;
import cn.brasazo.customer.widgets.photoview.MutipleTouchViewPager;
import cn.brasazo.customer.widgets.photoview.PhotoView;

import com.garvodor.ZhongYiTrain.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Native graphics, so that Glide's decoding really fails on a file that isn't an image. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewerTest extends ViewerTestBase {

    private ShowImageActivity open(ArrayList<String> urls, String url) {
        // showImage starts the viewer from the application context; the test takes that intent and
        // builds the activity from it.
        ShowImageActivity.showImage(RuntimeEnvironment.getApplication(), urls, url);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ShowImageActivity.class, started).setup().get();
    }

    /** The PhotoView of the page at the given position. */
    private static PhotoView photoAt(ShowImageActivity activity, int position) {
        MutipleTouchViewPager pager = activity.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // pages sit one pager width apart, the current one at the scroll position
            if (pager.getWidth() > 0
                    && page.getLeft() - pager.getScrollX() == (position - pager.getCurrentItem()) * pager.getWidth()) {
                return page.findViewById(R.id.image);
            }
        }
        return null;
    }

    /** Whether the page shows a loaded image rather than the default picture. */
    private static boolean showsImage(PhotoView photo, Drawable defaultImage) {
        // Drawables loaded from the same resource share a ConstantState, so a page still showing
        // the default compares equal.
        return photo != null && photo.getDrawable() != null
                && photo.getDrawable().getConstantState() != defaultImage.getConstantState();
    }

    private static void idleUntilShown(final ShowImageActivity activity, final int position, final Drawable defaultImage) {
        idleUntil(() -> {
            // Each poll lets 20 ms of posted work, such as the image loader's callbacks, run on
            // the main looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return showsImage(photoAt(activity, position), defaultImage);
        });
    }

    @Test
    public void showsTheGivenImageAndATapClosesIt() throws Exception {
        String first = server.seedFile("sample.jpg");
        // Stores the same bytes under a second address, so the two pages load distinct URLs;
        // opening on the second makes item 1 current.
        String second = server.storeFile(".jpg", server.files.get("sample.jpg"));
        final ShowImageActivity activity = open(new ArrayList<>(Arrays.asList(first, second)), second);
        MutipleTouchViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        Drawable defaultImage = activity.getResources().getDrawable(R.drawable.image_default);

        idleUntilShown(activity, 1, defaultImage);
        Drawable image = photoAt(activity, 1).getDrawable();
        // 64×48 is the size of the seeded picture, which shows the real file was decoded.
        assertEquals(64, image.getIntrinsicWidth());
        assertEquals(48, image.getIntrinsicHeight());

        View photo = photoAt(activity, 1);
        long t = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 50, 50, 0));
        // A single tap is only confirmed once the double-tap timeout passes without a second tap,
        // and that confirmation closes the viewer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLongPressOffersToSaveTheImage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // an address no earlier test loaded: Glide shares its loads of one address across screens
        server.seedFile("sample.jpg");
        String url = server.storeFile(".jpg", server.files.get("sample.jpg"));
        ShowImageActivity activity = open(new ArrayList<>(Arrays.asList(url)), url);
        idleUntilShown(activity, 0, activity.getResources().getDrawable(R.drawable.image_default));

        // the page loads the picture twice and only the second load keeps the bitmap that is
        // saved: until it has arrived a save fails, so the user presses again, as on a phone
        String toast = null;
        // Retries for up to 10 seconds, stopping at the first save toast.
        long end = System.currentTimeMillis() + 10000;
        while (toast == null || (!toast.startsWith("图片已保存至") && System.currentTimeMillis() < end)) {
            toast = pressOnPopup(activity, R.id.delete_image);
            Thread.sleep(100);
        }
        assertTrue(toast, toast.startsWith("图片已保存至"));
        // The text after the prefix is the saved file's path; the file must hold data.
        assertTrue(new File(toast.substring("图片已保存至".length())).length() > 0);

        // the picture stays the page's own: a cancelled popup and a second save leave it usable
        pressOnPopup(activity, R.id.cancle_image);
        toast = pressOnPopup(activity, R.id.delete_image);
        assertTrue(toast, toast.startsWith("图片已保存至"));
    }

    /** Long-presses the page and presses the popup's button; gives the toast a save shows (null for cancel). */
    private static String pressOnPopup(ShowImageActivity activity, int button) {
        // Clears earlier toasts, so the toast found below comes from this press and a cancel
        // returns null.
        ShadowToast.reset();
        View photo = photoAt(activity, 0);
        long t = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // Holding past the long-press timeout, with 100 ms to spare, makes the page open its popup
        // before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 50, 0));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(button).performClick();
        // Only a save shows a toast to wait for; a cancel returns at once.
        if (button == R.id.delete_image) {
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aFileThatIsNotAnImageKeepsTheDefaultPicture() throws Exception {
        String notImage = server.seedFile("sample.pdf");
        String image = server.seedFile("sample.jpg");
        ShowImageActivity activity = open(new ArrayList<>(Arrays.asList(notImage, image)), notImage);
        Drawable defaultImage = activity.getResources().getDrawable(R.drawable.image_default);

        // The image page loading proves the viewer has run its loads; the extra 500 ms then gives
        // the failing decode time to finish.
        idleUntilShown(activity, 1, defaultImage);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(showsImage(photoAt(activity, 0), defaultImage));
        // Page 0 still shows a drawable, and showsImage has just shown it is the default picture.
        assertTrue(photoAt(activity, 0).getDrawable() != null);
    }
}
