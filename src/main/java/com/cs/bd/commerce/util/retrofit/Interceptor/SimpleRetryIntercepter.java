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

    public int mMaxReatryCount;

    public SimpleRetryIntercepter(int maxReatryCount) {
        mMaxReatryCount = maxReatryCount;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        LogUtils.i("chttp", "RetryAfterNetOkInterceptor#intercept() enter");
        Request request = chain.request();
        Response proceed = chain.proceed(request);
        // The first request is not counted; with max 2 a request can be sent up to 3 times.
        int tryCount = 0;
        // Retries on any non-2xx status without delay; the last response, successful or not, is
        // returned.
        while (!proceed.isSuccessful() && tryCount < mMaxReatryCount) {
            // 释放失败响应占用的连接后再重试
            if (proceed.body() != null) {
                proceed.body().close();
            }
            proceed = chain.proceed(request);
            tryCount++;
        }
        return proceed;
    }
}
