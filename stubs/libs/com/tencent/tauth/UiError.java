package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's UiError: the error handed to IUiListener.onError. There is no QQ
 * client or QQ server here, so every QQ call of the stand-in ends in one of these.
 */
public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }

    @Override
    public String toString() {
        return "errorCode: " + errorCode + ", errorMsg: " + errorMessage + ", errorDetail: " + errorDetail;
    }
}
