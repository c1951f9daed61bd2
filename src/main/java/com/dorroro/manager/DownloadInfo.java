/*
 * Bundles what one download needs: the source URL, the directory to save into, the listener to
 * report to, the task that runs it and its current state, which is the one value shared between
 * threads.
 */
package com.dorroro.manager;

/**
 * 下载信息：地址、状态、监听、保存目录和下载任务
 */
public class DownloadInfo {

	private String downloadUrl;
	/** 下载线程在循环中读取，其他线程修改 */
	private volatile int currentState;
	private DownloadTaskListener listener;
	private String saveDirPath;
	private DownloadTask downloadTask;

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public int getCurrentState() {
		return currentState;
	}

	/**
	 * A plain write with no check of the old value; when two threads change the state at once, the
	 * later write stays. Setting the state does not by itself stop anything or notify the
	 * listener.
	 */
	public void setCurrentState(int currentState) {
		this.currentState = currentState;
	}

	public DownloadTaskListener getListener() {
		return listener;
	}

	public void setListener(DownloadTaskListener listener) {
		this.listener = listener;
	}

	public String getSaveDirPath() {
		return saveDirPath;
	}

	public void setSaveDirPath(String saveDirPath) {
		this.saveDirPath = saveDirPath;
	}

	public void setDownloadTask(DownloadTask downloadTask) {
		this.downloadTask = downloadTask;
	}
}
