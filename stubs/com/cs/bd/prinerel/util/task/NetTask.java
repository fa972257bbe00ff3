// Stand-in for the maker's attribution SDK (com.cs.bd.prinerel): small replacement, not the library.
package com.cs.bd.prinerel.util.task;

import android.content.Context;

import com.cs.bd.prinerel.util.http.TaskRunner;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A request tried once plus up to retryCount more times, a second apart; a timeout above 0 ends
 * the attempts that long after start.
 */
public class NetTask<T> {
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor();

    public interface OnSuccess<T> {
        void onSuccess(T result);
    }

    private final Context context;
    private long timeout;
    private int retryCount;
    private OnSuccess<T> onSuccess;
    private long startedAt;
    private int attempts;

    public NetTask(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setTimeout(long millis) {
        timeout = millis;
    }

    public void setRetryCount(int count) {
        retryCount = count;
    }

    public void setOnSuccess(OnSuccess<T> onSuccess) {
        this.onSuccess = onSuccess;
    }

    public void start(TaskRunner.Task<? extends T> task) {
        startedAt = System.currentTimeMillis();
        attempts = 0;
        attempt(task);
    }

    private <R extends T> void attempt(final TaskRunner.Task<R> task) {
        attempts++;
        task.execute((success, result) -> {
            boolean late = timeout > 0 && System.currentTimeMillis() - startedAt > timeout;
            if (success && !late) {
                if (onSuccess != null) onSuccess.onSuccess(result);
            } else if (!late && attempts <= retryCount) {
                SCHEDULER.schedule(() -> attempt(task), 1, TimeUnit.SECONDS);
            }
        });
    }
}
