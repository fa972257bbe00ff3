/*
 * Keeps a started service that registers a receiver for "action_load_data" and arms an alarm
 * firing that action every 28,800,000 ms (8 hours), first 8 hours after creation. Each broadcast
 * calls DataJobManager.loadData. The receiver is registered in onCreate and unregistered in
 * onDestroy, and binding is not supported.
 */
package com.video.master.statistics.job

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import androidx.lifecycle.LifecycleService
import com.video.master.utils.logInfo

/**
 * Service实现定时轮训
 */
class AppDataService : LifecycleService() {

    class DataLoadReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent?) {
            if (intent?.action == "action_load_data") {
                logInfo("DataJobManager", "收到定时加载数据信息，开始加载...")
                DataJobManager.loadData(context)
            }
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        super.onBind(intent)
        // Returning null means the service can only be started, not bound.
        return null
    }

    override fun onCreate() {
        super.onCreate()

        receiver = DataLoadReceiver()
        // 注册广播接收
        val intentFilter = IntentFilter()
        intentFilter.addAction("action_load_data")
        registerReceiver(receiver, intentFilter)
        // 定时广播
        AlarmScheduler.scheduleRepeating(
            this, "action_load_data",
            1001,
            System.currentTimeMillis() + 28800000L,
            28800000L
        )
        logInfo("DataJobManager", "AppDataService开启轮训服务")
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(receiver)
    }

    /**
     * Set in onCreate and passed to unregisterReceiver in onDestroy, so onCreate must have run
     * first.
     */
    private var receiver: DataLoadReceiver? = null

}
