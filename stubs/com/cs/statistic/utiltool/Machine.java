// Stand-in for the maker's statistics SDK (com.cs.statistic): small replacement, not the library.
package com.cs.statistic.utiltool;

import android.content.Context;
import android.provider.Settings;

public class Machine {
    /** The device's Android id (Settings.Secure.ANDROID_ID), or "" when the system has none. */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
