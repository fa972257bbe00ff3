/*
 * Gson-mapped template metadata parsed from a JSON string. @Keep stops shrinking from removing or
 * renaming the class that reflection relies on.
 */
package com.video.master.function.template.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.video.master.utils.JsonUtils

@Keep
class TemplateDescription {
    @SerializedName("classify")
    var classify = 0
    @SerializedName("price")
    var price = 0
    @SerializedName("intro")
    var intro: String? = null
    /**
     * Here the JSON keys differ from the property names: Pnum maps to pnum and tips maps to desc.
     */
    @SerializedName("Pnum")
    var pnum = 0
    @SerializedName("tips")
    var desc: String? = null
    @SerializedName("user")
    var user: String? = null
    @SerializedName("time")
    var time = 0
    @SerializedName("innerbeat")
    var innerbeat = false
    @SerializedName("artclass")
    var artclass = 0

    companion object {
        /**
         * The result is nullable. TemplateListConverter falls back to default values when it is
         * null.
         */
        fun fromJson(json: String): TemplateDescription? {
            return JsonUtils.fromJson(json, TemplateDescription::class.java)
        }
    }
}
