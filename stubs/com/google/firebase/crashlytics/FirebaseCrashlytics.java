// Stand-in for FirebaseCrashlytics (com.google.firebase:firebase-crashlytics, which no registry serves):
// no crash-report service; keeps the latest log lines and custom keys in memory and writes them to
// android.util.Log. Small replacement, not the library.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    /**
     * Counts lines, where Crashlytics caps its log by size at 64 kB.
     */
    private static final int MAX_LOG_LINES = 64;
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final ArrayDeque<String> logLines = new ArrayDeque<>();
    private final Map<String, String> customKeys = new LinkedHashMap<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void log(String message) {
        if (logLines.size() == MAX_LOG_LINES) {
            logLines.removeFirst();
        }
        logLines.addLast(message);
        Log.i(TAG, message);
    }

    /** Writes the throwable with the custom keys and the log lines kept so far. */
    public synchronized void recordException(Throwable throwable) {
        Log.e(TAG, "recorded exception, keys " + customKeys + ", log " + logLines, throwable);
    }

    public void setCustomKey(String key, String value) {
        putKey(key, value);
    }

    public void setCustomKey(String key, int value) {
        putKey(key, Integer.toString(value));
    }

    public void setCustomKey(String key, boolean value) {
        putKey(key, Boolean.toString(value));
    }

    private synchronized void putKey(String key, String value) {
        customKeys.put(key, value);
    }
}
