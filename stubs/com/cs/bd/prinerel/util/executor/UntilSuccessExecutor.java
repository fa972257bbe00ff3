// Stand-in for the maker's attribution SDK (com.cs.bd.prinerel): small replacement, not the library.
package com.cs.bd.prinerel.util.executor;

import android.content.Context;

import com.cs.bd.prinerel.util.http.TaskRunner;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Runs a task again after the retry interval until it reports success, then tells the listener. */
public class UntilSuccessExecutor<T> {
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor();

    public interface Listener<T> {
        void onSuccess(T result);
    }

    private final Context context;
    private long retryInterval = TimeUnit.MINUTES.toMillis(1);
    private Listener<T> listener;

    public UntilSuccessExecutor(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setRetryInterval(long millis) {
        retryInterval = millis;
    }

    public void setListener(Listener<T> listener) {
        this.listener = listener;
    }

    public void execute(final TaskRunner.Task<? extends T> task) {
        run(task);
    }

    private <R extends T> void run(final TaskRunner.Task<R> task) {
        task.execute((success, result) -> {
            if (success) {
                Listener<T> l = listener;
                if (l != null) l.onSuccess(result);
            } else {
                SCHEDULER.schedule(() -> run(task), retryInterval, TimeUnit.MILLISECONDS);
            }
        });
    }
}
