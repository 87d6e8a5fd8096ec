/*
 * Checks phone-number input: null or empty fails, "13812345678" passes, and "12812345678" fails on
 * its second digit.
 */
package cn.brasazo.customer.utils;

import android.text.TextUtils;

/**
 * 输入校验
 */
public class CheckUtils {

    /**
     * 大陆手机号：1 开头，第二位 3-9，共 11 位
     */
    public static boolean isMobileNO(String mobile) {
        return !TextUtils.isEmpty(mobile) && mobile.matches("^1[3-9]\\d{9}$");
    }
}
