package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * Stand-in for the QQ open SDK's UserInfo. There is no QQ server here: getUserInfo answers the
 * listener's onError (on the main thread) with a UiError saying so.
 */
public class UserInfo {

    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(IUiListener listener) {
        Tencent.postNoQQ(listener, "getUserInfo");
    }
}
