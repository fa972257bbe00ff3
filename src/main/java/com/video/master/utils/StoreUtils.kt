/*
 * Exposes the default MMKV instance through typed get and put helpers. The instance is created
 * lazily on first use, so MMKV must be initialized before any of these methods runs.
 */
package com.video.master.utils

import com.tencent.mmkv.MMKV

object StoreUtils {

    val instance: MMKV by lazy {
        MMKV.defaultMMKV()
    }

    fun containsKey(key: String): Boolean {
        return instance.containsKey(key)
    }

    fun getLong(key: String): Long {
        // Without a default, a missing key decodes as 0. Use containsKey to tell it apart from a
        // stored 0.
        return instance.decodeLong(key)
    }    @JvmStatic fun putLong(key: String, value: Long): Boolean {
        return instance.encode(key, value)
    }

    @JvmStatic
    fun putString(key: String, value: String?): Boolean {
        return instance.encode(key, value)
    }

    @JvmStatic
    fun putBoolean(key: String, value: Boolean): Boolean {
        return instance.encode(key, value)
    }

    @JvmStatic
    fun getLong(key: String, defaultValue: Long): Long {
        return instance.decodeLong(key, defaultValue)
    }

    @JvmStatic
    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return instance.decodeBool(key, defaultValue)
    }

    /**
     * Null for a key that was never stored.
     */
    @JvmStatic
    fun getString(key: String): String? {
        return instance.decodeString(key)
    }
}
