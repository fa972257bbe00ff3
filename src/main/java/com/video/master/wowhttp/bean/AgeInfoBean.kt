/*
 * Pairs an age with the face rectangle it belongs to; Gson maps the capitalized JSON keys onto
 * these private properties.
 */
package com.video.master.wowhttp.bean

import com.google.gson.annotations.SerializedName

data class AgeInfoBean(
        @SerializedName("Age")
        private var age: Int,
        @SerializedName("FaceRect")
        private var faceRect: FaceRect
) {

    /**
     * Keys X and Y fill left and top.
     */
    data class FaceRect(
            @SerializedName("X")
            private var left: Int,
            @SerializedName("Y")
            private var top: Int,
            @SerializedName("Width")
            private var width: Int,
            @SerializedName("Height")
            private var height: Int
    )
}
