/*
 * Holds the editable background settings of a video (mode, color, blur strength and an image
 * path), where a null color falls back to black and a null blur to 0.
 */
package com.video.master.function.edit.bgcolor

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.FloatRange

class VideoBgParams(bgType: BgType, @ColorInt color: Int? = null,  @FloatRange(from = 0.0, to = 1.0) blurLevel: Float? = null) {
    /** 背景模式 */
    var bgType = bgType
    /** 背景颜色 */
    var color = color ?: Color.BLACK
    /** 模糊强度，[range 0~1] */
    var blurLevel = blurLevel ?: 0f
    /** 自定义背景图本地路径，可为空 */
    var imagePath: String = ""

    enum class BgType {
        NoBg, BlurBg, ColorBg
    }
}
