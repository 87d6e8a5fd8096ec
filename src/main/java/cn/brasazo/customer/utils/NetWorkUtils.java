/*
 * Answers connectivity questions from the NetworkInfo returned by EquipmentUtil.getNetworkInfo,
 * and counts a null result as not connected.
 */
package cn.brasazo.customer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetWorkUtils {

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = EquipmentUtil.getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = EquipmentUtil.getNetworkInfo(context);
        // A connected network of any type other than TYPE_WIFI, such as mobile data, returns
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
