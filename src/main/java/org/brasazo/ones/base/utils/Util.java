/*
 * Static helpers for an Android app: dp, sp and px conversions using the display metrics of the
 * AppContext instance, byte arrays from bitmaps, streams, web pages and file ranges, thumbnail
 * decoding with sampling, scaling and centre cropping, circular masking of bitmaps, and display
 * strings for timestamps, dates and times. Most methods stand alone and report caught exceptions
 * through CrashReport instead of throwing. getHtmlByteArray passes its stream to
 * inputStreamToByte. The only shared mutable state is lastClickTime, which isFastDoubleClick reads
 * and writes.
 */
package org.brasazo.ones.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import cn.brasazo.customer.app.AppContext;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import junit.framework.Assert;

public class Util {
    /**
     * Pixel budget for extractThumbNail: the sample size grows until the pixel count divided by it
     * fits under this product of 1920 and 1440.
     */
    private static final int MAX_DECODE_PICTURE_SIZE = 1920 * 1440;
    private final static boolean isDebug = true;

    /**
     * Density comes from the AppContext instance, not from ctx. Adding 0.5 before truncating
     * rounds non-negative results to the nearest integer, so 3 dp at density 1.5 gives 4.5 + 0.5 =
     * 5 px.
     */
    public static int dip2px(Context ctx, float dpVale) {
        final float scale = AppContext.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dpVale * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context ctx, float pxValue) {
        // Same rounding as dip2px, but dividing: 5 px at density 1.5 gives 3.33 + 0.5, which
        // truncates to 3 dp.
        final float scale = AppContext.getInstance().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px
     */
    public static int sp2px(Context ctx, float spValue) {
        // scaledDensity includes the user's font size setting, so the result follows font scaling
        // as well as screen density.
        final float fontScale = AppContext.getInstance().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Bitmap => byte[]
     *
     * @param bmp
     * @param needRecycle
     * @return
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect. The bytes are already in
        // the stream, so recycling the bitmap afterwards does not affect the result.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            // A failing close is only reported, and the bytes already copied are still returned.
            output.close();
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }

        return result;
    }

    /**
     * 获取html byte
     *
     * @param htmlUrl
     * @return
     */
    public static byte[] getHtmlByteArray(final String htmlUrl) {
        URL url;
        InputStream inStream = null;

        try {
            url = new URL(htmlUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Only a 200 response yields a stream. Any other code, or an exception, leaves
            // inStream null; inputStreamToByte then fails on its first read, reports it and
            // returns null.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // 从流中读取响应信息
                inStream = connection.getInputStream();


            }
        } catch (MalformedURLException e) {
            CrashReport.postCatchedException(e);
        } catch (IOException e) {
            CrashReport.postCatchedException(e);
        }

        return inputStreamToByte(inStream);
    }

    /**
     * InputStream => byte[]
     *
     * @param is
     * @return
     */
    public static byte[] inputStreamToByte(InputStream is) {
        try {
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int ch;
            // Reads one byte per call until read returns -1. Any exception, including one from a
            // null stream, is reported and yields null rather than a partial array.
            while ((ch = is.read()) != -1) {
                bytestream.write(ch);
            }
            byte imgdata[] = bytestream.toByteArray();
            bytestream.close();
            return imgdata;
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            return null;
        }

    }

    /**
     * 从文件中读取数据
     *
     * @param filePath      文件的路径
     * @param startPosition 读取文件的起始位置
     * @param readSize      要读取的长度 如果为-1 表示读取到文件结束
     * @return
     */
    public static byte[] readFromFile(final String filePath, final int startPosition, int readSize) {
        if (filePath == null) {
            return null;
        }

        File f = new File(filePath);
        if (!f.exists()) {
            return null;
        }

        // -1 means read the whole file, so it only passes the range check below when startPosition
        // is 0. For example, a 100-byte file with start 40 gives 40 + 100 > 100, so the method
        // returns null.
        if (readSize == -1) {
            readSize = (int) f.length();
        }

        // Each invalid request returns null before the file is opened: a negative start, a
        // non-positive size, or a range that ends past the file length.
        if (startPosition < 0) {
            return null;
        }
        if (readSize <= 0) {
            return null;
        }
        if (startPosition + readSize > (int) f.length()) {
            return null;
        }

        RandomAccessFile rf = null;
        byte[] data = null;
        try {
            rf = new RandomAccessFile(filePath, "r");
            // readFully fills exactly readSize bytes from startPosition, and the checks above keep
            // that range inside the file.
            data = new byte[readSize];
            rf.seek(startPosition);
            rf.readFully(data);
            rf.close();
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }

        return data;
    }

    /**
     * 根据限制的宽高计算压缩比 压缩图片大小
     *
     * @param srcPath
     * @param desHeight
     * @param desWidth
     * @param doProportion 是否裁剪为限制的宽高 为true时取比例较小的压缩
     * @return
     */
    public static Bitmap extractThumbNail(String srcPath, final int desHeight, final int desWidth, final boolean doProportion) {
        // Requires a non-empty path and a positive target size; the assertion throws otherwise.
        Assert.assertTrue(srcPath != null && !srcPath.equals("") && desHeight > 0 && desWidth > 0);

        BitmapFactory.Options options = new BitmapFactory.Options();
        int be = 1;
        try {
            // This first decode reads only the image bounds into outWidth and outHeight, without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            Bitmap bm = BitmapFactory.decodeFile(srcPath, options);
            if (bm != null) {
                bm.recycle();
            }
            // These are source-to-target ratios per axis. With doProportion the smaller ratio is
            // used, so the image covers the target and is cropped later. Without it the larger
            // ratio is used, so the whole image fits inside the target.
            double beHeight = options.outHeight * 1.0 / desHeight;
            double beWidth = options.outWidth * 1.0 / desWidth;
            if (doProportion) {
                be = (int) (beHeight > beWidth ? beWidth : beHeight);
            } else {
                be = (int) (beHeight < beWidth ? beWidth : beHeight);
            }
            options.inSampleSize = be;
            if (options.inSampleSize <= 1) {
                options.inSampleSize = 1;
            }
            // Raises the sample size one step at a time while the pixel count divided by it
            // exceeds MAX_DECODE_PICTURE_SIZE.
            while (options.outHeight * options.outWidth / options.inSampleSize > MAX_DECODE_PICTURE_SIZE) {
                options.inSampleSize++;
            }

            int newHeight;
            int newWidth;

            // Example: a 2000 by 1000 source with a 100 by 100 target gives beWidth 20 and
            // beHeight 10. With doProportion the sample size is 10, and because beHeight is not
            // the larger ratio, the height becomes 100 and the width 100 * 2000 / 1000 = 200.
            if (doProportion) {
                if (beHeight > beWidth) {
                    newWidth = desWidth;
                    newHeight = (int) (desWidth * 1.0 * options.outHeight / options.outWidth);
                } else {
                    newHeight = desHeight;
                    newWidth = (int) (desHeight * 1.0 * options.outWidth / options.outHeight);
                }
            } else {
                if (beHeight < beWidth) {
                    newWidth = desWidth;
                    newHeight = (int) (desWidth * 1.0 * options.outHeight / options.outWidth);
                } else {
                    newHeight = desHeight;
                    newWidth = (int) (desHeight * 1.0 * options.outWidth / options.outHeight);
                }
            }

            options.inJustDecodeBounds = false;
            bm = BitmapFactory.decodeFile(srcPath, options);
            if (bm == null) {
                return null;
            }
            // The target size keeps the source aspect ratio and is computed from the bounds, not
            // from the sampled bitmap. The sampled bitmap is recycled once the scaled copy exists.
            Bitmap bitmap = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
            if (bitmap != null) {
                bm.recycle();
                bm = bitmap;
            }

            if (doProportion) {
                // Cuts out the centre. For the 200 by 100 scaled example the offsets are (200 -
                // 100) >> 1 = 50 and 0, leaving a 100 by 100 bitmap.
                bitmap = Bitmap.createBitmap(bm, (bm.getWidth() - desWidth) >> 1, (bm.getHeight() - desHeight) >> 1, desWidth, desHeight);
                if (bitmap == null) {
                    return bm;
                }
                bm.recycle();
                bm = bitmap;
            }

            return bm;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * 图片处理为圆形
     *
     * @param bitmap
     * @return
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        // Draws into a new ARGB_8888 bitmap of the same size, so the area outside the shape stays
        // transparent and the source bitmap is left unchanged.
        Bitmap output = Bitmap.createBitmap(
                bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        // The corner radius is half the width, so a square source comes out as a circle.
        final float roundPx = bitmap.getWidth() / 2;

        paint.setAntiAlias(true); // 设置画笔无锯齿
        canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas

        // 画一个RoundRect
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // 只保留与圆角矩形重叠的部分
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // 将源图片绘制到这个圆角矩形上
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * 生成带时间戳的标识
     *
     * @param prefix
     * @return
     */
    public static String buildTransaction(final String prefix) {
        // The result is the prefix followed by the current milliseconds; a null prefix yields the
        // milliseconds alone. Two calls in the same millisecond with the same prefix therefore
        // return equal strings.
        return prefix == null ? String.valueOf(System.currentTimeMillis()) : prefix + System.currentTimeMillis();
    }

    /**
     * 标准格式时间
     *
     * @param lastModified
     * @return
     */
    public static String getStandardDate(long lastModified) {

        StringBuffer sb = new StringBuffer();
        long time = System.currentTimeMillis();

        // lastModified is in seconds and is converted to milliseconds; l is the time elapsed since
        // then.
        Long l = time - lastModified * 1000;

        // Elapsed time is rounded up to whole days. Over two days shows the date and over one day
        // shows yesterday; shorter spans are rounded up to hours, then minutes, and one is
        // subtracted for display. For 90 minutes, days round to 1 and hours to ceil(1.5) = 2,
        // giving 1小时前. Under one minute, or a time in the future, shows 刚刚.
        int ct = (int) Math.ceil(l / 86400000.0);
        if (ct > 2) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String d = format.format(new Date(lastModified * 1000));
            sb.append(d);
        } else if (ct > 1) {
            sb.append("昨天");
        } else {
            ct = (int) Math.ceil(l / 3600000.0);
            if (ct > 1) {
                sb.append(ct - 1).append("小时前");
            } else {
                ct = (int) Math.ceil(l / 60000.0);
                if (ct > 1) {
                    sb.append(ct - 1).append("分钟前");
                } else {
                    sb.append("刚刚");
                }
            }
        }

        return sb.toString();
    }

    /**
     * Time of the last click let through, shared by every caller of isFastDoubleClick.
     */
    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A click within one second of the last accepted click returns true and leaves
        // lastClickTime unchanged. Taps every 500 ms therefore alternate between accepted and
        // rejected.
        if (timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Joins year, month and day with hyphens and zero-pads month and day below 10, so month 3 and
     * day 5 become 03 and 05. The year is not padded.
     */
    public static String getDate(int year, int month, int day) {
        StringBuffer sb = new StringBuffer();
        sb.append(year).append("-");
        if (month > 9) {
            sb.append("");
        } else {
            sb.append("0");
        }
        sb.append(month).append("-");
        if (day > 9) {
            sb.append("");
        } else {
            sb.append("0");
        }
        sb.append(day);
        return sb.toString();
    }

    /**
     * Formats hour and minute with the same padding, so hour 9 and minute 5 give 09:05.
     */
    public static String getTime(int hour, int mins) {
        StringBuffer sb = new StringBuffer();
        if (hour > 9) {
            sb.append("");
        } else {
            sb.append("0");
        }
        sb.append(hour).append(":");
        if (mins > 9) {
            sb.append("");
        } else {
            sb.append("0");
        }
        sb.append(mins);
        return sb.toString();

    }

    /**
     * Unlike sp2px, this takes the scale as an argument instead of reading it from the display.
     */
    public static int px2sp(float pxValue, float fontScale) {
        return (int) (pxValue/fontScale+0.5f);
    }
}
