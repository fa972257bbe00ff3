package com.cs.bd.commerce.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.util.SparseArray;

/**
 * Repeating alarms of one module, kept by AlarmManager on elapsed real time and received by a
 * receiver registered for the module's own action. The time an alarm's work last succeeded is
 * kept in the caller's SharedPreferences, so the next run after a restart keeps the interval.
 */
public class CustomAlarm extends BroadcastReceiver {

    public interface OnAlarmListener {
        void onAlarm(int alarmId);
    }

    private static final String EXTRA_ALARM_ID = "alarm_id";

    private final Context mContext;
    private final String mAction;
    private final AlarmManager mAlarmManager;
    private final SparseArray<OnAlarmListener> mListeners = new SparseArray<>();

    CustomAlarm(Context context, String module) {
        mContext = context;
        // The package name and module make the action distinct per app and per module, so each
        // instance's receiver gets only its own alarms.
        mAction = "com.cs.bd.commerce.alarm." + context.getPackageName() + "." + module;
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        IntentFilter filter = new IntentFilter(mAction);
        // From API 33 the receiver is registered as not exported, so only this app's broadcasts
        // reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    private static String triggerKey(int alarmId) {
        return "custom_alarm_trigger_" + alarmId;
    }

    /** Records now as the last time the alarm's work succeeded. */
    public void saveTriggerTime(SharedPreferences sp, int alarmId) {
        sp.edit().putLong(triggerKey(alarmId), System.currentTimeMillis()).apply();
    }

    /**
     * Runs listener every repeatInterval ms. The first run comes after firstDelay ms, or when
     * repeatInterval has passed since the saved trigger time if that is later.
     */
    public synchronized void alarmRepeatInRealTime(SharedPreferences sp, int alarmId, long firstDelay,
                                                   long repeatInterval, boolean wakeUp, OnAlarmListener listener) {
        long last = sp.getLong(triggerKey(alarmId), 0);
        long sinceLast = System.currentTimeMillis() - last;
        long delay = firstDelay;
        // An unsaved time (0) or one in the future, as after the wall clock is set back, falls
        // back to firstDelay. Example: interval 60 min, last success 20 min ago, firstDelay 1 min,
        // so the delay is 40 min.
        if (last > 0 && sinceLast >= 0 && sinceLast < repeatInterval) {
            delay = Math.max(firstDelay, repeatInterval - sinceLast);
        }
        mListeners.put(alarmId, listener);
        // Elapsed real time does not jump when the wall clock changes. The WAKEUP type wakes the
        // device, and the other type waits until it is awake.
        mAlarmManager.setRepeating(wakeUp ? AlarmManager.ELAPSED_REALTIME_WAKEUP : AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + delay, repeatInterval, pendingIntent(alarmId));
    }

    public synchronized void cancelAlarm(int alarmId) {
        mListeners.remove(alarmId);
        // The rebuilt intent has the same action, package and request code, so it matches the
        // scheduled one.
        mAlarmManager.cancel(pendingIntent(alarmId));
    }

    private PendingIntent pendingIntent(int alarmId) {
        // PendingIntent matching ignores extras, so the request code alarmId is what keeps alarms
        // apart. FLAG_UPDATE_CURRENT replaces the extras of a matching intent.
        Intent intent = new Intent(mAction).setPackage(mContext.getPackageName()).putExtra(EXTRA_ALARM_ID, alarmId);
        return PendingIntent.getBroadcast(mContext, alarmId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without the extra maps to -1, which finds no listener unless an alarm uses id
        // -1.
        int alarmId = intent.getIntExtra(EXTRA_ALARM_ID, -1);
        OnAlarmListener listener;
        synchronized (this) {
            listener = mListeners.get(alarmId);
        }
        // The listener runs outside the lock, so other threads are not held while it works.
        if (listener != null) {
            listener.onAlarm(alarmId);
        }
    }
}
