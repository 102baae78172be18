/*
 * Sets up process-wide libraries when the app starts and keeps a static application context for
 * getContext. onCreate allows the X5 web core to download off Wi-Fi and initialises it, sets the
 * dialog style, sets the ijk player log level, tries to start DownLoadService and adds a logger
 * adapter. startUseService chooses startService or startForegroundService by Android version.
 */
package com.valronor.universal;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.valronor.universal.download.DownLoadService;
import com.kongzue.dialog.util.DialogSettings;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.tencent.smtt.sdk.QbSdk;

public class MyApplication extends Application {

    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getContext returns this application from here on and null before onCreate
        // runs.
        mContext = this;

        //设置允许机器在非wifi环境下载x5内核文件
        QbSdk.setDownloadWithoutWifi(true);
        //x5内核初始化接口
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                Log.e("snow", "========onCoreInitFinished===");
            }

            @Override
            public void onViewInitFinished(boolean b) {
                Log.e("snow", "x5初始化结果====" + b);
            }
        });


        // Dialogs default to the iOS style and cannot be cancelled.
        DialogSettings.init();
        DialogSettings.style = DialogSettings.STYLE.STYLE_IOS;
        DialogSettings.cancelable = false;

        //ijk日志级别
        IjkPlayerManager.setLogLevel(8);

        //更新app 服务
        try {
            startService(new Intent(this, DownLoadService.class));
        } catch (IllegalStateException e) {
            //8.0起进程在后台被拉起时不许启动服务；下载管理器由 DownLoadService.getDownLoadManager 按需创建
        }

        //日志初始化
        Logger.addLogAdapter(new AndroidLogAdapter());
    }

    /**
     * 获取app全局上下文
     *
     * @return
     */
    public static Context getContext() {
        return mContext;
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        stopService(new Intent(this, DownLoadService.class));
    }

    /**
     * 开启服务
     *
     * @param context
     * @param cls
     */
    public static void startUseService(Context context, Class cls) {
        // Below Android 8.0 a plain start is used; from 8.0 on the service is started in the
        // foreground, and the platform then requires it to call startForeground promptly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(new Intent(context, cls));
        } else {
            context.startForegroundService(new Intent(context, cls));
        }
    }
}
