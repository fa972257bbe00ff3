/*
 * OkHttp interceptor that, when logging is on, logs each request before sending and then logs its
 * response, timing and a peeked body. When logging is off it passes the request through untouched.
 * Network errors are logged and then rethrown.
 */
package app.vrf.upload.interceptor;

import com.cs.bd.commerce.util.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class LoggingInterceptor implements Interceptor {
    /**
     * Returns the request body as UTF-8 text. It returns null when there is no request, no body,
     * or writing the body fails.
     */
    public static String bodyToString(final Request request) {
        if (request != null && request.body() != null) {
            try {
                final Request copy = request.newBuilder().build();
                // The body is written into an in-memory Buffer and read back as a UTF-8 string.
                final Buffer buffer = new Buffer();
                copy.body().writeTo(buffer);
                return buffer.readUtf8();
            } catch (final IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        final Request request = chain.request();

        // Returning early skips building log strings and reading the body when logs are hidden.
        if (!LogUtils.isShowLog()) {
            return chain.proceed(request);
        }
        long startTime = System.nanoTime();
        // request.hashCode() tags the request so its send and response log lines can be matched.
        LogUtils.i("PrineRel_http", String.format("--> %s [%d]\u53d1\u9001\u8bf7\u6c42: %s  %n" +
                        "CacheControl:%s %n" +
                        "Body: %s %n" +
                        "on connection: %s %n" +
                        "Headers:[%n%s]",
                request.method(), request.hashCode(), request.url(), request.cacheControl(),
                bodyToString(request), chain.connection(), request.headers()));

        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            LogUtils.w("PrineRel_http", String.format("<-- %s [%d] network fail-->url:%s reason:%n %s %s",
                    request.method(), request.hashCode(), request.url().toString(),
                    e.getClass().getSimpleName(), e.getLocalizedMessage()));
            // Rethrown so callers still see the network failure.
            throw e;
        }

        // Elapsed nanoseconds divided by 1e6 give milliseconds, e.g. 2,500,000 ns becomes 2.5.
        long endTime = System.nanoTime();

        // peekBody copies up to 1 MiB (1048576 bytes) without consuming the real body, so the
        // caller can still read it in full.
        ResponseBody responseBody = response.peekBody(1048576);

        LogUtils.i("PrineRel_http", String.format("",
                request.method(),
                request.hashCode(),
                response.request().url(),
                response.code(),
                (endTime - startTime) / 1e6d,
                response.cacheResponse() == null ? "network" : "cache",
                response.cacheControl(),
                response.headers(),
                responseBody.string()));

        return response;
    }
}
