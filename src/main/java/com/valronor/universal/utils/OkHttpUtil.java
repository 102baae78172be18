/*
 * Shared asynchronous GET and JSON POST helper. Both request kinds go through enqueue, which reads
 * the whole body into memory on OkHttp's thread, closes the network body and hands the caller a
 * copy of the response backed by those bytes. success and failed are both posted to the main
 * thread, so they can update views. The HTTP status is not checked, so a 404 or 500 still arrives
 * in success, and callers must check response.code() or isSuccessful() themselves.
 */
package com.valronor.universal.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 异步网络请求. The body is read on OkHttp's thread and both callbacks run on the main thread, so
 * they may show dialogs and still call response.body().string().
 */
public class OkHttpUtil {

    /**
     * The charset in this media type makes RequestBody.create encode the JSON string as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static OkHttpUtil instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * synchronized, so concurrent first calls still create only one instance and one OkHttpClient.
     */
    public static synchronized OkHttpUtil getInstance() {
        if (instance == null) {
            instance = new OkHttpUtil();
        }
        return instance;
    }

    public void getDataAsyn(String url, NetCall netCall) {
        enqueue(new Request.Builder().url(url).build(), netCall);
    }

    public void postJsonAsyn(String url, String json, NetCall netCall) {
        enqueue(new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build(), netCall);
    }

    private void enqueue(Request request, NetCall netCall) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> netCall.failed(call, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                Response buffered;
                // The body is read fully and closed here, and the rebuilt response carries an
                // in-memory copy. success can therefore call body().string() on the main thread
                // without network I/O. The price is that the whole body sits in memory.
                try (ResponseBody body = response.body()) {
                    buffered = response.newBuilder()
                            .body(ResponseBody.create(body.contentType(), body.bytes()))
                            .build();
                } catch (IOException e) {
                    // A failure while reading the body is reported the same way as a network
                    // failure, through a posted failed call, and success is not called.
                    onFailure(call, e);
                    return;
                }
                handler.post(() -> {
                    try {
                        netCall.success(call, buffered);
                    } catch (IOException e) {
                        // An IOException thrown by success is only printed. It is not passed to
                        // failed.
                        e.printStackTrace();
                    }
                });
            }
        });
    }

    /**
     * Caller-side callback. For each request exactly one of the two methods runs, on the main
     * thread.
     */
    public interface NetCall {
        void success(Call call, Response response) throws IOException;

        void failed(Call call, IOException e);
    }
}
