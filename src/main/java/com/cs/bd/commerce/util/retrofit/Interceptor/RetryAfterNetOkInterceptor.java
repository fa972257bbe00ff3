/*
 * Removes the retry key header from each request, sends it, and reports the outcome to
 * RetryAfterNetOkCtrl so failed tasks can be rerun when the network returns.
 */
package com.cs.bd.commerce.util.retrofit.Interceptor;

import android.content.Context;

import com.cs.bd.commerce.util.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryAfterNetOkInterceptor implements Interceptor {

    private static final String TAG = "chttp";

    private Context mContext;

    public RetryAfterNetOkInterceptor(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        LogUtils.i(TAG, "RetryAfterNetOkInterceptor#intercept() enter");
        Request request = chain.request();
        String requestKey = request.header(RetryAfterNetOkCtrl.RETRY_AFTER_NET_OK_KEY);
        Request.Builder builder = request.newBuilder();
        builder.removeHeader(RetryAfterNetOkCtrl.RETRY_AFTER_NET_OK_KEY);
        request = builder.build();

        Response response;
        try {
            response = chain.proceed(request);
        } catch (Throwable throwable) {
            RetryAfterNetOkCtrl.getInstance(mContext).recordResult(requestKey, false);
            throw throwable;
        }

        // A non-null response counts as success whatever its status code, so an HTTP error
        // response is not queued for retry.
        RetryAfterNetOkCtrl.getInstance(mContext).recordResult(requestKey, response != null);
        return response;
    }
}
