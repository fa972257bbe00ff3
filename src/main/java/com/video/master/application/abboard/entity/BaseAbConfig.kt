/*
 * Open Gson base for A/B configs, carrying only the cfg_id field.
 */
package com.video.master.application.abboard.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
open class BaseAbConfig {
    @SerializedName("cfg_id")
    var cfgId: Int? = null
}
