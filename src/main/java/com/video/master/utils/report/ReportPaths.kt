/*
 * Builds relative upload paths for report images in the form image/cartoon/report/<yyyyMMdd>/<app
 * tag>/<millis><digit>.jpg. The path is computed again on each getReportPath call of the returned
 * provider, so the date and file name are fresh every time. Both getters hand out one shared
 * provider object each, and callers pass a Context on every call instead of holding a path.
 */
package com.video.master.utils.report

import android.content.Context
import com.video.master.utils.AppInfo
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object ReportPaths {
    private val reportPath: ReportPathProvider = ReportPathProvider { context ->
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
        val time = sdf.format(Calendar.getInstance().time)
        // Math.random() is below 1, so this digit is 0..9 and is appended after the millisecond
        // timestamp; for example, millis 123456 and digit 7 give 1234567.jpg.
        val num = (Math.random() * 10).toInt()
        val fileName = "" + System.currentTimeMillis() + num + ".jpg"
        "image/cartoon/report/$time/${AppInfo.getAppTag(context)}/$fileName"
    }

    private val cartoonReportPath: ReportPathProvider = ReportPathProvider { context ->
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
        val time = sdf.format(Calendar.getInstance().time)
        val num = (Math.random() * 10).toInt()
        val fileName = "" + System.currentTimeMillis() + num + ".jpg"
        "image/cartoon/report/$time/${AppInfo.getAppTag(context)}/$fileName"
    }

    /** 报告路径获取
     *  @return  路径提供者
     **/
    fun getReportPath(): ReportPathProvider {
        return reportPath
    }

    /** 漫画报告路径获取
     *  @return  路径提供者
     **/
    fun getCartoonReportPath(): ReportPathProvider {
        return cartoonReportPath
    }
}
