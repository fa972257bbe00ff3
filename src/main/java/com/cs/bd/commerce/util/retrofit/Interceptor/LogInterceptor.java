/*
 * Logs request and response details for requests that opt in with the log_switch_key header; all
 * others pass straight through. For opted-in requests it drops Accept-Encoding and logs the URL,
 * cache control, body text, connection and headers. It then times the call in nanoseconds and logs
 * the status, duration, cache or network source, headers and up to 1 MiB of the response body.
 */
package com.cs.bd.commerce.util.retrofit.Interceptor;

import android.content.Context;
import android.util.Log;

import com.cs.bd.commerce.util.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

/**
 * <br>Description: 打印请求、响应数据信息
 */
public class LogInterceptor implements Interceptor {

    // 请求加上使得此拦截器生效
    public static final String LOG_SWITCH_KEY = "log_switch_key";

    private static final String TAG = "chttp";

    /**
     * One shared instance is created eagerly; getInstance ignores its context argument and the
     * constructor keeps nothing.
     */
    private static LogInterceptor sInstance = new LogInterceptor(null);

    public static LogInterceptor getInstance(Context context) {
        return sInstance;
    }

    private LogInterceptor(Context context) {
    }

    @Deprecated
    public void setLog(boolean log) {
    }

    /**
     * Serializes the request body into an in-memory buffer and decodes it as UTF-8; returns null
     * when there is no request or body, or when writing fails.
     */
    private static String getRequestBodyString(Request request) {
        if (request != null && request.body() != null) {
            try {
                final Request copy = request.newBuilder().build();
                final Buffer buffer = new Buffer();
                copy.body().writeTo(buffer);
                return buffer.readUtf8();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        LogUtils.i(TAG, "LogInterceptor#intercept() enter");
        Request request = chain.request();
        String logSwitch = request.header(LOG_SWITCH_KEY);
        if (logSwitch == null) {
            // 请求没有标志此拦截器生效
            return chain.proceed(request);
        }
        Request.Builder requestBuilder = request.newBuilder();
        // The header is removed before the request is logged and sent; the log switch header
        // itself stays on the request.
        requestBuilder.removeHeader("Accept-Encoding");
        request = requestBuilder.build();
        long t1 = System.nanoTime();//请求发起的时间
        // The request hash code prefixes each log line so the request and its two response lines
        // can be matched.
        LogUtils.i(TAG, String.format("%d发送请求 %s  %nCacheControl:%s %nbody: %s %non connection: %s %n报文headers:%n%s",
                request.hashCode(),
                request.url(),
                request.cacheControl(),
                getRequestBodyString(request),
                chain.connection(),
                request.headers()
        ));

        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            // A network failure is logged with its stack trace and rethrown unchanged, so callers
            // still see the IOException.
            android.util.Log.w(TAG, "[LogInterceptor#intercept] network fail-->", e);
            throw e;
        }
        long t2 = System.nanoTime();//收到响应的时间

        /*peekBody 方法支持查看body部分字节*/
        ResponseBody responseBody = response.peekBody(1024 * 1024);
        // Elapsed nanoseconds divided by 1e6 give milliseconds, so 12,500,000 ns logs as 12.5ms; a
        // non-null cacheResponse is reported as cache. The body text comes from peekBody, which
        // copies at most 1 MiB without consuming the response, so the caller can still read the
        // full body.
        LogUtils.i(TAG, String.format("%d接收响应: [%s] %n" + "响应码：%d %n耗时：%.1fms, from %s %n请求CacheControl:%s %n报文headers：%n%s",
                request.hashCode(),
                response.request().url(),
                response.code(),
                (t2 - t1) / 1e6d,
                response.cacheResponse()!=null ? "cache" : "network",
                response.request().cacheControl(),
                response.headers()
        ));
        LogUtils.i(TAG, String.format("%d接收响应: [%s] %n" + "返回数据:【%s】", request.hashCode(), response.request().url(), responseBody.string()));
        return response;
    }
}
