/*
 * Handles the stat19 broadcast, whether sent directly or by the repeating alarm, by building a
 * StatisticsInfo and uploading it through StatSdkManager.upload19Stat.
 */
package com.video.master.statistics.inner

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.video.master.abtest.ABTest
import com.video.master.application.user.AppConstants
import com.video.master.statistics.inner.report.StatisticsInfo
import com.video.master.utils.StoreUtils
import com.video.master.utils.logInfo

class Stat19Receiver : BroadcastReceiver() {

    private var started = false

    private var userId: String? = null

    private fun isFirstUpload(): Boolean {
        val key = "key_upload_new_user"
        // The key is written on the first call, so only the first upload after install reports
        // true and every later one reports false.
        return if (!StoreUtils.containsKey(key)) {
            StoreUtils.putBoolean(key, true)
            true
        } else {
            false
        }
    }

    private fun sendStat19() {
        // The user id is fetched once per receiver instance and reused for later broadcasts.
        if (userId == null) {
            userId = ABTest.getInstance().user
        }
        val info = StatisticsInfo()
        info.status = AppConstants.getChannelId().toLong()
        info.path = userId
        info.isVisible = false
        info.isLoaded = false
        info.isFinished = isFirstUpload()
        StatSdkManager.upload19Stat(info)
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // Any other action delivered to this receiver is ignored.
        if (intent?.action != "com.example.video.master.stat19.receiver") return
        if (!started) {
            started = true
        }
        logInfo( "DataJobManager", "Stat19Receiver -> 开始上传19协议数据")
        sendStat19()
    }
}
