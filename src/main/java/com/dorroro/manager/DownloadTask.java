/*
 * Downloads one URL on a pool thread into a temp file next to the target, resumes from an existing
 * temp file with an HTTP Range request, and renames the temp file to the final name when the
 * download is complete. run drives download, which checks Wi-Fi, learns the total size, checks
 * free space and hands the streams to copy. Each failure is a distinct exception that run maps to
 * a state and a listener call. copy reads its loop condition from the shared DownloadInfo state,
 * so setting that state to paused from another thread stops the transfer.
 */
package com.dorroro.manager;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.dorroro.manager.exception.DownloadFailException;
import com.dorroro.manager.exception.FileExistException;
import com.dorroro.manager.exception.NoMemoryException;
import com.dorroro.manager.exception.PauseDownloadException;
import com.dorroro.manager.tools.StorageUtils;
import com.dorroro.utils.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载任务
 * 
 */

public class DownloadTask implements Runnable {
	/** 日志前缀 */
	private static final String TAG = "DownloadTask";
	/** 下载任务动作 */
	public static final String EXTRA_ACTION = "com.zcst.activities.broadcast.download.file";
	/** 临时文件后缀 */
	public static final String TEMP_SUFFIX = ".download";
	/** 下载任务上下文 */
	private Context mContext;
	/** 文件出错超时 */
	private static final long TIME_OUT = 30000L;
	/** 远程文件地址 */
	private URL mURL;
	/** 任务监听 */
	private DownloadTaskListener mTaskListener;
	/** http 请求对象 */
	private OkHttpClient mClient;
	/** 请求链接 */
	private Request mRequest;
	/** 相应内容 */
	private Response mResponse;
	/** 下载内容保存的文件 */
	private File mSavefile;
	/** 下载内容保存的临时文件 */
	private File mTempFile;
	/** 任务启动时间 */
	private long mPreviousTime;
	/** 任务总的执行时长 */
	private long mTotalTime;
	/** 已下载的大小 */
	private long mDownloadSize;
	/** 缓冲区大小 */
	private static final int BUFFER_SIZE = 0x2000;
	/** 随机文件写入流 */
	private RandomAccessFile mRandomOutStream;
	/** 下载链接 */
	private String mDownloadUrl;
	/** 当前下载网速 */
	private long mNetworkSpeed;
	/** 上次的文件大小 */
	private long mPreviousFileSize;
	/** 文件总大小 */
	private long mTotalSize;
	/** 文件下载的百分比 */
	private int mDownloadPercent;
	/** 当前的任务对象 */
	private DownloadInfo mDownloadInfo;

	/**
	 * 创建一个下载任务
	 *
	 * @param context   上下文对应
	 * @param info      下载信息
	 */
	public DownloadTask(Context context, DownloadInfo info) throws MalformedURLException {
		// The file name is the last segment of the URL path. For .../files/a.apk the target is
		// a.apk and the temp file is a.apk.download, both in the save directory.
		mContext = context;
		mDownloadUrl = info.getDownloadUrl();
		mURL = new URL(mDownloadUrl);
		mTaskListener = info.getListener();
		//获取文件名字
		String fileName = new File(mURL.getFile()).getName();
		String saveDirPath = info.getSaveDirPath();
		mSavefile = new File(saveDirPath, fileName);
		mTempFile = new File(saveDirPath, fileName + TEMP_SUFFIX);
		mDownloadInfo = info;
	}

	/***
	 * 返回下载的文件总大小
	 *
	 * @return  Long
	 */
	public long getTotalSize() {
		return mTotalSize;
	}

	/***
	 * 获取下载URL
	 *
	 * @return String
	 */
	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	/***
	 * 获取上次下载的文件大小
	 *
	 * @return  Long
	 */
	public long getPreviousFileSize() {
		return mPreviousFileSize;
	}

	/***
	 * 获取下载任务信息对象
	 *
	 * @return DownloadInfo
	 */
	public DownloadInfo getDownloadInfo () {
		return mDownloadInfo;
	}

	/***
	 * 获取文件网络下载的速度
	 *
	 * @return
	 */
	public long getNetworkSpeed() {
		return mNetworkSpeed;
	}

	/***
	 * 获取已下载的文件大小
	 *
	 * @return
	 */
	public long getDownloadSize() {
		return mDownloadSize;
	}

	/***
	 * 获取文件下载的百分比
	 *
	 * @return
	 */
	public int getDownloadPercent() {
		return mDownloadPercent;
	}

	/***
	 * 获取文件保存路径
	 *
	 * @return
	 */
	public String getDownloadSavePath() {
		return mSavefile.getAbsolutePath();
	}

	/***
	 * 获取文件临时保存路径
	 *
	 * @return
	 */
	public String getDownloadTempSavePath() {
		return mTempFile.getAbsolutePath();
	}

	/**
	 * 执行下载动作
	 */
	@Override
	public void run() {
		mPreviousTime = System.currentTimeMillis();
		mDownloadInfo.setCurrentState(DownloadManager.STATE_DOWNLOADING);

		// -1 表示下载未完成
		long finish = -1;
		try {
			// Each exception from download maps to a state and one listener call. A file that is
			// already complete counts as success.
			finish = download();
		} catch (NetworkErrorException e) {
			// 下载失败,网络连接失败
			mDownloadInfo.setCurrentState(DownloadManager.STATE_DOWNLOADFAIL);
			mTaskListener.errorDownload(this, e);
			return;
		} catch (FileExistException e) {
			// 下载成功,文件已经存在
			mDownloadInfo.setCurrentState(DownloadManager.STATE_DOWNLOADSUCCESS);
			mTaskListener.finishDownload(this);
			return;
		} catch (NoMemoryException e) {
			e.printStackTrace();
			// 下载失败,SD卡空间不足
			mDownloadInfo.setCurrentState(DownloadManager.STATE_DOWNLOADFAIL);
			mTaskListener.errorDownload(this, e);
			return;
		} catch (IOException e) {
			e.printStackTrace();
			// 下载失败,IO异常
			mDownloadInfo.setCurrentState(DownloadManager.STATE_DOWNLOADFAIL);
			mTaskListener.errorDownload(this, e);
			return;
		} catch (PauseDownloadException e) {
			// Pause and size-mismatch do not return, but finish is still -1, so the rename below
			// is skipped.
			e.printStackTrace();
			// 暂停下载
			mDownloadInfo.setCurrentState(DownloadManager.STATE_PAUSEDOWNLOAD);
			mTaskListener.pauseDownload(this);
		} catch (DownloadFailException e) {
			e.printStackTrace();
			// 下载失败,文件大小不一致
			mDownloadInfo.setCurrentState(DownloadManager.STATE_DOWNLOADFAIL);
			mTaskListener.errorDownload(this, e);
		}

		// Only a normal return from download gets here with finish not equal to -1, even after
		// copying 0 bytes. In that case the temp file becomes the final file.
		if (finish != -1) {
			// 下载完成
			mTempFile.renameTo(mSavefile);
			mTaskListener.finishDownload(this);
		}
	}

	/**
	 * 执行任务下载操作
	 *
	 * @throws NetworkErrorException   网络链接失败
	 * @throws FileExistException      文件已经存在
	 * @throws IOException             文件IO条件失败
	 * @throws NoMemoryException       SD卡空间不足
	 * @throws PauseDownloadException  下载暂停
	 * @throws DownloadFailException   下载失败
	 * @return long
	 */
	private long download() throws NetworkErrorException, FileExistException, IOException, NoMemoryException,
			PauseDownloadException, DownloadFailException {
		// 判断网路状态
		if (!NetworkUtils.isWifiConnected(mContext)) {
			// Requires Wi-Fi, not just any network, both here and during the copy.
			throw new NetworkErrorException("当前wifi不可用");
		}

		mClient = new OkHttpClient();
		mRequest = new Request.Builder().url(mDownloadUrl).build();
		// This first full request only learns the total size before the code decides whether to
		// resume.
		mResponse = mClient.newCall(mRequest).execute();
		if (!mResponse.isSuccessful()) {
			throw new IOException("HTTP " + mResponse.code());
		}
		// contentLength is -1 when the server sends no length, and the final size check then does
		// not apply.
		mTotalSize = mResponse.body().contentLength();

		// 判断文件是否存在
		if (mSavefile.exists() && mSavefile.length() == mTotalSize) {
			// 表示文件已经存在,无需下载
			throw new FileExistException("文件已存在，无需下载！");
		}

		// 判断临时文件是否存在
		if (mTempFile.exists()) {
			// With a partial temp file, a second request asks only for the bytes from its current
			// length onward. Its response replaces the first one, while mTotalSize keeps the full
			// length from the first request.
			mPreviousFileSize = mTempFile.length();
			mClient = new OkHttpClient();
			mRequest = new Request.Builder().url(mDownloadUrl).addHeader("Range", "bytes=" + mTempFile.length() + "-").build();
			mResponse = mClient.newCall(mRequest).execute();
		}

		// 判断SD卡空间
		long storage = StorageUtils.getAvailableStorage();
		// Only the bytes still missing must fit: a total of 1000 with a 400-byte temp file needs
		// 600 free.
		if ((mTotalSize - mTempFile.length()) > storage) {
			throw new NoMemoryException("SD卡存储空间不足");
		}
		mRandomOutStream = new RandomAccessFile(mTempFile, "rw");
		InputStream inputStream = mResponse.body().byteStream();
		long bytesCopied = copy(mRandomOutStream, inputStream);
		// The completed length must match: 400 previous plus 600 copied equals a total of 1000. A
		// mismatch fails the download.
		if ((mPreviousFileSize + bytesCopied) != mTotalSize && mTotalSize > 0) {
			throw new DownloadFailException("download failed : bytesCopied:" + bytesCopied + "!=" + "totalSize:" + mTotalSize);
		}

		return bytesCopied;
	}

	/**
	 * 复制数据到指定的流
	 *
	 * @param output  文件输出流
	 * @param input   文件输入流
	 * @return long
	 * @throws IOException             文件IO流异常
	 * @throws NetworkErrorException   网络错误
	 * @throws PauseDownloadException  下载暂停
	 */
	private long copy(RandomAccessFile output, InputStream input) throws IOException, NetworkErrorException,
			PauseDownloadException {
		// Returns -1 for a missing stream, which run treats as not finished.
		if (output == null || input == null) {
			return -1;
		}
		// 创建一个buffer数组
		byte[] buffer = new byte[BUFFER_SIZE];
		long count  = 0L;
		long errorBlockTimePreviousTime = -1;
		BufferedInputStream bis = new BufferedInputStream(input, BUFFER_SIZE);

		try {
			// Seeking to the end appends after the bytes already in the temp file, which matches
			// the Range offset.
			output.seek(output.length());
			// Runs only while the shared state stays downloading, so pauseDownloadTask stops the
			// loop between reads.
			while (mDownloadInfo.getCurrentState() == DownloadManager.STATE_DOWNLOADING) {
				int len = input.read(buffer, 0, BUFFER_SIZE);
				if (len == -1) {
					// 传输完毕
					break;
				} else {
					output.write(buffer, 0, len);
					count += len;
					mTotalTime = System.currentTimeMillis() - mPreviousTime;
					mDownloadSize	= count;
					// The percent includes earlier partial bytes: 400 previous plus 100 new out of
					// 1000 gives 50. Speed is the cumulative average in bytes per millisecond with
					// integer division, so 500 bytes after 1000 ms reads as 0.
					mDownloadPercent = (int) (((mDownloadSize + mPreviousFileSize) * 100) / mTotalSize);					mNetworkSpeed = mDownloadSize / mTotalTime;
					mTaskListener.updateProcess(DownloadTask.this);
					// 下载当中 检查网络是否正常
					if (!NetworkUtils.isWifiConnected(mContext)) {
						// 停止当前任务网络连接失败
						throw new NetworkErrorException("网络连接失败");
					}
					// 网速检查
					if (mNetworkSpeed == 0) {
						// 开始计时
						if (errorBlockTimePreviousTime > 0) {
							// Zero speed has lasted since the first zero reading. Beyond TIME_OUT,
							// which is 30 seconds, the download fails as a timeout.
							long now = System.currentTimeMillis();
							if (now - errorBlockTimePreviousTime > TIME_OUT) {
								// 连接超时
								throw new NetworkErrorException("连接超时");
							}
						} else {
							errorBlockTimePreviousTime = System.currentTimeMillis();
						}
						continue;
					} else {
						// Any nonzero speed resets the stall timer.
						errorBlockTimePreviousTime = -1;
					}
				}
			}
			// A paused exit becomes an exception so run can tell it apart from a finished copy.
			// Any other state change returns the count so far.
			if (mDownloadInfo.getCurrentState() == DownloadManager.STATE_PAUSEDOWNLOAD) {
				throw new PauseDownloadException("pause current download task !!!");
			}
		}finally {
			// Closing in finally releases the streams on every exit, including exceptions thrown
			// inside the loop.
			bis.close();
			output.close();
			input.close();
		}
		return count;
	}
}
