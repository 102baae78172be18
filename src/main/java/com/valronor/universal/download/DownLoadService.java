/*
 * Service whose static field holds the shared DownLoadManager. getDownLoadManager creates it
 * lazily, and onCreate creates it if it is still absent, so whichever runs first builds the
 * instance that both then share.
 */
package com.valronor.universal.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valronor.universal.MyApplication;

/**
 * 下载服务: holds the app's one DownLoadManager.
 */
public class DownLoadService extends Service {

    private static DownLoadManager downLoadManager;

    public static DownLoadManager getDownLoadManager() {
        if (downLoadManager == null) {
            downLoadManager = new DownLoadManager(MyApplication.getContext());
        }
        return downLoadManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (downLoadManager == null) {
            downLoadManager = new DownLoadManager(getApplicationContext());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; they reach the manager through the static
        // getter.
        return null;
    }
}
