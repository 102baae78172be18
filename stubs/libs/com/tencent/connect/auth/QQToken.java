package com.tencent.connect.auth;

/**
 * Stand-in for the QQ open SDK's QQToken: keeps the app id, open id and access token it is given.
 * There is no QQ server here, so the token is never checked or refreshed.
 */
public class QQToken {

    private final String mAppId;
    private String mOpenId;
    private String mAccessToken;
    private String mExpires;

    public QQToken(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getExpires() {
        return mExpires;
    }

    public void setAccessToken(String accessToken, String expires) {
        mAccessToken = accessToken;
        mExpires = expires;
    }
}
