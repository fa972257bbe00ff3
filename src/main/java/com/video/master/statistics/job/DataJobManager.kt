/*
 * Starts periodic data loading. On Android 8.0 and above it schedules a persisted JobScheduler job
 * with ID 2000 that runs every 8 hours. Below that it starts AppDataService, which uses an alarm
 * instead. Once registerEventBus has been called, it also receives AbConfigUpdateEvent from
 * EventBus and answers by re-requesting the AB config.
 */
package com.video.master.statistics.job

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresApi
import base.framework.common.config.event.AbConfigUpdateEvent
import com.video.master.application.abboard.AbRequestManager
import com.video.master.utils.application
import com.video.master.utils.logInfo
import com.video.master.utils.registerEventBus
import org.greenrobot.eventbus.Subscribe

object DataJobManager {
    @RequiresApi(21)
    private fun scheduleJob(context: Context) {
        val jobService = ComponentName(context, AppDataJobService::class.java)
        // JobInfo.NETWORK_TYPE_ANY 表示在WiFi或移动网络都可以
        //setPersisted() 表示设备关机在重启之后是否继续运行
        val builder = JobInfo.Builder(
            2000,
            jobService
        ).setRequiredNetworkType(
            JobInfo.NETWORK_TYPE_ANY
        ).setPersisted(true)
        // 28,800,000 ms is 8 hours. The ID 2000 must match the check in
        // AppDataJobService.onStartJob, or the job runs without loading.
        builder.setPeriodic(28800000L)

        val jobScheduler = context.getSystemService(
            Context.JOB_SCHEDULER_SERVICE
        ) as JobScheduler
        // Scheduling again with the same ID replaces the pending job rather than adding a second
        // one.
        jobScheduler.schedule(builder.build())
    }

    fun registerEventBus() {
        (this as Any).registerEventBus()
    }

    fun start() {
        val context = application
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 适配8.0及以上
            scheduleJob(context)
            logInfo("DataJobManager", "采用JobService方式启动")
        } else {
            context.startService(Intent(context, AppDataService::class.java))
            logInfo("DataJobManager", "采用Service方式启动")
        }
    }

    fun loadData(context: Context) {
    }

    @Subscribe
    fun onAbConfigUpdate(event: AbConfigUpdateEvent) {
        logInfo("DataJobManager", "买量身份更新，刷新业务数据...")
        AbRequestManager.requestAbConfig(application)
    }
}
