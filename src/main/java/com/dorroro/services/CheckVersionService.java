/*
 * Checks, on a pool thread, whether the server offers a newer version, and reports the outcome on
 * the main thread. onStartCommand reads the isNotify extra, fetches the version info
 * synchronously, compares the server's versionCode with the installed version name segment by
 * segment, then posts onVersionChecked to the main handler. A newer version always triggers the
 * broadcast. Only an isNotify request also opens the upgrade screen or shows the up-to-date toast.
 * Each request stops itself by its own startId once the check is over, whatever the result.
 */
package com.dorroro.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.dorroro.activities.UpgradeNotifyActivity;
import com.dorroro.base.BaseProtocal;
import com.dorroro.base.MyApplication;
import com.dorroro.protocal.GeneralProtocol;
import com.dorroro.utils.AppUtils;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.ThreadPoolUtils;
import com.dorroro.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 检测新版本：服务端版本比当前版本新时发出新版本广播，
 * isNotify为true（用户手动检测）时弹出升级提示窗口
 */
public class CheckVersionService extends Service {

    private static final String TAG = "CheckVersionService";
    private Handler mHandler = MyApplication.getMainHandler();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent is treated as a background check that shows no dialog and no toast.
        final boolean isNotify = intent != null && intent.getBooleanExtra("isNotify", false);
        ThreadPoolUtils.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    GeneralProtocol protocol = new GeneralProtocol(CheckVersionService.this,
                            "https://www.shop.example/api/version/getVersionInfo");
                    String json = protocol.executeSyncNetwork(null, BaseProtocal.POST);
                    JSONObject object = new JSONObject(json);
                    // Any code other than "0" ends the check silently; nothing is posted except
                    // the stop.
                    if ("0".equals(object.getString("code"))) {
                        final JSONObject item = object.getJSONObject("item");
                        // The server's versionCode is compared with the installed versionName, so
                        // both must use the same dotted form. If getVersion fails it returns "",
                        // which counts as 0, so any server version above zero looks newer.
                        final boolean isNew = isNewer(item.getString("versionCode"), AppUtils.getVersion(CheckVersionService.this));
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onVersionChecked(isNotify, isNew, item);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Network, JSON and number-parse failures all land here and are only logged,
                    // so the user sees nothing even when isNotify is set.
                    LogUtils.d(TAG, "检测版本失败：" + e.getMessage());
                }
                // Posted after the try on every path, so the service stops even after a failure.
                // Because it is posted after onVersionChecked, it runs after the result is handled
                // on the main queue.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopSelf(startId);
                    }
                });
            }
        });
        // If the process is killed during a check, the check is not redelivered or restarted.
        return START_NOT_STICKY;
    }

    private void onVersionChecked(boolean isNotify, boolean isNew, JSONObject item) {
        if (isNew) {
            sendBroadcast(new Intent("com.dorroro.find.new.version"));
            if (isNotify) {
                Intent intent = new Intent(this, UpgradeNotifyActivity.class);
                // Required because the activity is started from a Service context rather than an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("publishDate", item.optString("publishDate"));
                intent.putExtra("versionCode", item.optString("versionCode"));
                intent.putExtra("remark", item.optString("remark"));
                intent.putExtra("url", item.optString("url"));
                startActivity(intent);
            }
        } else if (isNotify) {
            ToastUtils.showToast("当前已是最新版本", this);
        }
    }

    /**
     * 按点分的数字逐段比较，如 1.10 比 1.9 新
     */
    private boolean isNewer(String server, String current) {
        String[] s = server.split("\\.");
        String[] c = current.split("\\.");
        // Runs over the longer of the two arrays and counts a missing segment as 0, so "1.2" and
        // "1.2.0" compare equal and the result is false.
        for (int i = 0; i < Math.max(s.length, c.length); i++) {
            int sv = i < s.length ? toInt(s[i]) : 0;
            int cv = i < c.length ? toInt(c[i]) : 0;
            if (sv != cv) {
                return sv > cv;
            }
        }
        return false;
    }

    private int toInt(String part) {
        // Strips every non-digit, so "3-beta" reads as 3 and "rc" as 0. A segment with more digits
        // than an int holds makes parseInt throw, and the caller's catch logs it.
        String digits = part.replaceAll("\\D", "");
        return digits.length() == 0 ? 0 : Integer.parseInt(digits);
    }
}
