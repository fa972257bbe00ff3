/*
 * executeOnExecutor runs the three steps in order and returns the task itself, so calls can be
 * chained.
 */
package com.video.master.os;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's AsyncTask: onPreExecute on the calling thread, doInBackground on the given executor,
 * onPostExecute on the main thread.
 */
public abstract class ZAsyncTask<Params, Progress, Result> {
    /**
     * A cached pool reuses idle threads and creates new ones as needed, with no upper bound.
     */
    public static final ExecutorService DEFAULT_EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected void onPreExecute() {
    }

    @SuppressWarnings("unchecked")
    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final ZAsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
        onPreExecute();
        executor.execute(() -> {
            final Result result = doInBackground(params);
            // The main looper runs onPostExecute after doInBackground returns, even when the task
            // was started off the main thread; if doInBackground throws, nothing is posted.
            MAIN.post(() -> onPostExecute(result));
        });
        return this;
    }
}
