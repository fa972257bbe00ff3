// Stand-in for the maker's attribution SDK (com.cs.bd.prinerel): small replacement, not the library.
package com.cs.bd.prinerel.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Where a callback runs. */
public final class ThreadOption {
    /** One background thread, never the main thread. */
    public static final Executor notMainThread = Executors.newSingleThreadExecutor();

    private ThreadOption() {
    }
}
