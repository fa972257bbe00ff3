package com.video.master.utils

import android.content.Context
import android.content.Intent
import android.text.BidiFormatter
import android.text.TextDirectionHeuristics
import android.text.TextUtils
import android.view.View
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object AppInfo {
    /**
     * Gets the version code of the app, or an empty string if it cannot be read.
     */
    fun getVersionCode(context: Context): String {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Returns the GMT offset of the device's default time zone, wrapped for the current layout
     * direction.
     */
    fun getTimezoneGmtString(): String {
        val timezoneDate = Calendar.getInstance()
        val defaultTimezoneDate = Calendar.getInstance()
        timezoneDate.timeZone = defaultTimezoneDate.timeZone
        val year = defaultTimezoneDate[Calendar.YEAR]
        timezoneDate[year, Calendar.DECEMBER, 31, 13, 0] = 0
        val timezone = defaultTimezoneDate.timeZone
        return formatGmtString(timezone, true)
    }

    private fun formatGmtString(timezone: TimeZone, withMinutes: Boolean): String {
        val now = Date()
        // "ZZZZ" gives the GMT form, e.g. a zone five and a half hours ahead formats as
        // "GMT+05:30".
        val gmt = SimpleDateFormat("ZZZZ")
        gmt.timeZone = timezone
        // The offset is taken at the current instant, so it includes daylight saving only while
        // that is in effect.
        val semicolonGmtOffset = gmt.format(now)
        val bidiFormatter = BidiFormatter.getInstance()
        val isUsingRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
        // Wrapping keeps the sign and digits in order when the string sits inside right-to-left
        // text.
        return bidiFormatter.unicodeWrap(semicolonGmtOffset, if (isUsingRtl) TextDirectionHeuristics.RTL else TextDirectionHeuristics.LTR)
    }

    /**
     * Gets the package name of the home screen app, or null if none resolves or the system
     * resolver ("android") is returned.
     */
    fun getHomePackageName(context: Context): String? {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        val info = context.packageManager.resolveActivity(intent, 0)
        val activityInfo = info?.activityInfo ?: return null
        // When several home apps exist and none is the default, the resolved activity belongs to
        // "android".
        return if (activityInfo.packageName != "android") {
            activityInfo.packageName
        } else null
    }

    /**
     * Gets this app's package name.
     */
    fun getPackageName(context: Context): String {
        return context.packageName
    }

    /**
     * Names this app and its build in report upload paths, e.g. "com.zalmevik.video.master_12".
     */
    fun getAppTag(context: Context): String {
        // If the version code cannot be read, the tag ends with a bare "_".
        return context.packageName + "_" + getVersionCode(context)
    }
}
