// Stand-in for the maker's in-house HTTP library (com.base.http): small replacement over OkHttp, not the library.
package com.base.http;

import com.base.http.response.HttpResponse;

/** Result of one HttpTask, on OkHttp's thread. */
public interface HttpCallback {
    void onFailure(Exception e);

    void onResponse(HttpResponse response);
}
