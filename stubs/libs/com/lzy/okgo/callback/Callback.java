// Stand-in for OkGo (com.lzy.okgo, 3.x API): the result callback of a request.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public interface Callback<T> {

    /** Reads the body on OkHttp's thread. */
    T convertResponse(okhttp3.Response response) throws Exception;

    /** Main thread, HTTP 2xx. */
    void onSuccess(Response<T> response);

    /** Main thread, I/O failure or HTTP status outside 2xx. */
    void onError(Response<T> response);
}
