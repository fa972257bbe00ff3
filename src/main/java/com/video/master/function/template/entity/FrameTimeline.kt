/*
 * Gson-mapped data for one frame range: per-frame layer transforms, lookup filter float arrays
 * keyed by string, and the range's start and end frames.
 */
package com.video.master.function.template.entity

import com.google.gson.annotations.SerializedName
import java.util.HashMap

//某段帧范围内的数据
class FrameTimeline {
    @SerializedName("frameData")
    var frameData: List<LayerTransform>? = null
    @SerializedName("lookupFilter")
    val lookupFilter: HashMap<String, FloatArray>? = null

    @SerializedName("startFrame")
    var startFrame = 0
    @SerializedName("endFrame")
    var endFrame = 0
}
