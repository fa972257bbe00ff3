/*
 * Runs a task on a repeating alarm and remembers, per request key, which alarm and preferences
 * belong to it. callRepeat registers the key and schedules the alarm. After a response,
 * RepeatRequestInterceptor calls recordSuccess so the alarm's trigger time is saved.
 * cancelRepeatCall drops the key and cancels its alarm.
 */
package com.cs.bd.commerce.util.retrofit.Interceptor;

import android.content.SharedPreferences;
import android.util.Log;

import com.cs.bd.commerce.util.CustomAlarm;

import java.util.HashMap;

public class RepeatRequestCtrl {

    public static final String REPEAT_REQUEST_KEY = "repeat_request_key";

    private static RepeatRequestCtrl sInstance;

    public static RepeatRequestCtrl getInstance() {
        if (sInstance == null) {
            synchronized (RepeatRequestCtrl.class) {
                if (sInstance == null) {
                    sInstance = new RepeatRequestCtrl();
                }
            }
        }
        return sInstance;
    }

    /**
     * Maps each request key to its alarm parameters; shared by callRepeat, cancelRepeatCall and
     * recordSuccess.
     */
    private HashMap<String, RepeatRequestParam> mParamHashMap = new HashMap<>();

    private RepeatRequestCtrl() {
    }

    public void callRepeat(final SharedPreferences sp,
                           final CustomAlarm alarm,
                           final int alarmId,
                           long firstDelay,
                           long repeatInterval,
                           String requestKey,
                           final Runnable runnable) {
        // A duplicate key only logs a warning with a stack trace; the put below then replaces the
        // earlier entry for that key.
        if (mParamHashMap.containsKey(requestKey)) {
            Log.w("chttp", "[RepeatRequestCtrl#callRepeat] "
                    + "requestKey已存在，请检查是否requestKey定义重复！", new Throwable());
        }
        mParamHashMap.put(requestKey, new RepeatRequestParam(sp, alarm, alarmId));

        // Each alarm firing runs the task; the alarm id passed to the listener is not used.
        alarm.alarmRepeatInRealTime(sp, alarmId, firstDelay, repeatInterval, true, new CustomAlarm.OnAlarmListener() {
            @Override
            public void onAlarm(int alarmId) {
                runnable.run();
            }
        });
    }

    public void cancelRepeatCall(String requestKey) {
        // The entry is removed before cancelling, so a second cancel for the same key finds
        // nothing and does nothing.
        RepeatRequestParam param = mParamHashMap.remove(requestKey);
        if (param != null && param.mAlarm != null) {
            param.mAlarm.cancelAlarm(param.mAlarmId);
        }
    }

    /**
     * Keys with no registered entry are ignored, including the null key that comes from a request
     * without the header.
     */
    void recordSuccess(String requestKey) {
        RepeatRequestParam param = mParamHashMap.get(requestKey);
        if (param != null) {
            param.saveTriggerTime();
        }
    }

    class RepeatRequestParam {
        SharedPreferences mSp;
        CustomAlarm mAlarm;
        int mAlarmId;

        RepeatRequestParam(SharedPreferences sp,
                           CustomAlarm alarm,
                           int alarmId) {
            mSp = sp;
            mAlarm = alarm;
            mAlarmId = alarmId;
        }

        void saveTriggerTime() {
            mAlarm.saveTriggerTime(mSp, mAlarmId);
        }
    }
}
