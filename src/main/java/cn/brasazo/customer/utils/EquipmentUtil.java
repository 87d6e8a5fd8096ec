/*
 * Static helpers for device and app information: package and version data, storage and network
 * state, conversion between dp, sp and pixels, screen and status bar sizes, a device identifier,
 * folder size and cache clean-up, and keyboard control. A few results are kept in static fields
 * and reused by later calls: the device identifier, the display width and height, and the last
 * network check. Most methods take the Context to use on each call, while the singleton only holds
 * the context from its first creation.
 */
package cn.brasazo.customer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取设备信息和版本信息
 */

@SuppressWarnings({"WrongConstant"})
public class EquipmentUtil {

    // Selector values for getSreenSize; any other value makes it return 0.
    public static final int WINDOW_WIDTH = 0x1;
    public static final int WINDOW_HEIGHT = 0x2;
    // Rewritten by getNetWorkInfoType on each check; true when there is no active network.
    public static boolean NO_NETWORK = false;
    private static EquipmentUtil instance;
    private static Context mContext;
    // Device identifier cached by getUniquely; once non-empty it is returned without querying
    // again.
    public static String sUniquelyCode;
    // Filled by getDisplayMetrics; 0 means not measured yet.
    private static int DisplayWidthPixels;
    private static int DisplayheightPixels;

    private EquipmentUtil(Context context) {
        this.mContext = context;
    }

    // Only the first call creates the instance and stores its context; contexts passed later are
    // ignored.
    public synchronized static EquipmentUtil getInstance(Context context) {
        if (instance == null) {
            instance = new EquipmentUtil(context);
            mContext = context;
        }
        return instance;
    }


    /**
     * 获取本机的版本信息
     *
     * @return 本机的版本信息
     */
    public static Map<String, Object> getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Keys are VersionCode, VersionName and PackageName; if the package lookup fails, the map
        // comes back empty and the exception is reported to Bugly.
        Map<String, Object> map = new HashMap<>();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            map.put("VersionCode", versionCode);
            String versionName = packageInfo.versionName;
            map.put("VersionName", versionName);
            String packagename = packageInfo.packageName;
            map.put("PackageName", packagename);
        } catch (PackageManager.NameNotFoundException e) {
            CrashReport.postCatchedException(e);
        }
        return map;
    }

    public static String getpackageName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Returned unchanged as the empty string if the package lookup fails.
        String packagename = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            packagename = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            CrashReport.postCatchedException(e);
        }
        return packagename;
    }


    /**
     * 检测Sdcard是否存在
     *
     * @return 是否存在SDCard
     */
    public static boolean hasSDCard() {
        // Only MEDIA_MOUNTED counts; any other state, including read-only mounting, gives false.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return false;
        }
        return true;
    }

    /**
     * 获取当前活动的网络信息
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which getNetWorkInfoType treats as offline.
        return connectivityManager.getActiveNetworkInfo();
    }


    // Despite the name, only the presence of an active network is stored, not its type.
    public static void getNetWorkInfoType(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        if (networkInfo != null) {
            NO_NETWORK = false;
        } else {
            NO_NETWORK = true;
        }
    }

    public static boolean noNetConnected(Context context) {
        // Refreshes the shared flag first, so the returned value reflects this call's check.
        getNetWorkInfoType(context);
        return NO_NETWORK;
    }

    /**
     * 根据手机的分辨率从 dp的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
        // density 1.5 is 4.5, plus 0.5 gives 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int fontToPx(Context context, float dpValue) {
        // Uses scaledDensity, which follows the user's font size setting, instead of density.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dip2px with the same rounding: 5 px at density 1.5 is 3.33, plus 0.5, cast to
        // 3.
        return (int) (pxValue / scale + 0.5f);
    }




    public static int toPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Scales by half the density: 10 dp at density 3.0 gives 15 plus 0.5, cast to 15 px.
        return (int) (dpValue * scale/2 + 0.5f);
    }

    public static int px2sp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // Converts with fontToPx first, then divides by twice the scaled density: 20 at
        // scaledDensity 2.0 gives 40 / 4 plus 0.5, cast to 10.
        return (int) (fontToPx(context, pxValue) / (scale * 2) + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    /**
     * 获取屏幕尺寸
     *
     * @return 屏幕尺寸
     */
    public static Point getPoint(Context context) {
        // Width and height of the current display metrics, in pixels.
        return new Point(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
    }


    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension; a missing resource leaves the
        // result at 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static String getUniquely(Context context) {
        // Fallback order: telephony device id, then Wi-Fi MAC address, then the eth0 address read
        // from the shell; the first non-empty value is cached.
        if (TextUtils.isEmpty(sUniquelyCode)) {
            TelephonyManager manageer = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            sUniquelyCode = manageer.getDeviceId();
            if (TextUtils.isEmpty(sUniquelyCode)) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                sUniquelyCode = wifiManager.getConnectionInfo().getMacAddress();
            }
            if (TextUtils.isEmpty(sUniquelyCode)) {
                // Last resort; whatever getLocalMacAddress returns is cached, colons removed.
                sUniquelyCode = getUniquelyCodeFromMacAddress(getLocalMacAddress());
            }
        }
        return sUniquelyCode;
    }

    private static String getUniquelyCodeFromMacAddress(String rawMacAddress) {
        // Removes every colon, so "AA:BB:CC" becomes "AABBCC".
        return rawMacAddress.replaceAll(":", "");
    }

    private static String getLocalMacAddress() {
        String Mac = "";
        char[] resBuffer = new char[1024];
        // Returned as is if running the command or cutting the substring throws.
        Mac = "Read Exception";

        try {
            // Runs busybox ifconfig for eth0 and parses its standard output.
            Process p = Runtime.getRuntime().exec("busybox ifconfig eth0");
            InputStreamReader ir = new InputStreamReader(p.getInputStream());
            // A single read of at most 1024 characters, so only the start of the output is
            // searched.
            ir.read(resBuffer);
            String result = new String(resBuffer);
            // Skips the six letters of HWaddr plus one separator, then takes the next 18
            // characters.
            int first = result.indexOf("HWaddr") + 7;
            int second = first + 18;
            Mac = result.substring(first, second);
        } catch (Exception e) {
        }
        return Mac;
    }


    public static int getSreenSize(Activity context, int param) {
        int size = 0;
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        switch (param) {
            case WINDOW_WIDTH:
                size = dm.widthPixels;
                break;
            case WINDOW_HEIGHT:
                size = dm.heightPixels;
                break;
        }
        return size;
    }

    public static int getDisplayWidthPixels(Context context) {
        if (context == null) {
            return -1;
        }
        // Measured once: the first call while the cache is 0 fills both width and height.
        if (DisplayWidthPixels == 0) {
            getDisplayMetrics(context);
        }
        return DisplayWidthPixels;
    }


    public static int getDisplayheightPixels(Context context) {
        if (context == null) {
            return -1;
        }
        if (DisplayheightPixels == 0) {
            getDisplayMetrics(context);
        }
        return DisplayheightPixels;
    }

    private static void getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        DisplayWidthPixels = dm.widthPixels;
        DisplayheightPixels = dm.heightPixels;
    }


    /**
     * 取得文件夹或文件的大小
     */
    public static long getSize(File f, long size) {
        // Null and non-directory arguments both give 0, so a plain file reports 0, not its length.
        if (f == null) {
            return 0;
        }
        if (!f.isDirectory()) {
            return 0;
        }
        File flist[] = f.listFiles();
        for (File file : flist) {
            if (file.isFile()) {
                size += file.length();
            } else if (file.isDirectory()) {
                // A subdirectory adds its own length and then the recursive total of its contents.
                size = size + file.length();
                size = size + getSize(file, 0);
            }
        }
        return size;
    }

    /**
     * 取得文件夹大小
     */
    public static long getDirSize(File f) {
        // Starts the running total at 0.
        return getSize(f, 0);
    }

    /**
     * 判断当前的api版本是否大于或等于指定版本
     */
    public static boolean isMethodsCompat(int VERSION_CODES) {
        int currentVersion = android.os.Build.VERSION.SDK_INT;
        return currentVersion >= VERSION_CODES;
    }

    /**
     * 返回文件大小 带单位
     */
    public static String formatFileSize(long fileSize) {
        String fileSizeString = "";
        DecimalFormat df = new DecimalFormat("#.00");
        // Thresholds are 1024, 1024² and 1024³: 1536 becomes 1.50KB. The #.00 pattern has no
        // required integer digit, so 0 bytes prints as .00B.
        if (fileSize < 1024) {
            fileSizeString = df.format((double) fileSize) + "B";
        } else if (fileSize < 1048576) {
            fileSizeString = df.format((double) fileSize / 1024) + "KB";
        } else if (fileSize < 1073741824) {
            fileSizeString = df.format((double) fileSize / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileSize / 1073741824) + "G";
        }
        return fileSizeString;
    }


    /**
     * 清除某个时间之前的文件夹
     *
     * @return 删除的文件数
     */
    public static int clearCacheFolder(File folder, long timeBefore) {
        int deleteNumber = 0;
        if (folder != null && folder.isDirectory()) {
            try {
                // A child directory is cleared before its own age check, so an old directory is
                // emptied first and can then be deleted.
                for (File child : folder.listFiles()) {
                    if (child.isDirectory()) {
                        deleteNumber += clearCacheFolder(child, timeBefore);
                    }

                    if (child.lastModified() < timeBefore) {
                        // Counts only deletions that succeed, directories included.
                        if (child.delete()) {
                            deleteNumber++;
                        }
                    }
                }
            } catch (Exception e) {
                // An exception ends the walk of this folder; the count reached so far is returned.
                CrashReport.postCatchedException(e);
            }
        }
        return deleteNumber;
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard for the given view.
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for the window the view is attached to, with no flags.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


}
