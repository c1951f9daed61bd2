/*
 * Keeps the application context and a main-thread Handler in static fields filled in onCreate, so
 * code that has no Context of its own can reach them. Both getters return null until onCreate has
 * run.
 */
package com.dorroro.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MyApplication extends Application {

    private static Context mContext;
    private static Handler mMainThreadHandler;

    /**
     * How the app was entered: "desk" from the launcher, "notify" from a push message.
     */
    public static String type = "";
    /**
     * "in" while MainActivity is alive, "out" after it is gone.
     */
    public static String state = "";

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        // Bound to the main looper, so anything posted through getMainHandler runs on the UI
        // thread, whichever thread posts it.
        mMainThreadHandler = new Handler(Looper.getMainLooper());
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Handler of the main thread. It cannot be named getMainThreadHandler: the android-all jar the
     * app compiles against has a hidden instance method of that name in ContextWrapper, and a
     * static method may not hide it.
     */
    public static Handler getMainHandler() {
        return mMainThreadHandler;
    }
}
