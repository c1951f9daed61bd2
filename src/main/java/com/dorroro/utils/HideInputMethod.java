/*
 * Hides the soft keyboard for the window the given view belongs to, reaching the input method
 * service through the view's own context.
 */
package com.dorroro.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 描述：隐藏软键盘
 */

public class HideInputMethod {

    public static void hide(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
