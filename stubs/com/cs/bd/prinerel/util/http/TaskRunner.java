// Stand-in for the maker's attribution SDK (com.cs.bd.prinerel): small replacement, not the library.
package com.cs.bd.prinerel.util.http;

/** A request that reports once whether it succeeded. */
public final class TaskRunner {
    private TaskRunner() {
    }

    public interface Task<T> {
        void execute(ResultCallback<T> callback);
    }

    public interface ResultCallback<T> {
        void onResult(boolean success, T result);
    }
}
