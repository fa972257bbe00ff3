/*
 * Detects the first launch and records the install time through persisted StoreUtils keys. On its
 * first call, init checks for the first-enter key. If the key is absent, init writes it and stores
 * the current time as the install time. getInstallDays turns that stored time into a day count
 * that starts at 1.
 */
package com.video.master.application.user

import com.video.master.abtest.ABTest
import com.video.master.abtest.TestUser
import com.video.master.utils.StoreUtils
import com.video.master.utils.logInfo

object AppUserManager {
    /**
     * Process-wide flag, so repeat calls to init return at once.
     */
    private var initialized = false

    fun init() {
        if (initialized) {
            return
        }
        initialized = true

        checkFirstEnter()
    }

    private fun checkFirstEnter(): Boolean {
        val containedFirstEnterKey = StoreUtils.containsKey("key_user_first_enter")

        val isNewUser = !containedFirstEnterKey
        logInfo("AppUserManager", "是否为新用户:$isNewUser")
        if (isNewUser) {
            // 首次启动
            StoreUtils.putBoolean("key_user_first_enter", true)
            recordFirstEnter()
            return true
        }

        return false
    }

    private fun recordFirstEnter() {
        saveInstallTime()
    }

    private fun saveInstallTime() {
        val now = System.currentTimeMillis()
        StoreUtils.putLong("key_user_install_time", now)
    }

    fun getInstallTime(): Long {
        return StoreUtils.getLong("key_user_install_time")
    }

    fun getInstallDays(): Int {
        val installTime = getInstallTime()
        val deltaTime = System.currentTimeMillis() - installTime
        // 安装当天记为第1天
        val days = deltaTime / 1000L / 3600L / 24L + 1L
        // Falls back to 1 when the stored time lies more than a day ahead of now, since the
        // truncated count plus one is then zero or negative.
        return if (days > 0L) {
            days.toInt()
        } else {
            1
        }
    }

    fun isTestUserZ(): Boolean {
        return ABTest.getInstance().isTestUser(TestUser.USER_Z)
    }
}
