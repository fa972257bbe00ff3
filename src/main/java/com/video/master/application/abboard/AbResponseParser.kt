/*
 * Turns the A/B server's JSON into an AbConfigResponse using a Gson that carries
 * DatasDeserializer. That deserializer chooses each sid's config class from the map given to
 * parse.
 */
package com.video.master.application.abboard

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.video.master.application.abboard.entity.AbConfigResponse
import com.video.master.application.abboard.entity.BaseAbConfig
import com.video.master.utils.logInfo
import java.lang.reflect.Type

/**
 * Parses the A/B server's answer; the configs of each sid are read as the class that
 * AbBusinessSidTable binds to it (BaseAbConfig for unbound sids).
 */
class AbResponseParser {

    companion object {
        /**
         * Key of a sid in the response's "datas" map.
         */
        @JvmStatic
        fun sidToKey(sid: Int): String = sid.toString()
    }

    /**
     * Null or empty JSON gives null. Parse errors and IllegalStateException, for example a
     * non-object where an object is expected, are logged and also give null.
     */
    fun parse(businessSids: Map<Int, Class<*>>, json: String?): AbConfigResponse? {
        if (json.isNullOrEmpty()) {
            return null
        }
        return try {
            AbConfigGson.buildGson(DatasDeserializer(businessSids)).fromJson(json, AbConfigResponse::class.java)
        } catch (e: JsonParseException) {
            logInfo("AbRequestManager", "解析AB失败:" + e.message)
            null
        } catch (e: IllegalStateException) {
            logInfo("AbRequestManager", "解析AB失败:" + e.message)
            null
        }
    }

    private class DatasDeserializer(private val businessSids: Map<Int, Class<*>>) :
        JsonDeserializer<Map<String, AbConfigResponse.Data>> {

        override fun deserialize(
            json: JsonElement, typeOfT: Type, context: JsonDeserializationContext
        ): Map<String, AbConfigResponse.Data> {
            val result = HashMap<String, AbConfigResponse.Data>()
            // Every value must be a JSON object; otherwise asJsonObject throws
            // IllegalStateException, which parse catches.
            for ((key, value) in json.asJsonObject.entrySet()) {
                val item = value.asJsonObject
                val data = AbConfigResponse.Data()
                // A missing or JSON-null field leaves the id null.
                data.abtestId = item.get("abtest_id")?.takeUnless { it.isJsonNull }?.asInt
                data.filterId = item.get("filter_id")?.takeUnless { it.isJsonNull }?.asInt
                // Each key is matched by a linear search against the sids' string form, so sid 101
                // matches key "101".
                val configClass = businessSids.entries.firstOrNull { sidToKey(it.key) == key }?.value
                    ?: BaseAbConfig::class.java
                // A missing or null "cfgs" leaves cfgs null. Otherwise each element is
                // deserialized as configClass through Gson's context.
                data.cfgs = item.get("cfgs")?.takeUnless { it.isJsonNull }?.asJsonArray
                    ?.map { context.deserialize<BaseAbConfig>(it, configClass) }
                result[key] = data
            }
            return result
        }
    }
}
