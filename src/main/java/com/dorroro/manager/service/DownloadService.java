/*
 * Runs the download manager as a started, unbound service. onCreate obtains the DownloadManager,
 * and each start intent with the matching action carries an int "type" command plus, for downloads
 * and pauses, a "url" extra. Type 10 creates and runs a download, 14 pauses the task for that url,
 * and 15 stops the service. Any other type, a missing type (read as -1) or an intent with another
 * action does nothing.
 */
package com.dorroro.manager.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dorroro.manager.DownloadManager;
import com.dorroro.utils.LogUtils;

/**
 * <p>
 * Title: DownloadService.java
 * </p>
 * <p>
 * Description: 下载服务
 * </p>
 * 
 */
public class DownloadService extends Service {

    private static final String TAG = "DownloadService";
    
    public static final String SERVICE_ACTION = "com.zcst.download.services.DownloadServices";

    private DownloadManager          mInstance;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so commands arrive only through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any onStartCommand, so mInstance is set before the switch uses it.
        mInstance = DownloadManager.getInstance(this);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may redeliver a null intent when it restarts the service; the null check
        // makes that a no-op.
        if (intent != null && SERVICE_ACTION.equals(intent.getAction())) {

            int type = intent.getIntExtra("type", -1);
            String  url;
            switch (type) {

                // start download
                case 10:
                    url = intent.getStringExtra("url");
                    // An empty or absent url is skipped, so no download info is created for it.
                    if(!TextUtils.isEmpty(url))
                    mInstance.executeDownload(mInstance.createDownloadInfo(url));
                    break;
                // stop the service
                case 15:
                    LogUtils.d(TAG, "关闭服务");
                    stopSelf();
                    break;
                // pause download
                case 14:
                    url = intent.getStringExtra("url");
                    if(!TextUtils.isEmpty(url))
                    mInstance.pauseDownloadTask(url);
                    break;
                default:break;
            
            }
        }
        // Returns the base class's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

}
