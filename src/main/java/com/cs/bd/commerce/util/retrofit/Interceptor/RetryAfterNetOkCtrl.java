/*
 * Runs keyed tasks and reruns failed ones when the network comes back. call records the task in
 * mOrders and runs it at once. RetryAfterNetOkInterceptor reports the outcome through
 * recordResult, which removes the entry and moves failures to mRetryCalls. When NetStateObserver
 * reports the network available, every waiting task is drained and passed back through call with
 * its count raised, until the count reaches the maximum.
 */
package com.cs.bd.commerce.util.retrofit.Interceptor;

import android.content.Context;
import android.util.Log;

import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.commerce.util.observer.NetStateObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 包装Runnable
 * 必须记录Runnable，否则无法重试
 */
public class RetryAfterNetOkCtrl implements NetStateObserver.OnNetStateChangeListener {

    public static final String RETRY_AFTER_NET_OK_KEY = "retry_after_net_ok_key";

    private static final int DEF_MAX_RETRY_COUNT = 3;

    private static RetryAfterNetOkCtrl sInstance;

    public static RetryAfterNetOkCtrl getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RetryAfterNetOkCtrl.class) {
                if (sInstance == null) {
                    sInstance = new RetryAfterNetOkCtrl(context);
                }
            }
        }
        return sInstance;
    }

    private Context mContext;
    /**
     * mOrders holds in-flight calls by key and mRetryCalls holds failed calls awaiting network
     * recovery; each is always accessed under its own lock.
     */
    private HashMap<String, CallRetryParam> mOrders = new HashMap<>();
    private List<CallRetryParam> mRetryCalls = new ArrayList<>();

    /**
     * Keeps only the application context and registers this instance as a network state listener.
     */
    private RetryAfterNetOkCtrl(Context context) {
        mContext = context.getApplicationContext();
        NetStateObserver netStateObserver = NetStateObserver.getInstance(context);
        netStateObserver.registerListener(this);
    }

    public void call(final String requestKey, final Runnable runnable) {
        call(requestKey, DEF_MAX_RETRY_COUNT, 0, runnable);
    }

    public void call(final String requestKey, int maxRetryCount, final Runnable runnable) {
        call(requestKey, maxRetryCount, 0, runnable);
    }

    /**
     * Example with maxRetryCount 3: the first call stores count 0, and failures retry with counts
     * 1, 2 and 3. At count 3 the check below fails, so the task runs once more without an entry
     * and a further failure is not queued. A maximum of zero or less never stores an entry, so the
     * task runs once with no retry.
     */
    void call(final String requestKey, int maxRetryCount, int currRetryCount, final Runnable runnable) {
        synchronized (mOrders) {
            if (mOrders.containsKey(requestKey)) {
                Log.w("chttp", "[RetryAfterNetOkCtrl#call] "
                        + "requestKey已存在，请检查是否requestKey定义重复！", new Throwable());
            }
            if (maxRetryCount > currRetryCount) {
                // currRetryCount 小于 maxRetryCount才会保存，达到maxRetryCount命运以Runnable run为准
                mOrders.put(requestKey, new CallRetryParam(requestKey, runnable)
                        .setMaxRetryCount(maxRetryCount)
                        .setRetryCount(currRetryCount));
            }
        }

        // The task runs synchronously on the caller's thread, outside the lock and after its entry
        // is stored, so the interceptor can find that entry when it reports.
        runnable.run();
    }

    /**
     * Removes the key from both the in-flight map and the waiting list, so its task is neither
     * queued by a later result nor retried.
     */
    public void cancel(String key) {
        synchronized (mOrders) {
            mOrders.remove(key);
        }
        removeRetryCall(key);
    }

    /**
     * Called by the interceptor; the entry is removed in both cases and only a failure moves it to
     * the waiting list. An unknown or null key yields no entry, so nothing is queued.
     */
    void recordResult(String key, boolean success) {
        CallRetryParam param;
        synchronized (mOrders) {
            param = mOrders.remove(key);
        }
        if (!success) {
            addRetryCall(param);
        }
    }

    void addRetryCall(CallRetryParam param) {
        if (param == null) { return; }
        synchronized (mRetryCalls) {
            mRetryCalls.add(param);
        }
    }

    void removeRetryCall(CallRetryParam call) {
        synchronized (mRetryCalls) {
            mRetryCalls.remove(call);
        }
    }

    void removeRetryCall(String key) {
        if (key == null) { return; }
        synchronized (mRetryCalls) {
            // Stepping i back after a removal keeps the element that shifted into slot i from
            // being skipped, so every entry with the key is removed.
            for (int i = 0; i < mRetryCalls.size(); i++) {
                CallRetryParam call = mRetryCalls.get(i);
                if (key.equals(call.mRequestKey)) {
                    mRetryCalls.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Takes a snapshot and empties the list under the lock, so retries run outside the lock and
     * failures during them land in the emptied list.
     */
    private List<CallRetryParam> clearRetryCalls() {
        List<CallRetryParam> result = new ArrayList<>();
        synchronized (mRetryCalls) {
            result.addAll(mRetryCalls);
            mRetryCalls.clear();
        }
        return result;
    }

    /**
     * True while a failed task with this key is waiting for the network.
     */
    public boolean isRetry(String requestKey) {
        return findRetryCall(requestKey) != null;
    }

    CallRetryParam findRetryCall(String requestKey) {
        if (requestKey == null) { return null; }
        synchronized (mRetryCalls) {
            for (CallRetryParam call : mRetryCalls) {
                if (requestKey.equals(call.mRequestKey)) {
                    return call;
                }
            }
        }
        return null;
    }

    @Override
    public void onNetStateChanged(boolean available) {
        // Only a change to available triggers retries; losing the network does nothing.
        if (available) {
            List<CallRetryParam> params = clearRetryCalls();
            for (CallRetryParam call : params) {
                if (call != null) {
                    // Each retry reruns its task synchronously on the thread that delivers the
                    // network callback.
                    call.retry();
                }
            }
        }
    }

    @Override
    public void onWifiStateChanged(boolean available) { }


    /**
     * Holds a task, its key and its retry counts while it is in flight or waiting.
     */
    class CallRetryParam {
        Runnable mRunnable;
        String mRequestKey;
        int mMaxRetryCount = DEF_MAX_RETRY_COUNT;
        int mRetryCount = 0;

        CallRetryParam(String requestKey, Runnable runnable) {
            mRequestKey = requestKey;
            mRunnable = runnable;
        }

        void retry() {
            // Once the count equals the maximum, the task is not run again.
            if (mRetryCount < mMaxRetryCount) {
                mRetryCount += 1;
                LogUtils.i("chttp", "CallRetryParam#retry() "
                        + "mMaxRetryCount = " + mMaxRetryCount
                        + ", mRetryCount = " + mRetryCount
                        + ", mRequestKey = " + mRequestKey);
                call(mRequestKey, mMaxRetryCount, mRetryCount, mRunnable);
            }
        }

        CallRetryParam setMaxRetryCount(int maxRetryCount) {
            mMaxRetryCount = maxRetryCount;
            return this;
        }

        public CallRetryParam setRetryCount(int retryCount) {
            mRetryCount = retryCount;
            return this;
        }

        @Override
        public String toString() {
            return String.format("{[CallRetryParam] mRequestKey=%s}", mRequestKey);
        }
    }
}
