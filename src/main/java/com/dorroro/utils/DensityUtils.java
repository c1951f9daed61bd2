/*
 * Converts dp to pixels using the screen density, rounding to the nearest pixel: 10dp at density
 * 1.5 gives 10 * 1.5 + 0.5 = 15.5, which truncates to 15px.
 */
package com.dorroro.utils;

import android.content.Context;

/**
 * 描述：单位换算
 */

public class DensityUtils {

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
