/*
 * Builds image addresses: null or empty gives "", http, file: or slash-rooted values pass
 * unchanged, and "a.png" becomes HttpUrlUtils.HOST + "a.png".
 */
package cn.brasazo.customer.utils;

import android.text.TextUtils;

/**
 * 图片地址：服务器给出的相对路径补上服务器地址，完整地址原样返回。
 */
public class ImageUtils {

    public static String getImgUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.startsWith("http") || url.startsWith("file:") || url.startsWith("/")) {
            return url;
        }
        return HttpUrlUtils.HOST + url;
    }
}
