/*
 * Compresses outgoing request bodies with gzip as they are written. intercept marks the request
 * with Content-Encoding gzip and swaps its body for a wrapper, and that wrapper's writeTo streams
 * the original body through a GzipSink.
 */
package com.cs.bd.commerce.util.retrofit.Interceptor;

import com.cs.bd.commerce.util.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * <br>用途：gzip压缩数据
 */
public final class GzipRequestInterceptor implements Interceptor {

    /**
     * Wraps the body so its bytes are compressed only when OkHttp writes the request; the media
     * type is passed through unchanged.
     */
    private RequestBody gzip(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return -1; // We don't know the compressed length in advance!
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing the gzip sink flushes the remaining compressed bytes and writes the gzip
                // trailer; without it the server would receive a truncated stream.
                gzipSink.close();
            }
        };
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        LogUtils.i("chttp", "GzipRequestInterceptor#intercept() enter");
        Request originalRequest = chain.request();
        // Requests without a body, or already carrying a Content-Encoding, are sent as they are,
        // so a body is never compressed twice.
        if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
            return chain.proceed(originalRequest);
        }

        // The original method is kept, so a POST stays a POST, now with the gzipped body.
        Request compressedRequest = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(originalRequest.method(), gzip(originalRequest.body()))
                .build();
        return chain.proceed(compressedRequest);
    }
}
