/*
 * Checks that a string is exactly 11 digits, starting with 1 followed by a digit from 3 to 9.
 */
package com.dorroro.utils;

/**
 * 描述：格式校验
 */

public class VerifyUtils {

    /**
     * 11位、以1开头的大陆手机号
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }
}
