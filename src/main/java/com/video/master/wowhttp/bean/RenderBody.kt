/*
 * Builds the render request body from a URL, a style code and two flags, returning it as JSON
 * text.
 */
package com.video.master.wowhttp.bean

import androidx.annotation.Keep
import com.video.master.utils.toJson

@Keep
class RenderBody {
    var url: String = ""
    var style_code: String = ""
    var save_result: Boolean = false
    var original_colors: Boolean = false


    companion object {
        /**
         * Arguments come in a different order from the fields: saveResult precedes styleCode here.
         */
        fun buildBody(url: String, saveResult: Boolean, styleCode: String, originalColors: Boolean): String {
            return RenderBody().apply {
                this.url = url
                this.save_result = saveResult
                this.style_code = styleCode
                this.original_colors = originalColors
            }.toJson()
        }
    }
}
