/*
 * Builds the home screen's display strings and its HomePageData card model, and creates the Intent
 * that opens HomeFunction2Activity. Every text comes from the app's string resources through
 * WowApplication.getApp(), so the application must exist before any call. buildHomePageData calls
 * TimeFormatter.isWithinDays with 7 and with 1 to choose one of three card shapes. The weekday
 * text is based on the app's first start time. shouldShowHomeVip puts the same 7-day check behind
 * an A/B test group read from ABTest.
 */
package com.video.master.function.home

import android.content.Context
import android.content.Intent
import com.video.master.abtest.ABTest
import com.video.master.application.WowApplication
import com.video.master.function.isDebugOnly
import com.video.master.function.home.data.HomePageData
import com.video.master.function.home.home2.HomeFunction2Activity
import com.video.master.utils.VersionUtils
import com.video.master.utils.logging.DebugLog
import com.video.master.utils.time.TimeFormatter
import com.zalmevik.video.master.R
import java.text.SimpleDateFormat
import java.util.Date

object HomePageManager {

    /**
     * 构建Intent，跳转至主页
     */
    @JvmStatic
    fun createIntent(context: Context): Intent {
        return Intent(context, HomeFunction2Activity::class.java)
    }

    /**
     * 根据Date获取当天是周几的描述文本
     */
    fun getWeekdayText(): String {
        // The first start time is used as epoch milliseconds, so the weekday is that of the first
        // launch, not of today.
        val date = Date(VersionUtils.getFirstStartTime())
        // Pattern EEEE gives the full weekday name in the default locale, e.g. a first start on a
        // Monday yields "Monday" in English, which is then put into the resource's format string.
        val sdf = SimpleDateFormat("EEEE")
        val weekday = String.format(
                WowApplication.getApp().getString(R.string.function_advance_coming_nex),
                sdf.format(date))
        DebugLog.verbose("HomePageManager", "用户安装应用当天是周几：$weekday")
        return weekday
    }

    /**
     * 获取明天的描述文本
     */
    fun getTomorrowText(): String {
        // When isWithinDays(1) is false the fixed "tomor" string is returned; otherwise the first
        // start's weekday text is used.
        return if (!TimeFormatter.isWithinDays(1)) {
            WowApplication.getApp().getString(R.string.function_advance_coming_tomor)
        } else {
            getWeekdayText()
        }
    }

    /**
     * 获取功能入口描述文本
     */
    fun getEntranceText(): String {
        return WowApplication.getApp().getString(R.string.template_video_entrance)
    }

    /**
     * 获取功能入口新功能 文本
     */
    fun getNewTitle(): String {
        return WowApplication.getApp().getString(R.string.home_new_title)
    }

    /**
     * 获取功能入口充电提示文本
     */
    fun getPowerTitle(): String {
        return WowApplication.getApp().getString(R.string.home_card_power_title)
    }

    /**
     * 获取Vip购买按钮文本
     */
    fun getVipPurchaseText(): String {
        return WowApplication.getApp().getString(R.string.home_vip_purchase)
    }

    /**
     * 构建HomePageData
     */
    fun buildHomePageData(): HomePageData {
        val vipText = getVipPurchaseText()
        // Only the 7-day check decides here; unlike shouldShowHomeVip, the A/B group is not
        // consulted.
        val showHomeVip = !TimeFormatter.isWithinDays(7)
        val powerTitle = getPowerTitle() //充电提示标语
        val entranceText = getEntranceText()
        return if (!showHomeVip) {
            // Hidden case: isShowNew is false and every new-feature field (title, coming text,
            // both images) is null; only the VIP, power and entrance texts are set.
            HomePageData(vipText, false, null, powerTitle, null, null, null, entranceText)
        } else {
            val newTitle = getNewTitle()
            // Same condition as getTomorrowText, so the two branches below match the two texts it
            // can return.
            val isTomorrow = !TimeFormatter.isWithinDays(1)
            DebugLog.verbose("HomePageManager", "是否用户安装当天: $isTomorrow")
            if (isTomorrow) {
                HomePageData(vipText,
                        true,
                        newTitle,
                        powerTitle,
                        WowApplication.getApp().getString(R.string.function_advance_coming_tomor),
                        R.drawable.a0o, R.drawable.a0p, entranceText)
            } else {
                val weekdayText = getWeekdayText()
                // Debug-only builds swap both images (a0u/a0v instead of a0s/a0t); the texts are
                // the same either way.
                val debugOnly = isDebugOnly()
                HomePageData(vipText,
                        true,
                        newTitle,
                        powerTitle,
                        weekdayText,
                        if (debugOnly) R.drawable.a0u else R.drawable.a0s,
                        if (debugOnly) R.drawable.a0v else R.drawable.a0t,
                        entranceText)
            }
        }
    }

    /**
     * 当前用户是否为测试组
     */
    fun isInTestGroup(): Boolean {
        val abTest = ABTest.getInstance()
        val user = abTest.user
        val isTestUser = ABTest.getInstance().isTestUser("b")
        val isTestPlan = ABTest.getInstance().isTestPlan("plan_f")
        val testPlan = ABTest.getInstance().testPlan
        DebugLog.verbose("HomePageManager", "AB用户类型：$user  是否是测试用户：$isTestUser")
        DebugLog.verbose("HomePageManager", "当前用户的测试方案：$testPlan  本次的测试方案：plan_f")
        // Only when the current plan is plan_f does the "b" user check decide; any other plan
        // gives false. The user, test-user and plan values read above feed only the log lines.
        return if (isTestPlan) {
            ABTest.getInstance().isTestUser("b")
        } else {
            false
        }
    }

    /**
     * 是否显示7天VIP卡片
     */
    fun shouldShowHomeVip(): Boolean {
        return if (isInTestGroup()) {// 是否为测试组： AB测试分流成功且为测试组
            // True only for the test group and only when isWithinDays(7) is false.
            !TimeFormatter.isWithinDays(7) //下载当天后的7天内显示
        } else {
            false
        }
    }
}
