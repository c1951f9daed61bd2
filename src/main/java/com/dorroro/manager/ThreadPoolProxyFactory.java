/*
 * Lazily creates one shared pool of three threads and returns that same pool on every later call.
 */
package com.dorroro.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载线程池，同时最多下载3个文件，其余排队
 */
public class ThreadPoolProxyFactory {

	private static ExecutorService mDownLoadThreadPool;

	/**
	 * synchronized so that two first callers cannot each create a pool.
	 */
	public static synchronized ExecutorService createDownLoadThreadPoolProxy() {
		if (mDownLoadThreadPool == null) {
			mDownLoadThreadPool = Executors.newFixedThreadPool(3);
		}
		return mDownLoadThreadPool;
	}
}
