/*
 * Base activity that ties each subclass into app-wide services. For its whole lifetime it is
 * registered with ActivityCollector and the network-state receiver. While in the foreground it
 * listens for the logout broadcast and for network-state observer callbacks. When the network
 * drops, it pauses the shared GSYVideoManager player and shows a dialog that leads to the wireless
 * settings; when a connection returns, it closes that dialog and restarts playback. Subclasses
 * that override these lifecycle methods must call super so each registration stays paired with its
 * removal.
 */
package com.valronor.universal;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.valronor.universal.model.NetworkType;
import com.valronor.universal.receiver.LoginOutBroadcastReceiver;
import com.valronor.universal.receiver.NetStateChangeObserver;
import com.valronor.universal.receiver.NetStateChangeReceiver;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

/**
 * Activity基类
 */
public class BaseCompatActivity extends AppCompatActivity implements NetStateChangeObserver {

    /**
     * Holds the latest disconnect dialog so onNetConnected can close it; it stays null until the
     * first disconnect.
     */
    MessageDialog messageDialog;

    /**
     * A new receiver is created on each resume and unregistered in the matching onPause, so the
     * field refers to the one registered now.
     */
    protected LoginOutBroadcastReceiver localReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetStateChangeReceiver.registerReceiver(this);//注册BroadcastReceiver对象，监听手机网络状态
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        /** 每个Activity中都会有网络判断的方法*/
        IntentFilter filter = new IntentFilter();
        // Senders must use this exact action string; BindMobileActivity broadcasts it.
        filter.addAction("com.valronor.academic.loginout");//退出登录
        //注册广播监听器
        localReceiver = new LoginOutBroadcastReceiver();
        registerReceiver(localReceiver,filter);
        // Network callbacks are wanted only while the activity is visible, so this registration is
        // paired with onResume and onPause, not with create and destroy.
        NetStateChangeReceiver.registerObserver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NetStateChangeReceiver.unRegisterObserver(this);
        unregisterReceiver(localReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetStateChangeReceiver.unRegisterReceiver(this);
        ActivityCollector.removeActivity(this);
    }


    @Override
    public void onNetDisconnected() {
        GSYVideoManager.instance().pause();
        // Each disconnect builds a new dialog and overwrites the field, so onNetConnected can only
        // close the latest one.
        messageDialog = MessageDialog.show(BaseCompatActivity.this, "网络状态提示", "没有可以使用的网络，请先设置网络！")
                .setOkButton("设置", new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        return true;
                    }
                });
        // Not cancelable, so the dialog closes only through its button or through onNetConnected.
        messageDialog.setCancelable(false);
    }

    @Override
    public void onNetConnected(NetworkType networkType) {
        if (messageDialog != null){
            messageDialog.doDismiss();
        }
        // start() runs on every reconnect, whether or not a video was paused by onNetDisconnected.
        GSYVideoManager.instance().start();
    }
}
