/*
 * Downloads an APK from the URL in the path extra on a pool thread. Back on the main thread, it
 * opens the system installer for the file or shows a failure toast. download writes to external
 * storage when it is mounted and writable, otherwise to the app cache, and returns null on any
 * failure, which onStartCommand turns into the toast. Each request stops only its own startId, and
 * only after its result has been handled.
 */
package com.dorroro.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.dorroro.base.MyApplication;
import com.dorroro.manager.tools.StorageUtils;
import com.dorroro.utils.OpenFileUtils;
import com.dorroro.utils.ThreadPoolUtils;
import com.dorroro.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载新版本安装包（extra path为下载地址），下载完成后打开安装界面
 */
public class UpdateService extends Service {
    private Handler mHandler = MyApplication.getMainHandler();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String path = intent == null ? null : intent.getStringExtra("path");
        // Without a URL nothing is started, and the service stops at once.
        if (path == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        ToastUtils.showToast("正在下载新版本...", this);
        ThreadPoolUtils.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                final File apk = download(path);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (apk != null) {
                            install(apk);
                        } else {
                            ToastUtils.showToast("新版本下载失败", UpdateService.this);
                        }
                        stopSelf(startId);
                    }
                });
            }
        });
        return START_NOT_STICKY;
    }

    /**
     * 下载到存储卡的下载目录（不可写时为缓存目录），失败返回null
     */
    private File download(String path) {
        // Makes the same choice as StorageUtils.getAvailableStorage; calling getCachePath also
        // records the cache directory there.
        String dirPath = StorageUtils.isSDCardPresent() && StorageUtils.isSdCardWritable()
                ? StorageUtils.FILE_ROOT : StorageUtils.getCachePath(this);
        File dir = new File(dirPath);
        // The return value is ignored because an existing directory also returns false; a real
        // failure shows up later when FileOutputStream throws.
        dir.mkdirs();
        // The file is named after the URL's last path segment, so a URL ending in v2.apk saves as
        // v2.apk, replacing a same-named file from an earlier download.
        File apk = new File(dir, Uri.parse(path).getLastPathSegment());
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(path).build()).execute();
            // A non-2xx reply counts as a failure, and the response is closed so its connection is
            // released.
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            InputStream is = response.body().byteStream();
            OutputStream os = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.close();
            response.close();
            return apk;
        } catch (Exception e) {
            // Any network or I/O error returns null, and a partly written file may be left in the
            // directory.
            e.printStackTrace();
            return null;
        }
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // GRANT_READ_URI_PERMISSION lets the installer read the file through the Uri from
        // OpenFileUtils.getUri. NEW_TASK is needed when starting an activity from a Service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(OpenFileUtils.getUri(apk), "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
