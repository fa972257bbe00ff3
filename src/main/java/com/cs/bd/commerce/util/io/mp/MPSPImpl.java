package com.cs.bd.commerce.util.io.mp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences shared by the app's processes: opened in multi-process mode, so a process
 * re-reads the file when another one has written it.
 */
public class MPSPImpl {
    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        // The caller's mode flags are kept, and MODE_MULTI_PROCESS is added to them.
        return context.getSharedPreferences(name, mode | Context.MODE_MULTI_PROCESS);
    }
}
