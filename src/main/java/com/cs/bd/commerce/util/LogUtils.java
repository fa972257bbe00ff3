/*
 * Forwards info, warning and error messages to the Android log only while the static flag is on;
 * it starts off, so nothing is logged until setShowLog(true).
 */
package com.cs.bd.commerce.util;

import android.util.Log;

/**
 * Log output for the commerce network code; silent until setShowLog(true).
 */
public class LogUtils {
    /**
     * Static, so one switch covers every caller in the process.
     */
    private static boolean sShowLog;

    public static void setShowLog(boolean showLog) {
        sShowLog = showLog;
    }

    public static boolean isShowLog() {
        return sShowLog;
    }

    public static void i(String tag, String msg) {
        if (sShowLog) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (sShowLog) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (sShowLog) {
            Log.e(tag, msg, tr);
        }
    }
}
