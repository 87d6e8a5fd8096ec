/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as hex. There are 32-character and
 * 16-character forms, each in upper or lower case. The 16-character forms are characters 8 through
 * 23 of the 32-character digest.
 */
package org.brasazo.ones.base.utils;

import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5 {

    public MD5() {
    }

    public static String MD5Lower16(String string) {
        // substring(8, 24) keeps 16 characters, the middle half of the 32-character hex digest.
        return MD5(string).toLowerCase().substring(8, 24);
    }

    public static String MD5Lower32(String string) {
        return MD5(string).toLowerCase();
    }

    public static String MD5Upper16(String string) {
        return MD5(string).toUpperCase().substring(8, 24);
    }

    public static String MD5Upper32(String string) {
        return MD5(string).toUpperCase();
    }

    /*
    * 计算MD5，返回32位十六进制字符串
    */
    private static String MD5(String string) {
        MessageDigest md5 = null;
        try {
            // Null and empty input are both hashed as "", so they give the same digest.
            if (TextUtils.isEmpty(string))
                string = "";
            md5 = MessageDigest.getInstance("MD5");
            md5.update(string.getBytes("utf-8"));
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
        // BigInteger(1, …) treats the digest as positive, and %032x pads with leading zeros so a
        // digest starting with zero bytes still yields 32 characters.
        return String.format("%032x", new BigInteger(1, md5.digest()));
    }

    public static String encrypt(String domID) {
        return "";
    }

}
