/*
 * Thin wrappers over android.util.Log. The one-argument forms use the fixed tag, and
 * String.valueOf turns a null message into the text null.
 */
package com.dorroro.utils;

import android.util.Log;

/**
 * 描述：日志工具类
 */

public class LogUtils {

    private static final String TAG = "dorroro";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
