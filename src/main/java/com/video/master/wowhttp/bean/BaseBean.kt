/*
 * Common parent of response beans, carrying a nullable status result.
 */
package com.video.master.wowhttp.bean

import androidx.annotation.Keep
import com.video.master.wowhttp.okhttp.callback.Result

@Keep
open class BaseBean {
    var status_result: Result.StatusResult? = null
}
