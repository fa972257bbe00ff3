/*
 * Gson-mapped art effect settings: an effect id, its intensity and whether to keep the original
 * color.
 */
package com.video.master.function.template.entity

import com.google.gson.annotations.SerializedName

class ArtConfig {
    @SerializedName("artId")
    val artId: String? = null
    @SerializedName("intensity")
    val intensity = 0f
    @SerializedName("originalColor")
    val originalColor = false
}
