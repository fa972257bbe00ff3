/*
 * Callback contract that the alarm scheduler invokes when a scheduled alarm fires.
 */
package app.alarm;

public interface AlarmCallback {
    /**
     * 定时器事件回调
     *
     */
    void onAlarm();
}
