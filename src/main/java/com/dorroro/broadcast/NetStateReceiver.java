/*
 * Shows a toast whenever a broadcast arrives while the device has no network connection. The
 * intent's action and extras are ignored, so which events trigger it depends only on how the
 * receiver is registered.
 */
package com.dorroro.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorroro.utils.NetworkUtils;
import com.dorroro.utils.ToastUtils;

/**
 * 网络状态变化监听，断网时提示
 */
public class NetStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!NetworkUtils.isNetConnected(context)) {
            ToastUtils.showToast("您的网络不给力，请检查网络设置！", context);
        }
    }
}
