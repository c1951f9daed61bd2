package com.dorroro.manager;

/***
 * 任务处理的状态监听
 * 
 */
public interface DownloadTaskListener {

	/***
	 * 更新进度
	 * 
	 * @param task
	 */
	void updateProcess(DownloadTask task);

	/***
	 * 完成下载
	 * 
	 * @param task
	 */
	void finishDownload(DownloadTask task);

	/***
	 * 下载出错
	 * 
	 * @param task
	 * @param error
	 */
	void errorDownload(DownloadTask task, Throwable error);

	/***
	 * 等待下载
	 * 
	 * @param task
	 */
	void waitDownload(DownloadTask task);

	/***
	 * 暂停下载
	 * 
	 * @param task
	 */
	void pauseDownload(DownloadTask task);

}
