/*
 * Assembles the tween parameters for the clip at index, taking its frame range and transforms from
 * the edit state, its size from the output config and its offset from the GL view's position.
 */
package com.video.master.function.template.editpage.tween

import com.video.master.function.template.editpage.base.TemplateEditState
import com.video.master.function.template.editpage.output.OutputSizeConfig
import com.video.master.gpuimage.animation.GLImageView
import com.video.master.utils.getOrNull
import com.video.master.utils.orDefault

/**
 * 补帧参数，来自于模板数据和输出视频参数
 */
object TweenParamBuilder {

    fun buildParams(dataModel: TemplateEditState,
                    sourceConfig: OutputSizeConfig,
                    glImageView: GLImageView,
                    index: Int): TweenAnimateParam {
        // A missing template config throws; a missing clip is tolerated.
        val templateConfig = dataModel.templateConfig ?: throw NullPointerException()
        val clipConfig = dataModel.clipList.getOrNull(index)

        // With no clip at index, the range falls back to 0 through Int.MAX_VALUE and frameData
        // stays null.
        val startFrame = clipConfig?.startFrame orDefault 0
        val endFrame = clipConfig?.endFrame orDefault Int.MAX_VALUE
        val frameData = clipConfig?.frameData

        val width = sourceConfig.width
        val height = sourceConfig.height

        val scaleThreshold = templateConfig.scaleThreshold
        val positionThreshold = templateConfig.positionThreshold

        // Frame rate is fixed at 25, and the view position is truncated toward zero, e.g. 12.7
        // becomes 12.
        return TweenAnimateParam(
                25,
                startFrame,
                endFrame,
                frameData,
                width,
                height,
                glImageView.posX.toInt(),
                glImageView.posY.toInt(),
                scaleThreshold,
                positionThreshold
        )
    }
}
