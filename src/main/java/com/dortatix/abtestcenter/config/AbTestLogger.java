/*
 * Static logging switch; logError writes to Android's log at error level only while debugEnabled
 * is true.
 */
package com.dortatix.abtestcenter.config;

import android.util.Log;

public class AbTestLogger {
    public static boolean debugEnabled = false;

    public static void logInfo(String TAG, String msg) {
        if (debugEnabled) {
        }
    }

    public static void logError(String TAG, String msg) {
        if (debugEnabled) {
            Log.e(TAG, msg);
        }
    }

}
