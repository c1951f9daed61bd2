// Stand-in for the Tencent XG push SDK: keeps the push registration on the device and reports it.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.UUID;

public class XGPushManager {

    static final String EXTRA_CLICKED = "tpush_clicked";
    private static final String PREFS = "tpush";
    private static final SparseArray<XGCustomPushNotificationBuilder> builders = new SparseArray<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void registerPush(Context context, String account, final XGIOperateCallback callback) {
        // The token is a random id made on first use and kept in preferences; no server is
        // contacted, so registration always succeeds, unlike XG, which can report onFail.
        final String token = token(context);
        prefs(context).edit().putString("account", account).apply();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token, 0);
            }
        });
    }

    public static void unregisterPush(Context context) {
        unregisterPush(context, null);
    }

    public static void unregisterPush(Context context, final XGIOperateCallback callback) {
        final String token = token(context);
        prefs(context).edit().remove("account").apply();
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(token, 0);
                }
            });
        }
    }

    public static void setPushNotificationBuilder(Context context, int builderId,
                                                  XGCustomPushNotificationBuilder builder) {
        // Stored but never read in this stub, so no notification is ever built from it.
        builders.put(builderId, builder);
    }

    /** The click that opened this activity from a push notification, reported once; null otherwise. */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null || !intent.hasExtra(EXTRA_CLICKED)) {
            return null;
        }
        String title = intent.getStringExtra(EXTRA_CLICKED);
        intent.removeExtra(EXTRA_CLICKED);
        return new XGPushClickedResult(title, activity.getClass().getName());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String token(Context context) {
        SharedPreferences prefs = prefs(context);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
