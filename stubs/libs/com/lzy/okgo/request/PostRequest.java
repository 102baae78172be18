// Stand-in for OkGo (com.lzy.okgo, 3.x API): a form POST (or a given body) sent with OkHttp,
// the callback delivered on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest<T> {

    private final String url;
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    private RequestBody requestBody;
    private Object tag;

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    // 无缓存：只有 NO_CACHE 会用到
    public PostRequest<T> cacheKey(String cacheKey) {
        return this;
    }

    public PostRequest<T> cacheMode(CacheMode cacheMode) {
        return this;
    }

    /** isReplace (default true) replaces the key's earlier values, false adds one more; null is not sent. */
    public PostRequest<T> params(String key, String value, boolean... isReplace) {
        if (value == null) {
            return this;
        }
        List<String> values = params.get(key);
        if (values == null || isReplace.length == 0 || isReplace[0]) {
            values = new ArrayList<>();
            params.put(key, values);
        }
        values.add(value);
        return this;
    }

    public PostRequest<T> params(String key, int value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    public PostRequest<T> params(String key, long value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    public PostRequest<T> params(String key, float value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    public PostRequest<T> params(String key, double value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    public PostRequest<T> params(String key, char value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    public PostRequest<T> params(String key, boolean value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    /** Sends this body in place of the form params. */
    public PostRequest<T> upRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    public void execute(final Callback<T> callback) {
        RequestBody body = requestBody;
        if (body == null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> e : params.entrySet()) {
                for (String value : e.getValue()) {
                    form.add(e.getKey(), value);
                }
            }
            body = form.build();
        }
        Request request = new Request.Builder().url(url).tag(tag).post(body).build();
        final Handler main = new Handler(Looper.getMainLooper());
        OkGo.client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(main, callback, new Response<T>(null, e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                Response<T> response;
                try {
                    if (raw.isSuccessful()) {
                        response = new Response<>(callback.convertResponse(raw), null);
                    } else {
                        // Every status outside 200-299 becomes an error here, and its body is
                        // never converted. OkGo 3 turns only 404 and codes from 500 up into errors
                        // and converts the body of other codes, such as 401.
                        response = new Response<>(null, new IOException("HTTP " + raw.code() + " " + url));
                    }
                } catch (Exception e) {
                    response = new Response<>(null, e);
                } finally {
                    raw.close();
                }
                deliver(main, callback, response);
            }
        });
    }

    /**
     * Only onSuccess or onError runs in this stub, whereas OkGo also calls onStart before the
     * request and onFinish after either result.
     */
    private static <T> void deliver(Handler main, final Callback<T> callback, final Response<T> response) {
        main.post(() -> {
            if (response.getException() == null) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
        });
    }
}
