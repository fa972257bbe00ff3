// Stand-in for the maker's in-house HTTP library (com.base.http): small replacement over OkHttp, not the library.
package com.base.http;

import android.util.Log;

/** The library's log, off until setEnabled(true); errors are always written. */
public final class LogUtils {
    private static final String TAG = "BaseHttp";
    private static boolean enabled;

    private LogUtils() {
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void debug(String message) {
        if (enabled) Log.d(TAG, message);
    }

    public static void log(String tag, String message) {
        if (enabled) Log.i(tag, message);
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
