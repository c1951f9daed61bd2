/*
 * Reads the installed package's versionName and returns an empty string when the package info
 * cannot be found.
 */
package com.dorroro.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 描述：应用信息工具类
 */

public class AppUtils {

    /**
     * 获取当前版本名
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
