// Stand-in for OkGo (com.lzy.okgo, 3.x API): only post requests, sent with OkHttp; no cache.
package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

public class OkGo {

    /** One client for every request. */
    public static final OkHttpClient client = new OkHttpClient();

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }
}
