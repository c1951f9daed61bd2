/*
 * A process-wide, lazily created singleton that wraps one cached thread pool. getInstance is
 * synchronized, so concurrent first calls still create only one pool.
 */
package com.dorroro.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 描述：全局线程池
 */

public class ThreadPoolUtils {

    private static ThreadPoolUtils instance;
    private ExecutorService mService;

    private ThreadPoolUtils() {
        // A cached pool starts threads as needed and reuses idle ones, so submitted tasks do not
        // wait behind each other.
        mService = Executors.newCachedThreadPool();
    }

    public static synchronized ThreadPoolUtils getInstance() {
        if (instance == null) {
            instance = new ThreadPoolUtils();
        }
        return instance;
    }

    public ExecutorService getService() {
        return mService;
    }

    public void addTask(Runnable task) {
        mService.execute(task);
    }
}
