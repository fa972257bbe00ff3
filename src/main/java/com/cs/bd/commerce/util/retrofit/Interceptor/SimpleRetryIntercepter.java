/*
 * Resends a request while its response is unsuccessful, up to a set number of extra attempts, and
 * returns the last response.
 */
package com.cs.bd.commerce.util.retrofit.Interceptor;

import com.cs.bd.commerce.util.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 只需要定义重复的次数，在请求失败的过程中再次请求
 */
public class SimpleRetryIntercepter implements Interceptor {

    public int mMaxRetryCount;

    public SimpleRetryIntercepter(int maxRetryCount) {
        mMaxRetryCount = maxRetryCount;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        LogUtils.i("chttp", "RetryAfterNetOkInterceptor#intercept() enter");
        Request request = chain.request();
        Response response = chain.proceed(request);
        int tryCount = 0;
        // A status outside 200-299 triggers a resend. With mMaxRetryCount 2 and three error
        // responses, the request is sent three times and the third error is returned. A value of
        // zero or less sends it once, and exceptions from proceed are not retried.
        while (!response.isSuccessful() && tryCount < mMaxRetryCount) {
            // 释放失败响应占用的连接后再重试
            if (response.body() != null) {
                response.body().close();
            }
            response = chain.proceed(request);
            tryCount++;
        }
        return response;
    }
}
