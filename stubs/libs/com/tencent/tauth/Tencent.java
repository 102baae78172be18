package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

/**
 * Stand-in for the QQ open SDK's Tencent (QQ sign-in and share). There is no QQ client or QQ server
 * here: login, shareToQQ and shareToQzone answer the listener's onError (on the main thread) with a
 * UiError saying so; setOpenId/setAccessToken keep what they are given in the QQToken; the
 * result-data methods have no QQ result to handle and return false.
 */
public class Tencent {

    static final int ERROR_NO_QQ = -6;
    static final String NO_QQ = "QQ is not available here";

    private final QQToken mToken;

    private Tencent(String appId) {
        mToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        // Each call makes a new instance with its own QQToken; the QQ SDK keeps one cached
        // instance per app id.
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        postNoQQ(listener, "login");
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        postNoQQ(listener, "shareToQQ");
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        postNoQQ(listener, "shareToQzone");
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public void setAccessToken(String token, String expires) {
        mToken.setAccessToken(token, expires);
    }

    public QQToken getQQToken() {
        return mToken;
    }

    /** Answers the listener's onError on the main thread: there is no QQ client or server here. */
    public static void postNoQQ(final IUiListener listener, final String call) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_NO_QQ, NO_QQ, call + ": no QQ client or QQ server"));
            }
        });
    }
}
