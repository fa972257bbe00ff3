/*
 * Gson-mapped span of frames, from startFrame to endFrame, tagged with the name of a glitch type.
 */
package com.video.master.function.template.entity

import com.google.gson.annotations.SerializedName

//故障范围
class GlitchRange {
    @SerializedName("startFrame")
    val startFrame: Int = 0
    @SerializedName("endFrame")
    val endFrame: Int = 0
    @SerializedName("name")
    val name: String? = null // 故障类型
}
