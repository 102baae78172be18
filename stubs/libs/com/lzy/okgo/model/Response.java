// Stand-in for OkGo (com.lzy.okgo, 3.x API): the result given to a callback.
package com.lzy.okgo.model;

public class Response<T> {

    T body;
    Throwable exception;

    public Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    /** The converted body; null on error. */
    public T body() {
        return body;
    }

    /** Why the request failed; null on success. */
    public Throwable getException() {
        return exception;
    }
}
