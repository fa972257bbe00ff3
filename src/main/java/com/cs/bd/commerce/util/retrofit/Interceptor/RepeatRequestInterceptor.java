/*
 * Strips the repeat request key header before sending, and once any response arrives tells
 * RepeatRequestCtrl to save the trigger time for that key.
 */
package com.cs.bd.commerce.util.retrofit.Interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RepeatRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String requestKey = request.header(RepeatRequestCtrl.REPEAT_REQUEST_KEY);
        Request.Builder builder = request.newBuilder();
        builder.removeHeader(RepeatRequestCtrl.REPEAT_REQUEST_KEY);

        request = builder.build();
        Response response = chain.proceed(request);
        // A response with any status code counts; if proceed throws, nothing is recorded and the
        // exception propagates.
        if (response != null) {
            // 请求得到响应后记录触发时间
            RepeatRequestCtrl.getInstance().recordSuccess(requestKey);
        }
        return response;
    }
}
