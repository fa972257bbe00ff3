/*
 * Schedules a repeating wake-up alarm that fires a broadcast with the given action, addressed to
 * this app's package only.
 */
package com.video.master.statistics.job

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

object AlarmScheduler {
    /**
     * 定时广播，指定间隔时间定时给receiver发送广播
     *
     * @param context
     * @param action
     * @param requestCode
     * @param triggerAtMillis 第一次发广播时间
     * @param intervalMillis 发广播时间间隔
     */
    fun scheduleRepeating(
        context: Context,
        action: String,
        requestCode: Int,
        triggerAtMillis: Long,
        intervalMillis: Long
    ) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(action).apply {
            // setPackage makes the broadcast explicit, so only receivers in this app get it.
            setPackage(context.packageName)
        }
        // The same requestCode and action yield the same PendingIntent, so calling again replaces
        // the earlier alarm instead of adding a second one.
        val alarmIntent =
            PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        alarmManager.setRepeating(
            AlarmManager.RTC_WAKEUP,
            triggerAtMillis,
            intervalMillis,
            alarmIntent
        )
    }
}
