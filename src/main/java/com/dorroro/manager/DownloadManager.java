/*
 * Keeps one process-wide manager that builds download descriptors, runs each as a task on a shared
 * download thread pool, and reports task events to the app as broadcasts carrying the URL and a
 * numeric type. createDownloadInfo must come before executeDownload, because it attaches the
 * listener and save directory that the task relies on. Running tasks live in a static map keyed by
 * URL. Finishing or failing removes a task from the map, and once the map is empty a stop request
 * goes to the download service.
 */
package com.dorroro.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dorroro.manager.service.DownloadService;
import com.dorroro.manager.tools.ConfigUtils;
import com.dorroro.manager.tools.StorageUtils;
import com.dorroro.utils.LogUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.util.HashMap;

/**
 * 下载任务控制
 * 
 */
public class DownloadManager {
	/** 日志前缀 */
	private static final String TAG = "DownloadManager";
	/** 任务管理器 */
	private static DownloadManager instance;
	/** 上下文对象 */
	private static Context mContext;
	/** 任务集合 */
	private static HashMap<String, DownloadTask> mTaskMap = new HashMap<String, DownloadTask>();
	
	/** 执行下载动作的广播 */
	public static final String EXTRA_ACTION = "com.zcst.activities.broadcast.download.file";
	
	/** 未下载 */
	public static final int STATE_UNDOWNLOAD = 0;
	/** 下载中 */
	public static final int STATE_DOWNLOADING = 1;
	/** 暂停下载 */
	public static final int STATE_PAUSEDOWNLOAD = 2;
	/** 排队等候 */
	public static final int STATE_WAITDOWNLOAD = 3;
	/** 下载失败 */
	public static final int STATE_DOWNLOADFAIL = 4;
	/** 下载成功 */
	public static final int STATE_DOWNLOADSUCCESS = 5;
	/** 已下载过,但文件被删除,或改名 */
	public static final int STATE_DOWNLOAD_COUNTIE = 6;

	private DownloadManager() {

	}

	/***
	 * 获取下载的实例
	 * 
	 * @param context
	 * @return
	 */
	public static DownloadManager getInstance(Context context) {
		// The outer check skips locking once the instance exists, and the inner check stops two
		// threads that both saw null from each creating one. Only the first caller's context is
		// stored, and later contexts are ignored.
		if (instance == null) {
			synchronized (android.app.DownloadManager.class) {
				if (instance == null) {
					instance = new DownloadManager();
					mContext = context;
				}
			}
		}
		return instance;
	}

	/***
	 * 生成一个下载信息对象
	 * 
	 * @param downloadUrl
	 * @return
	 */
	public DownloadInfo createDownloadInfo(String downloadUrl) {
		DownloadInfo downloadInfo = new DownloadInfo();
		// Each descriptor gets its own listener, which turns task events into broadcasts on
		// EXTRA_ACTION with a "type" extra: 0 waiting, 2 progress, 3 finished, 4 failed, 5 paused.
		// Every callback ignores a null task.
		DownloadTaskListener taskListener = new DownloadTaskListener() {
			/***
			 * 任务进度更新
			 */
			@Override
			public void updateProcess(DownloadTask task) {
				if (task != null) {
					LogUtils.d("DownloadManager --- updateProcess");
					Intent intent = new Intent(EXTRA_ACTION);
					intent.putExtra("type", 2);
					//增加下载文件的进度
					intent.putExtra("process_progress",task.getDownloadPercent());
					intent.putExtra("url", task.getDownloadInfo().getDownloadUrl());
					mContext.sendBroadcast(intent);
				}
			}

			/***
			 * 任务完成
			 */
			@Override
			public void finishDownload(DownloadTask task) {
				if (task != null) {
					ConfigUtils.clearUrl(mContext,task.getDownloadUrl());
					Intent intent = new Intent(EXTRA_ACTION);
					intent.putExtra("type", 3);
					intent.putExtra("url", task.getDownloadInfo().getDownloadUrl());
					//增加文件下载后路径
					intent.putExtra("save_path",task.getDownloadSavePath());
					// After broadcasting, the entry is removed before autoStopDownloadService
					// runs, so the last task to finish sees an empty map and stops the service.
					mContext.sendBroadcast(intent);
					// 清理完成的任务
					mTaskMap.remove(task.getDownloadUrl());
					// 判断是否停止服务
					autoStopDownloadService();
				}
			}

			/***
			 * 任务出现异常
			 */
			@Override
			public void errorDownload(DownloadTask task, Throwable error) {
				if (task != null) {
					// Failure follows the same path as completion: broadcast, removal from the
					// map, then the service check. The broadcast carries no error detail.
					Log.e(TAG, "download failed :" + error.toString() + "---" + error.getMessage());
					Intent intent = new Intent(EXTRA_ACTION);
					intent.putExtra("type", 4);
					intent.putExtra("url", task.getDownloadInfo().getDownloadUrl());
					mContext.sendBroadcast(intent);
					// 清理完成的任务
					mTaskMap.remove(task.getDownloadUrl());
					// 判断是否停止服务
					autoStopDownloadService();
				}
			}

			/***
			 * 等待下载队列
			 */
			@Override
			public void waitDownload(DownloadTask task) {
				if (task != null) {
					Intent intent = new Intent(EXTRA_ACTION);
					intent.putExtra("type", 0);
					intent.putExtra("url", task.getDownloadInfo().getDownloadUrl());
					mContext.sendBroadcast(intent);
				}
			}

			/***
			 * 暂停下载
			 */
			@Override
			public void pauseDownload(DownloadTask task) {
				// Pausing only broadcasts and leaves the task in the map, so the service is not
				// stopped while paused tasks remain.
				if (task != null) {
					Intent intent = new Intent(EXTRA_ACTION);
					intent.putExtra("type", 5);
					intent.putExtra("url", task.getDownloadInfo().getDownloadUrl());
					mContext.sendBroadcast(intent);
				}
			}
		};

		downloadInfo.setDownloadUrl(downloadUrl);
		downloadInfo.setCurrentState(STATE_UNDOWNLOAD);
		downloadInfo.setListener(taskListener);
		
		//获取文件目录
		File fileDir = new File(generateDirPath());
		// The save directory is created here so the task can later open its temp file inside it.
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		downloadInfo.setSaveDirPath(generateDirPath());
		
		return downloadInfo;
	}

	/***
	 * 执行下载动作
	 * 
	 * @param downLoadInfo
	 */
	public void executeDownload(DownloadInfo downLoadInfo) {
		if (TextUtils.isEmpty(downLoadInfo.getSaveDirPath())) {
			return;
		}
		DownloadTask task = null;
		try {
			// The constructor parses the URL, and a malformed one throws before task is assigned.
			// errorDownload then receives null, so the listener sends no broadcast and the toast
			// is the only report.
			task = new DownloadTask(mContext, downLoadInfo);
			downLoadInfo.setDownloadTask(task);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			downLoadInfo.getListener().errorDownload(task, e);
			Toast.makeText(mContext, "下载任务创建失败!", Toast.LENGTH_SHORT).show();
			return;
		}
		// 更改当前队列状态为等待
		downLoadInfo.setCurrentState(STATE_WAITDOWNLOAD);
		downLoadInfo.getListener().waitDownload(task);
		// 添加到队列
		mTaskMap.put(downLoadInfo.getDownloadUrl(), task);
		ThreadPoolProxyFactory.createDownLoadThreadPoolProxy().execute(task);
	}

	/***
	 * 自动停止服务
	 */
	private void autoStopDownloadService() {
		// Sends type 15 to DownloadService only when no tasks remain in the map.
		if (mTaskMap.size() == 0) {
			// 停止下载服务
			Intent intent = new Intent(mContext, DownloadService.class);
			intent.setAction(DownloadService.SERVICE_ACTION);
			intent.putExtra("type", 15);
			mContext.startService(intent);
		}
	}

	/***
	 * 获取文件保存目录
	 * 
	 * @return
	 */
	public String generateDirPath() {
		String path = null;
		// Falls back to the app cache path when the SD card is absent or not writable, and
		// otherwise uses StorageUtils.FILE_ROOT.
		if (!StorageUtils.isSDCardPresent()) {
			path = StorageUtils.getCachePath(mContext);
		} else if (!StorageUtils.isSdCardWritable()) {
			path = StorageUtils.getCachePath(mContext);
		} else {
			path = StorageUtils.FILE_ROOT;
		}
		return path;
	}

	/***
	 * 判断文件是否已经存在
	 * 
	 * @param fileName
	 * @return 0 文件已存在, 1 临时文件存在, 2 文件不存在
	 */
	public int isFileDownload(String fileName) {
		// A null or empty name throws NullPointerException instead of returning a code.
		if (TextUtils.isEmpty(fileName)) {
			throw new NullPointerException("文件名不能为空");
		}
		String dirPath = generateDirPath();
		File file = new File(dirPath, fileName);
		// For "a.apk" this checks "a.apk" first (0), then "a.apk.download" (1), and otherwise
		// returns 2.
		if (file.exists()) {
			return 0;
		} else {
			String tempFileName = fileName + DownloadTask.TEMP_SUFFIX;
			file = new File(dirPath, tempFileName);
			if (file.exists()) {
				return 1;
			} else {
				return 2;
			}
		}
	}

	/***
	 * 暂停指定下载任务
	 * 
	 * @param downloadUrl
	 */
	public void pauseDownloadTask(String downloadUrl) {
		// Unknown URLs are ignored. Setting the state is all that pausing does: the copy loop in
		// DownloadTask stops at its next check and reports the pause.
		DownloadTask downloadTask = mTaskMap.get(downloadUrl);
		if (downloadTask != null) {
			// 设置下载状态
			downloadTask.getDownloadInfo().setCurrentState(DownloadManager.STATE_PAUSEDOWNLOAD);
		}
	}
}
