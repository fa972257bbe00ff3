/*
 * Keeps one CustomAlarm per module name in a process-wide singleton built on the application
 * context. getAlarm is synchronized, so each module's alarm is created once and reused by every
 * later caller.
 */
package com.cs.bd.commerce.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** One CustomAlarm per module name. */
public class CustomAlarmManager {
    private static CustomAlarmManager sInstance;

    private final Context mContext;
    private final Map<String, CustomAlarm> mAlarms = new HashMap<>();

    public static synchronized CustomAlarmManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CustomAlarmManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private CustomAlarmManager(Context context) {
        mContext = context;
    }

    public synchronized CustomAlarm getAlarm(String module) {
        CustomAlarm alarm = mAlarms.get(module);
        if (alarm == null) {
            // Each new CustomAlarm registers a broadcast receiver, so it is cached rather than
            // rebuilt.
            alarm = new CustomAlarm(mContext, module);
            mAlarms.put(module, alarm);
        }
        return alarm;
    }
}
