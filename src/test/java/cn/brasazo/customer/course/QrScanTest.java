/*
 * Checks that the camera capture screen decodes preview frames and ends with the decoded text. It
 * grants the camera permission, builds the screen and reads its camera from the private mCamera
 * field. Frames are then pushed through the shadow camera's preview callback. A uniform frame must
 * leave the screen open. A frame carrying a QR code made with ZXing is pushed on every poll until
 * the screen finishes, and its result code and "result" extra are then checked.
 */
package cn.brasazo.customer.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;

import cn.brasazo.customer.zxing.CaptureActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 6: the QR scan decodes the camera's preview frames and returns the text as its result.
 */
public class QrScanTest extends CourseTestBase {

    @Test
    public void aFrameWithAQrCodeEndsTheScanWithItsText() throws Exception {
        // The permission is granted before the screen is built, so the screen can open its camera
        // during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // The shadow of this exact camera instance is what delivers frames to the screen's preview
        // callback.
        Camera camera = ReflectionHelpers.getField(scan, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();

        // a frame without a code changes nothing
        byte[] blank = new byte[size.width * size.height * 3 / 2];
        // A uniform brightness has no edges, so no code can be found in it; the buffer size
        // width*height*3/2 is an NV21 frame, e.g. 640x480 gives 460800 bytes.
        Arrays.fill(blank, (byte) 200);
        shadowOf(camera).invokePreviewCallback(blank);
        idleFor(500);
        assertFalse(scan.isFinishing());

        // the camera keeps delivering frames of the code until the scan ends
        final Camera shown = camera;
        // The frame is built once and the same bytes are reused on every poll.
        final byte[] code = frame("SIGN-20261217-0079", size.width, size.height);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A single frame may be dropped or missed while an earlier one is still decoding,
                // so the code is fed again on each poll; the guard stops feeding a screen that is
                // already finishing.
                if (!scan.isFinishing()) {
                    shadowOf(shown).invokePreviewCallback(code);
                }
                return scan.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("SIGN-20261217-0079", shadowOf(scan).getResultIntent().getStringExtra("result"));
    }

    /** An NV21 preview frame showing the QR code: black modules dark, the rest light. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The code takes three quarters of the shorter edge, e.g. 480 gives 360, which leaves a
        // light margin around it.
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        // The value 128 stays in the chroma half (bytes from width*height on) as neutral colour;
        // the loop below rewrites only the luminance plane.
        Arrays.fill(frame, (byte) 128);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // A pixel is dark only inside the centred square and only where the matrix bit is
                // set; everything else is written light (235), so the contrast is strong.
                boolean dark = x >= left && x < left + side && y >= top && y < top + side && matrix.get(x - left, y - top);
                frame[y * width + x] = (byte) (dark ? 20 : 235);
            }
        }
        return frame;
    }
}
