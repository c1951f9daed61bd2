/*
 * Builds a slash-separated string of the Android release, the manufacturer and the model.
 */
package com.dorroro.utils;

import android.os.Build;

/**
 * 描述：获取设备信息，作为请求的User-Agent
 */

public class GetInstrumentInfo {

    public static String getInstrumentInfo() {
        return "Android/" + Build.VERSION.RELEASE + "/" + Build.MANUFACTURER + "/" + Build.MODEL;
    }
}
