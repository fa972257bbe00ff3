/*
 * Wraps the PrineRel SDK. init builds the parameters with a no-op uploader, starts the SDK and
 * registers a listener that posts a BuyUserInfoEvent on the event bus whenever user info arrives.
 * The getters read the SDK's current UserInfo and fall back to -1 or an empty token while none is
 * available. trackIfNeeded reports day-2 retention behind a stored flag. It relies on the install
 * time that AppUserManager saves, and reports only when now falls on a later calendar day but
 * inside the window that isNewTrackDay computes.
 */
package com.video.master.application.user

import android.app.Application
import app.prinerel.core.PrineRel
import app.prinerel.core.InitParam
import app.prinerel.core.Statistic19Uploader
import app.prinerel.core.UserInfoCallback
import base.framework.app.common.event.BuyUserInfoEvent
import com.cs.bd.prinerel.data.http.model.vrf.UserInfo
import com.cs.bd.commerce.util.LogUtils
import com.video.master.application.EventBusHelper
import com.video.master.utils.StoreUtils
import com.video.master.utils.logging.DebugLog
import com.video.master.utils.logInfo
import java.util.Calendar

object PrineRelManager {

    fun init(app: Application) {
        val initParamBuilder =
            InitParam.InitParamBuilder(app.packageName, NoopBuyCallback)
        initParamBuilder.setTimeoutMs(AppConstants.getChannelId())
        initParamBuilder.setDebugMode(false)
        LogUtils.setShowLog(DebugLog.enabled)
        PrineRel.INSTANCE.init(app, initParamBuilder.build())
        PrineRel.INSTANCE.registerCallback(BuyBroadcastListener)
    }

    fun getTrackerInfo(): UserInfo? = PrineRel.INSTANCE.getUserInfo()

    fun isTrackerReady() = getTrackerInfo() != null

    fun getTrackerStatus(): Int {
        return getTrackerInfo()?.getStatus() ?: -1
    }

    fun getVrfToken(): String {
        return getTrackerInfo()?.getToken() ?: ""
    }

    fun onBroadcastReceived(receive: Boolean) {
    }

    private object BuyBroadcastListener : UserInfoCallback {
        override fun onUserInfo(userInfo: UserInfo?) {
            onBroadcastReceived(true)
            logInfo("BuySdkManager", "收到买量广播:${userInfo.toString()}")
            EventBusHelper.post(BuyUserInfoEvent())
        }
    }

    fun trackIfNeeded() {
        if (isNewTrackDay()) {
            // The flag is written before reporting, and isNewTrackDay only checks that the key
            // exists, so later calls never report again.
            StoreUtils.putBoolean("key_user_track_time", true)
            PrineRel.INSTANCE.reportDay2Retention()
        }
    }

    private fun isNewTrackDay(): Boolean {
        val calendar = Calendar.getInstance()
        val installTime = AppUserManager.getInstallTime()
        calendar.timeInMillis = installTime

        // 安装日期
        val installYear = calendar.get(Calendar.YEAR)
        val installMonth = calendar.get(Calendar.MONTH)
        val installDay = calendar.get(Calendar.DAY_OF_MONTH)
        val hour = calendar.get(Calendar.HOUR)
        val AmPm = calendar.get(Calendar.AM_PM)
        // Turns the 12-hour HOUR field into hours left before midnight. For example, an install at
        // 15:20 gives HOUR 3 and PM, so restHour is 8 and restMinute is 40, which is 8h40m to
        // midnight.
        val restHour = if (AmPm == 1) 23 - hour - 12 else 23 - hour
        val restMinute = 60 - calendar.get(Calendar.MINUTE)
        val restMilliseconds = restHour * 60 * 60 * 1000L + restMinute * 60 * 1000L

        // 当前时间戳
        val now = System.currentTimeMillis()
        calendar.timeInMillis = now
        val nowYear = calendar.get(Calendar.YEAR)
        val nowMonth = calendar.get(Calendar.MONTH)
        val nowDay = calendar.get(Calendar.DAY_OF_MONTH)

        // True only when nothing has been tracked yet and now is on a different calendar day from
        // install but before the end of the following day. An install at 15:20 allows reports up
        // to 24h plus 8h40m later.
        return !StoreUtils.containsKey("key_user_track_time") &&
                now - installTime < 24 * 60 * 60 * 1000L + restMilliseconds &&
                (installYear != nowYear || installMonth != nowMonth || installDay != nowDay)
    }

    /**
     * Uploader handed to the SDK builder; its upload does nothing.
     */
    private object NoopBuyCallback : Statistic19Uploader {
        override fun upload() {
        }

    }
}
