/*
 * Adds a JSON content-type header and an X-Signature header to each request. The signature covers
 * the URL path, the query and the body, signed with the key from ServerConfig.
 */
package app.vrf.upload.interceptor;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.prinerel.core.PrineRelImpl;

import com.cs.bd.prinerel.util.http.BodyUtils;
import com.cs.bd.prinerel.util.net.signature.SignatureUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SignatureInterceptor implements Interceptor {
    /**
     * GET and POST each use their own SignatureUtils method. Any other method yields an empty
     * signature, which intercept then skips.
     */
    private String buildSignature(String urlString, String method, String postBody) {
        final PrineRelImpl tracker = PrineRelImpl.getInstance();
        final Context cx = tracker.requireContext();
        final com.cs.bd.prinerel.util.ServerConfig config = com.cs.bd.prinerel.util.ServerConfig.getInstance(cx);
        final String signKey = config.getSignKey();

        Uri url = Uri.parse(urlString);
        String path = url.getPath();
        String queryStr = url.getQuery();

        if ("GET".equalsIgnoreCase(method)) {
            return SignatureUtils.signGet(path, signKey, queryStr, postBody);

        } else if ("POST".equalsIgnoreCase(method)) {
            return SignatureUtils.signPost(path, signKey, queryStr, postBody);
        } else {
            return "";
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // addHeader appends rather than replaces, so any existing Content-Type header stays
        // alongside this one.
        builder.addHeader("Content-Type", "application/json");

        Request request = builder.build();
        // The body is read as text once and passed to whichever signer applies.
        String postBody = BodyUtils.bodyToString(request.body());
        String signature = buildSignature(request.url().toString(), request.method(), postBody);

        // Only a non-empty signature adds the header, so requests with methods other than GET and
        // POST go out unsigned.
        if (!TextUtils.isEmpty(signature)) {
            builder = request.newBuilder();
            builder.addHeader("X-Signature", signature);
            request = builder.build();
        }

        return chain.proceed(request);
    }
}
