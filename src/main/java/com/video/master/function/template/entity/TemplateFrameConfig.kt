/*
 * Gson-mapped frame configuration for a template: picture count, total frames, per-picture frames,
 * per-frame layer transforms, position and scale thresholds, sequence frame rate, per-picture art
 * effects and glitch ranges. Absent keys keep their declared defaults, so haveImgSequence and
 * everyPicHaveConfig read as true. The SerializedName keys must stay spelled exactly as written.
 */
package com.video.master.function.template.entity

import com.google.gson.annotations.SerializedName
import java.util.HashMap

//模板参数配置
class TemplateFrameConfig {
    @SerializedName("picNumber")// 图片文件数量
    val picNumber = 0
    //总帧数
    @SerializedName("frameNumber")
    val frameNumber = 0
    //图片对应的帧数
    @SerializedName("picFrame")
    val picFrame: HashMap<String, Int>? = null
    //各帧的变换数据
    @SerializedName("frameData")
    val frameData: List<LayerTransform>? = null
    //相等剔除起始位置移动
    @SerializedName("positionThreshold")
    val positionThreshold = 0f
    //相等剔除起始缩放移动
    @SerializedName("scaleThreshold")
    val scaleThreshold = 0f
    //序列帧帧率
    @SerializedName("imageSquenceFPS")
    val imageSequenceFps = 0

    @SerializedName("beatingName")
    val beatingName: String? = null
    @SerializedName("keepFrame")
    val keepFrame = false
    // 每张图片的艺术效果配置
    @SerializedName("picArt")
    val picArt: HashMap<String, ArtConfig>? = null
    //故障范围
    @SerializedName("glitcheData")
    val glitcheData: List<GlitchRange>? = null

    //是否包含序列帧
    @SerializedName("haveImgSquence")
    val haveImgSequence = true

    //是否每张图片都有配置
    @SerializedName("everyPicHaveConfig")
    val everyPicHaveConfig = true
}
