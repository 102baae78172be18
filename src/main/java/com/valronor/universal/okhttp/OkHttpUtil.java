/*
 * Starts one asynchronous GET per call on a shared client and passes OkHttp's two outcomes to the
 * CallBackFile. A network failure goes to onError, and any response, successful or not, goes to
 * onSuccess. onSuccess checks the status, writes the file on OkHttp's thread and posts the result
 * to the main thread. The method returns nothing, so callers cannot cancel the call from here.
 */
package com.valronor.universal.okhttp;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载
 */
public class OkHttpUtil {

    /**
     * A single client for all downloads, so they share one connection pool and one dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Downloads url into the callback's file; progress and the result arrive on the main thread.
     */
    public static void okHttpDownloadFile(String url, CallBackUtil.CallBackFile callBack) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onError(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                callBack.onSuccess(call, response);
            }
        });
    }
}
