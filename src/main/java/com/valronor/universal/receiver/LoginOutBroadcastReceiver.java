package com.valronor.universal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valronor.universal.ActivityCollector;
import com.valronor.universal.MainActivity;

/**
 * 登录状态变化 ("com.valronor.academic.loginout", sent after login, logout or binding): closes every
 * tracked screen and opens MainActivity afresh, so each screen reads the stored login state again.
 * The stored login is left as the sender wrote it.
 */
public class LoginOutBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ActivityCollector.finishAll();
        Intent main = new Intent(context, MainActivity.class);
        // NEW_TASK is required when starting from a receiver's context. CLEAR_TASK also removes
        // screens that finishAll did not track.
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(main);
    }
}
