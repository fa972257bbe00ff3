/*
 * Saves the raw A/B json through StoreUtils and sets a flag recording that a config has been
 * received; AbConfigManager runs it on a pool thread.
 */
package com.video.master.application.abboard

import com.video.master.utils.StoreUtils
import com.video.master.utils.logInfo

internal class SaveAbJsonTask(private val json: String) : Runnable {
    override fun run() {
        StoreUtils.putString("key_mp_cache_json", json)
        StoreUtils.putBoolean("key_has_get_ab_bool", true)
        logInfo("AbRequestManager", "保存AB完成")
    }
}
