/*
 * Top-level shortcuts for the application context, verbose logging, EventBus sticky posting and
 * registration, Gson serialization without HTML escaping, and integer helpers that fall back to 0
 * on null.
 */
package com.video.master.utils

import android.app.Application
import com.google.gson.GsonBuilder
import com.video.master.application.WowApplication
import com.video.master.utils.logging.DebugLog
import org.greenrobot.eventbus.EventBus

/**
 * 获取全局context的简洁写法
 */
val application: Application
    get() = WowApplication.getAppContext()

/**
 * 记录info的简洁写法
 */
fun logInfo(tag: String, message: String?) {
    DebugLog.verbose(tag, message ?: "")
}

/**
 * 一个方便发送粘性事件的简洁写法
 */
fun Any.postStickyEvent() {
    EventBus.getDefault().postSticky(this)
}

/**
 * 一个方便注册EventBus的简洁写法
 */
fun Any.registerEventBus() {
    EventBus.getDefault().register(this)
}

fun Any.toJson(): String = GsonBuilder().disableHtmlEscaping().create().toJson(this)

fun Int?.orZero(): Int = this ?: 0

fun String?.parseInt(): Int {
    if (this == null) return 0
    return try {
        // toIntOrNull gives null for non-numeric or out-of-range text, such as "abc" or
        // "3000000000", so both become 0.
        this.toIntOrNull() ?: 0
    } catch (e: Exception) {
        0
    }
}
