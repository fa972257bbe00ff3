/*
 * Wraps the statistics SDK: init registers the package name, channel id and server host and turns
 * on its job scheduling, and the upload methods send 101 and 19 reports. The 19 report starts as a
 * broadcast to Stat19Receiver, sent at once or by an alarm repeating every eight hours.
 */
package com.video.master.statistics.inner

import android.annotation.SuppressLint
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import com.cs.statistic.StatisticsManager
import com.cs.statistic.beans.OptionBean
import com.video.master.application.user.AppConstants
import com.video.master.statistics.inner.report.AppReportInfo
import com.video.master.statistics.inner.report.StatisticsInfo
import com.video.master.statistics.job.AlarmScheduler
import com.video.master.utils.application
import com.video.master.utils.logInfo
import com.video.master.utils.logging.DebugLog
import com.zalmevik.video.master.R

@SuppressLint("StaticFieldLeak")
object StatSdkManager {

    // 统计 sdk 的上传数据服务器
    private val HOST: String get() = application.getString(R.string.stat_server_host)

    private var statisticsManager: StatisticsManager? = null

    fun init(app: Application) {
        StatisticsManager.initBasicInfo(
            "com.example.video.master",
            AppConstants.getChannelId().toString(), arrayOf(HOST), null
        )
        StatisticsManager.enableApplicationStateStatistic(app)

        statisticsManager = StatisticsManager.getInstance(app)
        statisticsManager?.enableLog(DebugLog.enabled)
        statisticsManager?.setJobSchedulerEnable(true)
    }

    /**
     * 发送19协议上传广播
     */
    fun sendStat19Broadcast(context: Context) {
        logInfo( "StatSdkManger", "发送19协议上传广播")
        val intent = Intent("com.example.video.master.stat19.receiver")
        // From Android 8.0, implicit broadcasts do not reach manifest-registered receivers, so the
        // receiver is named explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.component = ComponentName(context, Stat19Receiver::class.java)
        }
        context.sendBroadcast(intent)
    }

    /**
     * 启动19协议定时上传
     */
    fun scheduleStat19Upload(context: Context) {
        logInfo( "StatSdkManger", "启动19协议定时上传")
        // 每8个小时上传一次
        val startTime = System.currentTimeMillis() + 8 * 3600 * 1000
        AlarmScheduler.scheduleRepeating(context, "com.example.video.master.stat19.receiver", 1000, startTime, 8 * 3600 * 1000L)
    }


    /**
     * 101协议上传
     */
    fun upload101Stat(bean: AppReportInfo) {
        val report = bean.buildReportString()
        // Fetches the SDK instance again rather than using statisticsManager; a null report type
        // or source id throws on !!.
        StatisticsManager.getInstance(application).uploadStaticDataForOptions(
            bean.getReportType()!!.toInt(), bean.getSourceId()!!.toInt(), report, null,
            OptionBean(3, true)
        )
        logInfo( "StatSdkManger", "上传101统计:$report")
    }

    /**
     * 19协议上传
     */
    fun upload19Stat(bean: StatisticsInfo) {
        val report = bean.toInfoString()
        StatisticsManager.getInstance(application).upLoadBasicInfoStaticData(
            "com.example.video.master", bean.status.toString(),
            bean.isLoaded, bean.isVisible, bean.path, bean.isFinished, report
        )
        logInfo( "StatSdkManger", "上传19协议:$report")
    }
}
