/*
 * Describes one HTTP request through chained setters and runs it on the shared client. Options are
 * a per-request cache interceptor, alarm-driven repetition and a retry once the network returns.
 * enqueue chooses a path from mRepeatType and from which of mRequestRepeat and
 * mRequestRetryAfterNetOk are set. Every asynchronous path ends in enqueueRaw, which builds a
 * fresh Retrofit call with buildCall and attaches the caller's callback. The repeat and retry
 * paths register a Runnable under a request key and add a header carrying that key; cancel removes
 * those registrations and also cancels any associated request.
 */
package com.cs.bd.commerce.util.retrofit;

import android.content.Context;
import android.content.SharedPreferences;

import com.cs.bd.commerce.util.CustomAlarm;
import com.cs.bd.commerce.util.retrofit.Interceptor.LogInterceptor;
import com.cs.bd.commerce.util.retrofit.Interceptor.RepeatRequestCtrl;
import com.cs.bd.commerce.util.retrofit.Interceptor.RetryAfterNetOkCtrl;
import com.cs.bd.commerce.util.retrofit.cache.CustomCacheInterceptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * OkHttp请求设置
 */
public class RetrofitRequest {
    /**
     * Full endpoint URL; buildCall derives the Retrofit base URL from it by cutting after the last
     * slash.
     */
    String mUrl;
    Method mMethod;
    Map<String, String> mHeaderMap;
    Map<String, String> mQueryMap;
    Map<String, String> mFieldMap;
    RequestBody mRequestBody;
    /**
     * Raw Retrofit callback; enqueueRaw prefers it over mHttpCallback when both are set.
     */
    Callback mCallback;
    RetrofitProxy.HttpCallback mHttpCallback;
    RequestCache mRequestCache;
    RequestRetryAfterNetOk mRequestRetryAfterNetOk;
    RequestRepeat mRequestRepeat;
    RepeatType mRepeatType = RepeatType.repeat_noraml;
    /**
     * Overwritten by each buildCall in enqueueRaw or execute, so it always holds the latest call
     * only.
     */
    private Call mCall;
    /**
     * Set by enqueueCacheFirstThenRepeat to its cache-reading companion request; cancel() recurses
     * into it.
     */
    private RetrofitRequest mAssociatedRequest;
    boolean mIsLog = false;

    public RetrofitRequest(String url, Method method) {
        mUrl = url;
        mMethod = method;
    }

    /**
     * Enforces that a non-default repeat type comes with repeat settings, because the cache-first
     * and force-network paths read mRequestRepeat's key.
     */
    private void checkValid() {
        if (mRepeatType != RepeatType.repeat_noraml && mRequestRepeat == null) {
            throw new IllegalArgumentException("mRepeatType被设置后，必须同时设置mRequestRepeat!");
        }
    }

    /**
     * Creates the map lazily, and a repeated key replaces the earlier value. The map may be shared
     * with copies made by newBuilder, so those copies see the change too.
     */
    public RetrofitRequest addField(String key, String value) {
        if (mFieldMap == null) {
            mFieldMap = new HashMap<>();
        }
        mFieldMap.put(key, value);
        return this;
    }

    public RetrofitRequest addHeader(String key, String value) {
        if (mHeaderMap == null) {
            mHeaderMap = new HashMap<>();
        }
        mHeaderMap.put(key, value);
        return this;
    }

    public RetrofitRequest addQuery(String key, String value) {
        if (mQueryMap == null) {
            mQueryMap = new HashMap<>();
        }
        mQueryMap.put(key, value);
        return this;
    }

    /**
     * Builds the Call in order: the optional log header, then the shared client (or a client
     * derived from it with the cache interceptor), then a Retrofit instance, then the
     * CommonService overload matching the method and whether a body is set.
     */
    Call buildCall(Context context) {
        if (mIsLog) {
            // When logging is on, the URL goes into the header LogInterceptor looks for.
            addHeader(LogInterceptor.LOG_SWITCH_KEY, mUrl);
        }
        OkHttpClient client = ClientProvider.getInstance(context).get();

        // 缓存
        if (mRequestCache != null) {
            // The derived client shares the base client's pool and interceptors. The cache
            // interceptor is appended after them, so it runs last among the application
            // interceptors.
            OkHttpClient.Builder builder = client.newBuilder();
            builder.addInterceptor(new CustomCacheInterceptor.Builder(context, mRequestCache.mCacheType)
                    .setCacheControl(mRequestCache.mCacheControl)
                    .setCacheKey(mRequestCache.mCacheKey)
                    .setCache(mRequestCache.mCache)
                    .build());
            client = builder.build();
        }

        // 创建请求call
        Retrofit.Builder rbuilder = new Retrofit.Builder();
        rbuilder.client(client);
        rbuilder.baseUrl(mUrl.substring(0, mUrl.lastIndexOf("/") + 1));
        Retrofit retrofit = rbuilder.build();
        CommonService service = null;
        // Retrofit throws on a null @HeaderMap, @QueryMap or @FieldMap argument, so empty maps are
        // substituted. They stay on the request for later builds.
        if (mHeaderMap == null) {
            mHeaderMap = new HashMap<>();
        }
        if (mMethod == Method.get) {
            if (mQueryMap == null) {
                mQueryMap = new HashMap<>();
            }
            service = retrofit.create(CommonService.class);
            return service.get(mUrl, mHeaderMap, mQueryMap);
        } else if (mMethod == Method.post) {
            // A set RequestBody takes precedence, so fields added with addField are not sent on
            // this path.
            if (mRequestBody != null) {
                service = retrofit.create(CommonService.class);
                return service.post(mUrl, mHeaderMap, mRequestBody);
            } else {
                if (mFieldMap == null) {
                    mFieldMap = new HashMap<>();
                }
                service = retrofit.create(CommonService.class);
                return service.post(mUrl, mHeaderMap, mFieldMap);
            }
        } else if(mMethod == Method.put) {
            if (mRequestBody != null) {
                service = retrofit.create(CommonService.class);
                return service.put(mUrl, mHeaderMap, mRequestBody);
            } else {
                if (mFieldMap == null) {
                    mFieldMap = new HashMap<>();
                }
                service = retrofit.create(CommonService.class);
                return service.put(mUrl, mHeaderMap, mFieldMap);
            }
        } else { // delete
            if (mRequestBody != null) {
                service = retrofit.create(CommonService.class);
                return service.delete(mUrl, mHeaderMap, mRequestBody);
            } else {
                if (mFieldMap == null) {
                    mFieldMap = new HashMap<>();
                }
                service = retrofit.create(CommonService.class);
                return service.delete(mUrl, mHeaderMap, mFieldMap);
            }
        }
    }

    /**
     * 取消请求， 同时取消关联请求
     */
    public void cancel(Context context) {
        // Cancels the live call first, then drops the keyed registrations in RepeatRequestCtrl and
        // RetryAfterNetOkCtrl, then passes the cancel on to the associated request.
        if (mCall != null) {
            mCall.cancel();
        }
        if (mRequestRepeat != null) {
        	RepeatRequestCtrl.getInstance().cancelRepeatCall(mRequestRepeat.mRequestKey);
        }
        if (mRequestRetryAfterNetOk != null) {
        	RetryAfterNetOkCtrl.getInstance(context).cancel(mRequestRetryAfterNetOk.mRequestKey);
        }
        if (mAssociatedRequest != null) {
            mAssociatedRequest.cancel(context);
        }
    }

    /**
     * 取消循环请求的定时
     * @deprecated 属于内部调用
     */
    @Deprecated
    public void cancelRepeatCall() {
        if (mRequestRepeat != null) {
            RepeatRequestCtrl.getInstance().cancelRepeatCall(mRequestRepeat.mRequestKey);
        }
    }

    /**
     * 执行请求(异步， 回调在主线程)
     */
    public void enqueue(final Context context) {
        // Throws IllegalArgumentException before anything is scheduled if the repeat settings are
        // inconsistent.
        checkValid();
        // The two special types are checked only when a repeat is set; any other combination falls
        // through to the four branches on which of repeat and retry are set.
        if (mRequestRepeat != null && mRepeatType == RepeatType.cache_first_then_repeat) { // 优先使用缓存
            enqueueCacheFirstThenRepeat(context);
        } else if (mRequestRepeat != null && mRepeatType == RepeatType.force_network_repeat) { // 动态改变缓存策略（只允许网络，某次成功后）
            enqueueForceNetworkRepeat(context);
        } else {
            if (mRequestRepeat == null && mRequestRetryAfterNetOk == null) {
                enqueueRaw(context);
            } else if (mRequestRepeat == null && mRequestRetryAfterNetOk != null) {
                enqueueRetryAfterNetOk(context);
            } else if (mRequestRepeat != null && mRequestRetryAfterNetOk == null) {
                enqueueRepeat(context, new Runnable() {
                    @Override
                    public void run() {
                        enqueueRaw(context);
                    }
                });
            } else {
                // With both repeat and retry set, each repeat run goes through
                // enqueueRetryAfterNetOk, which reaches enqueueRaw through RetryAfterNetOkCtrl.
                enqueueRepeat(context, new Runnable() {
                    @Override
                    public void run() {
                        enqueueRetryAfterNetOk(context);
                    }
                });
            }
        }
    }

    void enqueueCacheFirstThenRepeat(final Context context) {
        /** 优先使用缓存类请求
         * 1. 构建一个和当前请求相同的缓存请求(但是不做循环)，
         * 2. 当前请求静默轮询失败后，允许网络缓存请求一次
         * 3. 网络缓存请求成功， 缓存类请求的轮询继续执行
         * 4. 强制当前网络请求只允许网络（后续循环直接访问网络）
         */
        setRepeatType(RepeatType.repeat_noraml);
        // The type reset just above sends later re-entries into enqueue down the ordinary branches
        // instead of back here.
        final String requestKey = mRequestRepeat.mRequestKey;
        // Resolved once, so the companion request reports to the caller's callback whichever of
        // the two callback styles the caller used.
        final Callback callback = mCallback == null ? new RetrofitProxy.RetrofitCallback(mHttpCallback) : mCallback;
        // Adds a retry-after-network setting with a max count of 1, under the same key as the
        // repeat.
        setRequestRetryAfterNetOk(new RequestRetryAfterNetOk(requestKey, 1));
        // The companion is a shallow copy, made after the type reset and the retry setting. It
        // reads the cache with unlimited staleness, has no repeat, and replaces both callbacks, so
        // its enqueue takes the retry-only branch.
        mAssociatedRequest = newBuilder().setRequestCache(RequestCache.forceCache(requestKey))
                .setRequestRepeat(null)
                .setCallback((RetrofitProxy.HttpCallback) null)
                .setCallback(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // networkResponse() is non-null when the data came from the server and not
                        // only from the cache; only then is the alarm's trigger time saved.
                        if (response.raw().networkResponse() != null) {
                            mRequestRepeat.mAlarm.saveTriggerTime(mRequestRepeat.mSp, mRequestRepeat.mAlarmId);
                        }
                        callback.onResponse(call, response);
                        // The original request is then switched to network-only caching and
                        // enqueued. With repeat set, the type normal and retry set, it takes the
                        // repeat-plus-retry branch.
                        setRequestCache(RequestCache.forceNetworkOnly(requestKey)).enqueue(context);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callback.onFailure(call, t);
                        // The original is enqueued after a failure only if the call was not
                        // cancelled and RetryAfterNetOkCtrl reports no retry pending for the key.
                        if (!call.isCanceled() && !RetryAfterNetOkCtrl.getInstance(context).isRetry(requestKey)) {
                            enqueue(context);
                        }
                    }
                });
        mAssociatedRequest.enqueue(context);
    }

    /**
     * Does the same switch as the cache-first path but without a companion request. It resets the
     * type, adds a single retry under the repeat key and sets network-only caching. The enqueue
     * call then lands in the repeat-plus-retry branch.
     */
    void enqueueForceNetworkRepeat(final Context context) {
        setRepeatType(RepeatType.repeat_noraml);
        final String requestKey = mRequestRepeat.mRequestKey;
        setRequestRetryAfterNetOk(new RequestRetryAfterNetOk(requestKey, 1));
        setRequestCache(RequestCache.forceNetworkOnly(requestKey)).enqueue(context);
    }

    void enqueueRaw(Context context) {
        // A new Call is built on every run, so repeats and retries pick up the current maps,
        // headers and cache setting.
        mCall = buildCall(context);
        if (mCallback != null) {
            mCall.enqueue(mCallback);
        } else if (mHttpCallback != null) {
            mCall.enqueue(new RetrofitProxy.RetrofitCallback(mHttpCallback));
        } else {
            // Reached only when neither callback is set, and only after buildCall has already run.
            throw new IllegalArgumentException("执行enqueue方法，callback不能为空！");
        }
    }

    void enqueueRepeat(final Context context, final Runnable runnable) {
        SharedPreferences sp = mRequestRepeat.mSp;
        CustomAlarm alarm = mRequestRepeat.mAlarm;
        int alarmId = mRequestRepeat.mAlarmId;
        long delay = mRequestRepeat.mDelay;
        long interval = mRequestRepeat.mInterval;
        String requestKey = mRequestRepeat.mRequestKey;
        // The key is added to mHeaderMap, so it stays for later builds and also appears in any
        // copy that shares the map.
        addHeader(RepeatRequestCtrl.REPEAT_REQUEST_KEY, requestKey);
        // RepeatRequestCtrl receives the alarm settings unchanged, together with the runnable to
        // invoke.
        RepeatRequestCtrl.getInstance().callRepeat(sp, alarm, alarmId, delay, interval, requestKey, runnable);
    }

    void enqueueRetryAfterNetOk(final Context context) {
        String requestKey = mRequestRetryAfterNetOk.mRequestKey;
        int maxRetryCount = mRequestRetryAfterNetOk.mMaxRetryCount;
        // Tags the call with the retry key the same way the repeat path does.
        addHeader(RetryAfterNetOkCtrl.RETRY_AFTER_NET_OK_KEY, requestKey);
        RetryAfterNetOkCtrl.getInstance(context).call(requestKey, maxRetryCount, new Runnable() {
            @Override
            public void run() {
                enqueueRaw(context);
            }
        });
    }

    /**
     * 执行请求(同步)
     *
     * @throws IOException
     */
    public Response execute(Context context) throws IOException {
        // Only plain and cached requests can run synchronously, because the repeat and retry paths
        // are driven by callbacks.
        checkValid();
        if (mRequestRetryAfterNetOk != null) {
            throw new IllegalArgumentException("execute方法不支持RequestFailRetry");
        }
        if (mRequestRepeat != null) {
            throw new IllegalArgumentException("execute方法不支持RequestRepeat");
        }
        mCall = buildCall(context);
        // Blocks the calling thread; on Android, network I/O on the main thread throws.
        return mCall.execute();
    }

    /**
     * 创建新的该请求的builder， 用于解决几个请求的绑定问题
     */
    public RetrofitRequest newBuilder() {
        // Makes a shallow copy. Maps, body, callbacks and setting objects are shared, so addField
        // or addHeader on either request changes both. mIsLog, mCall and mAssociatedRequest are
        // not copied.
        RetrofitRequest request = new RetrofitRequest(mUrl, mMethod);
        request.mHeaderMap = mHeaderMap;
        request.mQueryMap = mQueryMap;
        request.mFieldMap = mFieldMap;
        request.mRequestBody = mRequestBody;
        request.mCallback = mCallback;
        request.mHttpCallback = mHttpCallback;
        request.mRequestCache = mRequestCache;
        request.mRequestRetryAfterNetOk = mRequestRetryAfterNetOk;
        request.mRequestRepeat = mRequestRepeat;
        request.mRepeatType = mRepeatType;
        return request;
    }

    /**
     * Passing a bare null is ambiguous between the two setCallback overloads and needs a cast, as
     * enqueueCacheFirstThenRepeat does.
     */
    public RetrofitRequest setCallback(Callback<ResponseBody> callback) {
        mCallback = callback;
        return this;
    }

    public RetrofitRequest setFieldMap(Map<String, String> fieldMap) {
        mFieldMap = fieldMap;
        return this;
    }

    /**
     * Replaces the map, so headers added earlier are dropped. The given map is used directly, and
     * addHeader and buildCall may add entries to it.
     */
    public RetrofitRequest setHeaders(Map<String, String> headerMap) {
        mHeaderMap = headerMap;
        return this;
    }

    public RetrofitRequest setLog(boolean log) {
        mIsLog = log;
        return this;
    }

    public RetrofitRequest setQueryMap(Map<String, String> queryMap) {
        mQueryMap = queryMap;
        return this;
    }

    public RetrofitRequest setRepeatType(RepeatType repeatType) {
        mRepeatType = repeatType;
        return this;
    }

    public RetrofitRequest setRequestBody(RequestBody requestBody) {
        mRequestBody = requestBody;
        return this;
    }

    public RetrofitRequest setRequestCache(RequestCache requestCache) {
        mRequestCache = requestCache;
        return this;
    }

    public RetrofitRequest setRequestRepeat(RequestRepeat requestRepeat) {
        mRequestRepeat = requestRepeat;
        return this;
    }

    public RetrofitRequest setRequestRetryAfterNetOk(RequestRetryAfterNetOk requestRetryAfterNetOk) {
        mRequestRetryAfterNetOk = requestRetryAfterNetOk;
        return this;
    }

    public RetrofitRequest setCallback(RetrofitProxy.HttpCallback<ResponseBody> httpCallback) {
        mHttpCallback = httpCallback;
        return this;
    }

    public static class RequestCache {

        CustomCacheInterceptor.CacheType mCacheType;
        CacheControl mCacheControl;
        String mCacheKey;
        Cache mCache;

        public RequestCache(CustomCacheInterceptor.CacheType cacheType, CacheControl cacheControl, String cacheKey) {
            mCacheType = cacheType;
            mCacheControl = cacheControl;
            mCacheKey = cacheKey;
        }

        /**
         * maxStale of Integer.MAX_VALUE seconds accepts a cached response of any age while still
         * allowing the network.
         */
        public static RequestCache forceCache(String cacheKey) {
            CacheControl.Builder builder = new CacheControl.Builder();
            builder.maxStale(Integer.MAX_VALUE, TimeUnit.SECONDS);
            return new RequestCache(CustomCacheInterceptor.CacheType.cache_period_of_validity, builder.build(), cacheKey);
        }

        /**
         * FORCE_CACHE means only-if-cached with unlimited staleness; when nothing is cached,
         * OkHttp answers with a 504.
         */
        public static RequestCache forceCacheOnly(String cacheKey) {
            return new RequestCache(CustomCacheInterceptor.CacheType.cache_period_of_validity,
                    CacheControl.FORCE_CACHE, cacheKey);
        }

        /**
         * Passes no CacheControl; the interceptor gets only the cache_only_net type and the key.
         */
        public static RequestCache forceNetworkOnly(String cacheKey) {
            return new RequestCache(CustomCacheInterceptor.CacheType.cache_only_net, null, cacheKey);
        }

        /**
         * When this is not called, mCache stays null and is passed as null to the interceptor
         * builder.
         */
        public RequestCache setCache(Cache cache) {
            mCache = cache;
            return this;
        }
    }


    /**
     * 轮询重复请求
     */
    public static class RequestRepeat {
        SharedPreferences mSp;
        CustomAlarm mAlarm;
        int mAlarmId;
        long mDelay;
        long mInterval;
        /**
         * Identifies the repeat for RepeatRequestCtrl and cancel. The cache-first and
         * force-network paths also reuse it as the cache key and the retry key.
         */
        String mRequestKey;

        public RequestRepeat(SharedPreferences sp, CustomAlarm alarm, int alarmId, long delay, long interval, String requestKey) {
            this.mSp = sp;
            this.mAlarm = alarm;
            this.mAlarmId = alarmId;
            this.mDelay = delay;
            this.mInterval = interval;
            this.mRequestKey = requestKey;
        }
    }

    /**
     * 静默重试
     */
    public static class RequestRetryAfterNetOk {
        String mRequestKey;
        /**
         * Passed unchanged to RetryAfterNetOkCtrl.call.
         */
        int mMaxRetryCount;

        public RequestRetryAfterNetOk(String requestKey, int maxCount) {
            this.mRequestKey = requestKey;
            this.mMaxRetryCount = maxCount;
        }
    }

    /**
     * buildCall treats delete as the fallback branch.
     */
    public enum Method {
        get, post, put, delete
    }

    /**
     * Non-default values need a RequestRepeat (checked by checkValid), and enqueue resets them to
     * repeat_noraml once it has handled them.
     */
    public enum RepeatType {
        /**
         * 普通循环请求(无缓存)
         */
        repeat_noraml,
        /**
         * 优先使用缓存
         */
        cache_first_then_repeat,
        /**
         * 动态改变缓存策略（只允许网络，某次成功后）
         */
        force_network_repeat,
    }
}
