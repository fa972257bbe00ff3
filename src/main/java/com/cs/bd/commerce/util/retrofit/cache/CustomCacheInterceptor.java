/*
 * Serves one fixed cache file per interceptor, named by the MD5 hex of the builder's cache key.
 * The file sits in the OkHttp cache's directory, or in custom_cache under the app cache dir.
 * intercept tries the file first when the type allows it and otherwise goes to the network. Every
 * successful body is read fully, written over the file and returned rebuilt from those bytes.
 * Answers built from the file are bare 200 responses with only a body.
 */
package com.cs.bd.commerce.util.retrofit.cache;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Caches successful response bodies under a key of the caller's choice (one file per key, its age
 * taken from the file time) instead of by URL.
 */
public class CustomCacheInterceptor implements Interceptor {

    public enum CacheType {
        /** Network only; the answer is still stored. */
        cache_only_net,
        /** A stored answer is used while the CacheControl allows its age; otherwise the network. */
        cache_period_of_validity,
        /** The network first; a stored answer when the network fails. */
        cache_both
    }

    private final CacheType mCacheType;
    private final CacheControl mCacheControl;
    private final File mFile;

    private CustomCacheInterceptor(Builder builder) {
        mCacheType = builder.mCacheType;
        mCacheControl = builder.mCacheControl;
        File dir = builder.mCache != null ? builder.mCache.directory()
                : new File(builder.mContext.getCacheDir(), "custom_cache");
        dir.mkdirs();
        // A null key hashes the string "null" via String.valueOf, so all interceptors without a
        // key share one file.
        mFile = new File(dir, md5(builder.mCacheKey));
    }

    private static String md5(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(key).getBytes("UTF-8"));
            // Zero-padded to 32 hex digits, so digests with leading zero bytes keep the same
            // length.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (mCacheType == CacheType.cache_period_of_validity && mFile.exists()) {
            // The age comes from the file time, so it counts from the last successful write.
            long ageSeconds = (System.currentTimeMillis() - mFile.lastModified()) / 1000;
            CacheControl cc = mCacheControl == null ? request.cacheControl() : mCacheControl;
            // Negative values mean unset and count as zero, e.g. max-age 60 with no max-stale
            // allows files up to 60 seconds old.
            long allowed = Math.max(cc.maxAgeSeconds(), 0) + Math.max(cc.maxStaleSeconds(), 0);
            // only-if-cached returns the file whatever its age.
            if (cc.onlyIfCached() || ageSeconds <= allowed) {
                return cached(request);
            }
        }
        // Reached when there is no file or it is too old; a builder-set only-if-cached control
        // then gets a 504 instead of a network call.
        if (mCacheType == CacheType.cache_period_of_validity && mCacheControl != null && mCacheControl.onlyIfCached()) {
            return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(504)
                    .message("Unsatisfiable Request (only-if-cached)")
                    .body(ResponseBody.create(null, "")).build();
        }
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            // Only cache_both falls back to the file on a network failure; other types, or a
            // missing file, rethrow the IOException.
            if (mCacheType == CacheType.cache_both && mFile.exists()) {
                return cached(request);
            }
            throw e;
        }
        // Error responses and empty bodies pass through and leave the stored file untouched.
        if (!response.isSuccessful() || response.body() == null) {
            return response;
        }
        MediaType type = response.body().contentType();
        // bytes() consumes the body, so the response is rebuilt from the same bytes with the
        // original content type.
        byte[] bytes = response.body().bytes();
        Files.write(mFile.toPath(), bytes);
        return response.newBuilder().body(ResponseBody.create(type, bytes)).build();
    }

    private Response cached(Request request) throws IOException {
        return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(null, Files.readAllBytes(mFile.toPath()))).build();
    }

    public static class Builder {
        private final Context mContext;
        private final CacheType mCacheType;
        private CacheControl mCacheControl;
        private String mCacheKey;
        private Cache mCache;

        public Builder(Context context, CacheType cacheType) {
            mContext = context.getApplicationContext();
            mCacheType = cacheType;
        }

        public Builder setCacheControl(CacheControl cacheControl) {
            mCacheControl = cacheControl;
            return this;
        }

        public Builder setCacheKey(String cacheKey) {
            mCacheKey = cacheKey;
            return this;
        }

        public Builder setCache(Cache cache) {
            mCache = cache;
            return this;
        }

        public CustomCacheInterceptor build() {
            return new CustomCacheInterceptor(this);
        }
    }
}
