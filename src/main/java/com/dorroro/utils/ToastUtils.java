/*
 * Shows short messages through one shared Toast, so rapid calls replace the text instead of
 * queuing new toasts.
 */
package com.dorroro.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Description: Toast工具类
 */

public class ToastUtils {

    private static Toast mToast;
    // 判断Toast是否已经加入了Window
    private static boolean isAttached = false;

	public static void showToast(String msg,Context mContext){
        if (mToast == null) {
            // The first caller's Context stays inside the shared Toast for as long as the class is
            // loaded.
            mToast = Toast.makeText(mContext,msg,Toast.LENGTH_SHORT);
            // a text toast has no view on Android 11+ (targetSdkVersion 30+)
            if (mToast.getView() != null) mToast.getView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    isAttached = true;
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    isAttached = false;
                }
            });
        } else {
            mToast.setText(msg);
        }

        // While the toast is on screen, only its text changes. When there is no view, isAttached
        // stays false and show runs on every call.
        if (!isAttached) {
            mToast.show();
        }
    }
}
