package com.video.master.function.template.entity

import com.google.gson.annotations.SerializedName

/**
 * Transform of a layer at one frame; the defaults give the identity transform, centred with full
 * scale and alpha.
 */
class LayerTransform {
    //当前时间帧的旋转角度
    //顺时针
    @SerializedName("rotaion")
    val rotation = 0f
    //当前时间帧的位置 x / surfaceWidth
    @SerializedName("positionX")
    val positionX = 0.5f
    //当前时间帧的位置 y / surfaceHeight
    @SerializedName("positionY")
    val positionY = 0.5f
    //当前时间帧的缩放比例 x
    @SerializedName("scaleX")
    val scaleX = 1f
    //当前时间帧的缩放比例 y
    @SerializedName("scaleY")
    val scaleY = 1f
    //当前时间帧的图片透明度
    @SerializedName("alpha")
    val alpha = 1f
}
