/*
 * Gson model of an A/B config response: it holds status, success and message fields plus a map of
 * keyed entries, and each entry carries test and filter ids and a list of configs.
 */
package com.video.master.application.abboard.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class AbConfigResponse {

    @SerializedName("status")
    var status: Int? = null

    @SerializedName("success")
    var success: Boolean? = null

    @SerializedName("message")
    var message: String? = null

    /**
     * Keyed by string; stays null when the field is absent from the JSON.
     */
    @SerializedName("datas")
    var datas: Map<String, Data>? = null

    @Keep
    class Data {
        @SerializedName("abtest_id")
        var abtestId: Int? = null

        @SerializedName("filter_id")
        var filterId: Int? = null

        @SerializedName("cfgs")
        var cfgs: List<BaseAbConfig>? = null
    }
}
