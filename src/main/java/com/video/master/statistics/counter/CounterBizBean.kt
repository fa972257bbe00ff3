/*
 * Holds a lifetime count and a per-calendar-day count for one business, plus the time of the last
 * increment, which decides whether the day count still applies.
 */
package com.video.master.statistics.counter

import java.util.Calendar
import java.util.GregorianCalendar

data class CounterBizBean(
    var timeStamp: Long = System.currentTimeMillis(),
    var count: Int = 0,
    private val todayCount: Int = 0) {

    // 当天的计数，不是当天时清零
    private var currentTodayCount = todayCount

    private val calendar = GregorianCalendar.getInstance()

    init {
        calendar.timeInMillis = timeStamp
    }

    private fun resetToday() {
        if (!isToday()) {
            currentTodayCount = 0
        }
    }

    /**
     * Compares the last-touch date with today's date in the default calendar and time zone.
     */
    private fun isToday(): Boolean {
        val now = GregorianCalendar.getInstance()
        return calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                && calendar.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)
    }

    /**
     * Example: last touched yesterday with today count 5 returns 0, and the reset stays in memory.
     */
    fun getTodayCount(): Int {
        resetToday()
        return currentTodayCount
    }

    private fun touch() {
        timeStamp = System.currentTimeMillis()
        calendar.timeInMillis = timeStamp
    }

    /**
     * A stale day count restarts at 1, count always grows by one, and touch moves the stored day
     * to today.
     */
    fun increment() {
        resetToday()
        currentTodayCount = getTodayCount() + 1
        count += 1
        touch()
    }
}
