/*
 * Render response holding an image string; toString also prints the inherited status result.
 */
package com.video.master.wowhttp.bean

import androidx.annotation.Keep

@Keep
class RenderDataBean : BaseBean() {
    var image: String = ""

    override fun toString(): String {
        return "RenderDataBean(image='$image', result:$status_result)"
    }
}
