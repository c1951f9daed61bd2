/*
 * Small string helpers: a blank check that treats whitespace as empty, and masking of phone
 * numbers.
 */
package com.dorroro.utils;

/**
 * 描述：字符串工具类
 */

public class StringUtils {

    /**
     * null或只有空白时为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 隐藏手机号中间四位，如 138****5678
     */
    public static String translatPhoneNum(String phone) {
        if (isEmpty(phone) || phone.length() < 11) {
            return isEmpty(phone) ? "" : phone;
        }
        // Keeps the first three and the last four characters, so 13812345678 becomes 138****5678;
        // in a longer string every middle character becomes the four stars.
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }
}
