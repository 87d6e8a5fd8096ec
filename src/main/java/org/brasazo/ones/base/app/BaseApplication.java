/*
 * Keeps the app context and a device identifier in static fields and exposes the response bean
 * registry. onCreate runs init, which records the context, fills the identifier and then sets
 * beanManager. getImei and setImei use the stored context, so they depend on init having run
 * first. The identifier is the phone's device id when READ_PHONE_STATE is granted, else a random
 * UUID string followed by a number. Exceptions while reading it are reported to Bugly and leave
 * the field as it was.
 */
package org.brasazo.ones.base.app;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.Random;
import java.util.UUID;

import org.brasazo.ones.base.dataBean.BeanManager;

public class BaseApplication extends MultiDexApplication {

    private static Context mContext;
    //设备IMEI 码
    private static String imei;

    // 响应数据的 bean 类注册表
    public static BeanManager beanManager;

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init(getApplicationContext());
    }

    public void init(Context context) {
        BaseApplication.mContext = context;
        try {
            //运行时权限适配，无权限时生成随机标识
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // A random value is made only once; an identifier already held is kept.
                if (imei == null) {
                    Random generator = new Random();
                    // nextInt(89999) yields 0 to 89998, so the suffix runs from 10000 to 99998 and
                    // always has five digits; with the 36-character UUID text the fallback is 41
                    // characters.
                    int random = generator.nextInt(89999) + 10000;
                    imei = UUID.randomUUID().toString() + random;
                }
            } else {
                final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }

        BaseApplication.beanManager = BeanManager.getInstance();
    }

    public static String getImei() {
        //全局唯一吗IMEI码
        try {
            // Only an empty or null identifier triggers a lookup; otherwise the cached value is
            // returned as is.
            if (TextUtils.isEmpty(imei)) {
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    if (imei == null) {
                        Random generator = new Random();
                        int random = generator.nextInt(89999) + 10000;
                        imei = UUID.randomUUID().toString() + random;
                    }
                    return imei;
                }
                final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }

        return imei;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public static void setImei() {
        //全局唯一吗IMEI码
        try {
            // Unlike getImei, a granted permission always re-reads the device id, replacing any
            // cached value, including a random one.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                if (imei == null) {
                    Random generator = new Random();
                    int random = generator.nextInt(89999) + 10000;
                    imei = UUID.randomUUID().toString() + random;
                }
                return;
            }
            final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

}
