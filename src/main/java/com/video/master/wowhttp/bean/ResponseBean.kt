/*
 * Gson target for a payload wrapped under "Response", exposing the result image while the request
 * id stays private.
 */
package com.video.master.wowhttp.bean

import com.google.gson.annotations.SerializedName

class ResponseBean {

    @SerializedName("Response")
    var response: ResponseInfo? = null

    class ResponseInfo {

        @SerializedName("ResultImage")
        var resultImage: String? = null

        @SerializedName("RequestId")
        private var requestId: String? = null
    }
}
