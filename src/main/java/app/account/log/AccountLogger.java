/*
 * Writes account messages to the Android info log under one fixed tag, only after
 * setEnabled(true); before that, log() does nothing.
 */
package app.account.log;

import android.util.Log;

/** Log of the account module, off until enabled. */
public final class AccountLogger {
    private static final String TAG = "AccountInitializer";
    private static boolean enabled;

    private AccountLogger() {
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void log(String message) {
        if (enabled) {
            Log.i(TAG, message);
        }
    }
}
