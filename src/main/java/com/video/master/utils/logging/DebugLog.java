/*
 * Static wrappers over android.util.Log, all gated by the enabled flag, which starts false until
 * something sets it. Only error, errorWithThrowable, errorObjects and warn reach Log; the verbose,
 * info and debug methods and their short aliases write nothing.
 */
package com.video.master.utils.logging;

import android.util.Log;

import java.util.Arrays;

/**
 * Android Log 打印输出 工具类 基于 Android 自带Log类封装
 */
public class DebugLog {

    public static boolean enabled;

    public static void verbose(String tag, String message) {
        // 此级别不输出
    }

    public static void verboseWithThrowable(String tag, String message, Throwable t) {
        // 此级别不输出
    }

    /**
     * Builds the joined string only when enabled and then discards it, so nothing is printed.
     */
    public static void verboseObjects(String tag, Object... messages) {
        if (enabled) {
            Arrays.toString(messages);
        }
    }

    public static void error(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }

    public static void errorWithThrowable(String tag, String message, Throwable t) {
        if (enabled) {
            Log.e(tag, message, t);
        }
    }

    public static void errorObjects(String tag, Object... messages) {
        if (enabled) {
            Log.e(tag, Arrays.toString(messages));
        }
    }

    public static void logCaller(String tag) {
        if (!enabled) {
            return;
        }

        // Index 0 is this method's own frame, so index 1 is the method that called logCaller.
        StackTraceElement caller = new Exception().getStackTrace()[1];
        String file = caller.getFileName();
        // StackTraceElement gives a null file name when the source file is unknown; the empty
        // string keeps "null" out of the text.
        if (file == null) {
            file = "";
        }
        // Goes through verbose, which writes nothing, so the caller line is not shown.
        DebugLog.verbose(tag, caller.getMethodName() + " (" + file + ":"
                + caller.getLineNumber() + ")");
    }

    public static void info(String tag, String message) {
        // 此级别不输出
    }

    public static void infoObjects(String tag, Object... messages) {
        if (enabled) {
            Arrays.toString(messages);
        }
    }

    public static void debug(String tag, String message) {
        // 此级别不输出
    }

    public static void v(String tag, String message) {
        verbose(tag, message);
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void log(String tag, String message) {
        verbose(tag, message);
    }

    public static void warn(String tag, String message) {
        if (enabled) {
            Log.w(tag, message);
        }
    }

}
