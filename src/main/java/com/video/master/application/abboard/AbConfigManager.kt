/*
 * Keeps the latest A/B config map in memory, keyed by the string form of a sid, and writes the raw
 * json on a background pool thread.
 */
package com.video.master.application.abboard

import android.os.AsyncTask
import com.video.master.application.abboard.entity.AbConfigResponse

object AbConfigManager {

    private var cache: Map<String, AbConfigResponse.Data>? = null

    fun getData(sid: Int): AbConfigResponse.Data? {
        return cache?.get(AbResponseParser.sidToKey(sid))
    }

    @Synchronized
    fun save(json: String, response: AbConfigResponse) {
        // A response whose datas is null keeps the previous cache, but its json is still saved.
        response.datas?.let {
            cache = it
        }
        // persist the raw json off the calling thread
        AsyncTask.THREAD_POOL_EXECUTOR.execute(SaveAbJsonTask(json))
        onSaved()
    }

    private fun onSaved() {
    }
}
