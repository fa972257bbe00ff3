/*
 * Strips the Accept-Encoding header from each outgoing request and passes the rebuilt request on
 * down the chain; the response comes back untouched.
 */
package com.cs.bd.commerce.util.retrofit.Interceptor;

import com.cs.bd.commerce.util.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * <br>用途：移除请求的Accept-Encoding头
 */
public class GunzipResponseInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        LogUtils.i("chttp", "GunzipResponseInterceptor#intercept() enter");
        Request request = chain.request();
        // Requests are immutable, so a modified copy is built; removing the header does nothing if
        // it was never present.
        request = request.newBuilder()
                .removeHeader("Accept-Encoding")
                .build();
        return chain.proceed(request);
    }
}
