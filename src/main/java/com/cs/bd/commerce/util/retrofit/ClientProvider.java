/*
 * Builds one shared OkHttpClient per process and hands it out through a lazily created singleton.
 * The constructor sets 15-second connect, read and write timeouts and registers four application
 * interceptors. OkHttp runs application interceptors in the order they are added, so logging sees
 * each request first. RetrofitRequest derives per-request clients from this one through
 * newBuilder().
 */
package com.cs.bd.commerce.util.retrofit;

import android.content.Context;

import com.cs.bd.commerce.util.retrofit.Interceptor.GunzipResponseInterceptor;
import com.cs.bd.commerce.util.retrofit.Interceptor.LogInterceptor;
import com.cs.bd.commerce.util.retrofit.Interceptor.RepeatRequestInterceptor;
import com.cs.bd.commerce.util.retrofit.Interceptor.RetryAfterNetOkInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 获取Client的工具类 已经加入LogInterceptor、GunzipResponseInterceptor、
 * RetryAfterNetOkInterceptor、RepeatRequestInterceptor
 * 所以请使用此类使用http
 */
public class ClientProvider {

    /**
     * Created on the first getInstance call; later calls return it whatever Context they pass.
     */
    private static ClientProvider sInstance;

    private Context mContext;

    private OkHttpClient mClient;

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building a client.
     */
    public static ClientProvider getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ClientProvider.class) {
                if (sInstance == null) {
                    sInstance = new ClientProvider(context);
                }
            }
        }
        return sInstance;
    }

    private ClientProvider(Context context) {
        // Keeps the application context, so a singleton built from an Activity does not hold on to
        // that Activity.
        mContext = context.getApplicationContext();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(15, TimeUnit.SECONDS);
        builder.writeTimeout(15, TimeUnit.SECONDS);
        builder.addInterceptor(LogInterceptor.getInstance(mContext));
        builder.addInterceptor(new GunzipResponseInterceptor());
        builder.addInterceptor(new RetryAfterNetOkInterceptor(mContext));
        builder.addInterceptor(new RepeatRequestInterceptor());
        mClient = builder.build();
    }

    /**
     * @deprecated 已无作用
     */
    @Deprecated
    public void setLog(boolean isOpen) {
    }

    /**
     * Every caller gets this same instance, so its connection pool and interceptors are shared.
     */
    public OkHttpClient get() {
        return mClient;
    }
}
