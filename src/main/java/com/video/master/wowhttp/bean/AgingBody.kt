/*
 * Wraps an image string with its age entries and serializes both as one request body.
 */
package com.video.master.wowhttp.bean

import com.google.gson.annotations.SerializedName
import com.video.master.utils.toJson

data class AgingBody(
        @SerializedName("Image")
        private var image: String,
        @SerializedName("AgeInfos")
        private var ageInfoList: List<AgeInfoBean>
) {

    companion object {
        /**
         * Builds the wrapper and returns its JSON text directly.
         */
        fun toJson(image: String, ageInfoList: List<AgeInfoBean>): String {
            return AgingBody(image, ageInfoList).toJson()
        }
    }
}
