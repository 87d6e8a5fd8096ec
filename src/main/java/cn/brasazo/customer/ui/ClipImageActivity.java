/*
 * Crops the image from the intent data to a centred square. The image is decoded in onCreate; if
 * that fails, the screen returns RESULT_CANCELED at once. The finish button in the action bar
 * crops the square and scales it down to at most OUT_SIZE. It then writes a JPEG into the cache
 * directory and returns the file's Uri as the result data.
 */
package cn.brasazo.customer.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garvodor.ZhongYiTrain.R;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.brasazo.ones.base.activity.ActionBarActivity;
import org.brasazo.ones.base.utils.ToastUtils;

/**
 * 头像裁剪：intent 的 data 为原图（file:// 或 content://），点"完成"取中间的正方形，
 * 缩到不超过 OUT_SIZE，存为 JPEG，返回 RESULT_OK 和该文件的 file:// Uri；返回键为 RESULT_CANCELED。
 */
public class ClipImageActivity extends ActionBarActivity {

    /**
     * Largest side in pixels of the saved square; smaller crops are not enlarged.
     */
    private static final int OUT_SIZE = 640;

    private ImageView mClipImage;
    /**
     * The full-size decoded image; cropping reads from it when the finish button is pressed.
     */
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_clip_image);
        setActionBarTitle("裁剪头像");
        setActionBarRightBtnText(R.string.finish_text);
        mClipImage = findViewById(R.id.iv_clip_image);
        mBitmap = decode(getIntent().getData());
        // A null Uri or an undecodable image ends the screen before the layout is shown.
        if (mBitmap == null) {
            ToastUtils.showToastShort("图片读取失败");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mClipImage.setImageBitmap(mBitmap);
    }

    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            // decodeStream returns null for data it cannot decode, and this method passes that
            // null on.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
                CrashReport.postCatchedException(e);
            }
        }
    }

    @Override
    public void onRightBtnClick(View v) {
        super.onRightBtnClick(v);
        // The crop side is the shorter dimension. For a 1200x800 image, side is 800 and the square
        // starts at x = 200, y = 0.
        int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - side) / 2,
                (mBitmap.getHeight() - side) / 2, side, side);
        // Only shrinks: an 800-pixel square becomes 640, while a 500-pixel one stays 500.
        if (side > OUT_SIZE) {
            square = Bitmap.createScaledBitmap(square, OUT_SIZE, OUT_SIZE, true);
        }
        // External cache can be unavailable and return null, so the internal cache is used then.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        // A timestamp in the name keeps each crop in its own file.
        File out = new File(dir, "clip_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            square.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            ToastUtils.showToastShort("图片保存失败");
            // On a save failure the screen stays open with no result set, so the user can try
            // again.
            return;
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (Exception e) {
                CrashReport.postCatchedException(e);
            }
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        finish();
    }
}
