// Stand-in for the maker's in-house HTTP library (com.base.http): small replacement over OkHttp, not the library.
package com.base.http.task;

import com.base.http.HttpCallback;
import com.base.http.request.HttpRequest;

/** A request with the callback that gets its result. */
public class HttpTask {
    private final HttpRequest request;
    private final HttpCallback callback;

    public HttpTask(HttpRequest request, HttpCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    public HttpRequest getRequest() {
        return request;
    }

    public HttpCallback getCallback() {
        return callback;
    }
}
