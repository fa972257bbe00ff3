/*
 * Holds one use of a glitch effect: its type, a creation time in epoch milliseconds, a list of
 * time intervals stored as long arrays, and the bounds of the interval currently being recorded.
 * Every field is a mutable var with a default, so a no-argument record uses GlitchRgb and the
 * current clock.
 */
package com.video.master.function.edit.glitch.data

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 故障信息
 */
data class GlitchRecord(
    /**
     * 故障类型
     */
    var glitch: GlitchType = GlitchType.GlitchRgb,
    /**
     * 时间
     */
    var time: Long = System.currentTimeMillis(),
    /**
     * 区间
     */
    var timeList: MutableList<LongArray> = ArrayList(),
    /**
     * 当前故障开始时间
     */
    var curStartTime: Long = 0,
    /**
     * 当前故障结束时间
     */
    var curEndTime: Long = 0
) {
    private fun formatDate(time: Long): String {
        return format(time, "yyyy-MM-dd HH:mm:ss")
    }

    @SuppressLint("SimpleDateFormat")
    private fun format(time: Long, pattern: String): String {
        val date = Date(time)
        // A new formatter is built on each call using the default locale and time zone, so the
        // printed time follows device settings.
        val format = SimpleDateFormat(pattern)
        return format.format(date)
    }

    /**
     * Only the creation time is printed as a date. The current bounds print as raw numbers, and
     * each LongArray in timeList prints in its default object form rather than its contents.
     */
    override fun toString(): String {
        return "GlitchRecord(" +
                "glitch=" + glitch +
                ", time=" + formatDate(time) +
                ", interval=" + timeList +
                "\n，" +
                " curStartTime=" + curStartTime + "\n" +
                ", curEndTime=" + curEndTime + "\n"
    }

}
