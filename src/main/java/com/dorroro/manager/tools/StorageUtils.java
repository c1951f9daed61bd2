/*
 * Reports whether external storage is mounted and writable, names the download directory on it and
 * the one in the app cache, and gives the free space of whichever location applies. getCachePath
 * must have run before getAvailableStorage for the cache case to measure the app cache rather than
 * the data directory. Both checks read the storage state at call time, so results can change
 * between calls.
 */
package com.dorroro.manager.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 存储卡状态和下载目录
 */
public class StorageUtils {

	/** 存储卡上的下载目录 */
	public static final String FILE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "DoMarket" + File.separator;

	/** 应用缓存目录，getCachePath时记下 */
	private static File mCacheDir = Environment.getDataDirectory();

	public static boolean isSDCardPresent() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSdCardWritable() {
		return Environment.getExternalStorageDirectory().canWrite();
	}

	/**
	 * 没有可写的存储卡时使用的应用缓存下载目录
	 */
	public static String getCachePath(Context context) {
		mCacheDir = context.getCacheDir();
		return context.getCacheDir().getAbsolutePath() + File.separator + "DoMarket" + File.separator;
	}

	/**
	 * 下载所在存储的可用字节数
	 */
	public static long getAvailableStorage() {
		File dir = isSDCardPresent() && isSdCardWritable() ? Environment.getExternalStorageDirectory() : mCacheDir;
		return dir.getUsableSpace();
	}
}
