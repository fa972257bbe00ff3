/*
 * Cartoon response bean; its nested report holds an id and two image URLs, defaulting to empty
 * strings.
 */
package com.video.master.wowhttp.bean

import androidx.annotation.Keep

@Keep
class CartoonDataBean : BaseBean() {

    var cartoon_report: CartoonReport? = null

    @Keep
    class CartoonReport {
        var report_id = ""
        var author_image_url = ""
        var cartoon_image_url = ""
    }
}
