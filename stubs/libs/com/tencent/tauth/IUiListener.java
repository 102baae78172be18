package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's IUiListener (callbacks of sign-in, share and user-info calls).
 * There is no QQ client or QQ server here: the stand-in only ever calls onError.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();

    void onWarning(int code);
}
