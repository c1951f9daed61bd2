/*
 * Writes a byte array to a file and reads one back as bytes, with the stream work done by IOUtils.
 * save takes any directory, while get always looks under the external storage root, so get does
 * not find a file saved elsewhere.
 */
package com.dorroro.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 描述：读写SD
 */

public class SDUtils {


	/**
	 * 将传入的byte[]类型保存在SD卡
	 * 
	 * @param filePath
	 *            目录
	 * @param fileName
	 *            文件名
	 * @param target
	 *            将要保存的字节数组
	 * @return true:保存成功,false:保存失败
	 */
	public static boolean save(String filePath, String fileName, byte[] target) {
		boolean saved = false;
		// An empty or null directory skips writing and returns false; a failure to open the file
		// also yields false.
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath, fileName);
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(file);
				saved = IOUtils.byteArray2OS(target, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		return saved;
	}

	/**
	 * 返回文件名为fileName的字节数组形式
	 * 
	 * @param fileName
	 *            文件名
	 * @return 文件的字节数组形式
	 */
	public static byte[] get(String fileName) {
		byte[] target = null;
		String filePath = getRootPath();
		// Returns null when storage is not mounted, the file does not exist, or it cannot be
		// opened.
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath, fileName);
			if (file.exists()) {
				InputStream fis;
				try {
					fis = new FileInputStream(file);
					target = IOUtils.is2ByteArray(fis);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}

		}
		return target;
	}

	/**
	 * 返回根目录
	 * 
	 * @return 根目录
	 */
	public static String getRootPath() {
		String root = null;

		if (isMounted()) {
			root = Environment.getExternalStorageDirectory().toString();
		}
		return root;
	}

	/**
	 * 判断sd卡是否可用
	 * 
	 * @return true:可用,false:不可用
	 */
	private static boolean isMounted() {
		boolean mounted = false;
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so read-only storage is treated as unavailable and
		// getRootPath returns null.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mounted = true;
		}
		return mounted;
	}

}
