/*
 * Keeps one process-wide bitmap cache, reached through getInstance, that is sized to a tenth of
 * the maximum heap and keyed by strings.
 */
package com.video.master.function.edit

import android.graphics.Bitmap
import com.video.master.function.edit.magic.load.BitmapLruCache

class BitmapCache private constructor() {
    private val cache = BitmapLruCache(Runtime.getRuntime().maxMemory() / 10)

    fun clear() {
        cache.clear()
    }

    operator fun get(key: String): Bitmap? = cache.get(key)

    fun trimToSize(maxSize: Long): Boolean = cache.wouldExceed(maxSize)

    fun put(key: String, value: Bitmap) {
        // An existing entry for the key is kept, and the new bitmap is dropped.
        if (get(key) == null) {
            cache.put(key, value)
        }
    }

    companion object {
        private val instance = BitmapCache()
        @JvmStatic
        fun getInstance(): BitmapCache = instance
    }
}
