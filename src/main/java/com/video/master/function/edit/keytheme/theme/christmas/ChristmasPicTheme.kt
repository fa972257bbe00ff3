/*
 * Builds the Christmas filters for the edited clip sequence. Every clip gets a full-frame layer
 * item. A video clip is also added to a video layer. A picture is either scaled in the halo layer
 * or given its own framed group that slides and grows. Each clip's time window comes from
 * ClipTimings sums of trim durations over editInfos. The first clip's start is shifted by
 * totalDuration.
 */
package com.video.master.function.edit.keytheme.theme.christmas

import com.video.master.function.edit.data.VideoInfo
import com.video.master.function.edit.keytheme.frame.ClipTimings
import com.video.master.function.edit.keytheme.theme.FrameComponent
import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType
import com.video.master.function.edit.keytheme.theme.ThemeModel
import com.video.master.gpuimage.animation.AnimationSet2
import com.video.master.gpuimage.animation.ScaleAnimation2
import com.video.master.gpuimage.animation.TranslateAnimation2
import com.video.master.gpuimage.animation.VectorAnimation
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.BlurGroupFilter
import com.video.master.gpuimage.filter.DefaultFilterGroup
import com.video.master.gpuimage.filter.ExternalOesAlphaFilter
import com.video.master.gpuimage.scale.GPUImageScaleType

/**
 * @description : 圣诞节 图片 + 视频
 */
class ChristmasPicTheme(themeId: Int, themeModel: ThemeModel) : FrameComponent(themeId, themeModel) {

    /**
     * Pictures tagged ChristmasPicFunctionStart slide vertically; every other picture that reaches
     * here slides horizontally.
     */
    private fun createPicItem(index: Int): BaseFilter {
        return when (editInfos[index].functionType) {
            KeyThemeFunctionType.ChristmasPicFunctionStart -> {
                createPicSlideFrame(index)
            }
            else -> {
                createPicFrame(index)
            }
        }
    }

    /**
     * Scales the clip's frame from 1 to 1.1 across the clip's own time window, with texture
     * cropping.
     */
    private fun addHaloAnimation(q: DefaultFilterGroup, index: Int) {
        val haloFrameRange = 1f to 1.1f
        // For example, with trims of 2000 and 3000 ms, index 1 runs from 2000 to 5000 ms; index 0
        // instead starts at totalDuration.
        var startTime = ClipTimings.sumTrimDurationBefore(editInfos, index)
        if (index == 0) {
            startTime += totalDuration
        }
        val endTime = ClipTimings.sumTrimDurationInclusive(editInfos, index)

        val item = generateFrameGlImageView(index).apply {
            animation = ScaleAnimation2().apply {
                this.startTime = startTime
                this.endTime = endTime
                this.duration = endTime - startTime
                fromScaleX = haloFrameRange.first
                toScaleX = haloFrameRange.second
                fromScaleY = haloFrameRange.first
                toScaleY = haloFrameRange.second
                setTextureCrop(true)
            }
        }
        q.addItem(item)
    }

    /**
     * Adds the video clip to the given layer using generateFrameGlImageView's default scale type.
     */
    private fun addVideoItem(h1: ExternalOesAlphaFilter, i: Int) {
        generateFrameGlImageView(i).also {
            h1.addItem(it)
        }
    }

    /**
     * Pans the frame 200 px to the left over the clip's window, starting from an offset of 90 px.
     * A scale set first in the animation set grows the frame by 200 px of its width, fixed from
     * -2000 ms. For example, a width of 800 gives a scale of 1.25.
     */
    private fun createPicFrame(index: Int): BaseFilter {
        var startTime = ClipTimings.sumTrimDurationBefore(editInfos, index)
        if (index == 0) {
            startTime += totalDuration
        }
        val endTime = ClipTimings.sumTrimDurationInclusive(editInfos, index)
        val item = generateFrameGlImageView(index).apply frame@{
            offsetX = 200f / 2 - 10f
            animation = AnimationSet2().apply {
                // 左进动画
                addAnimation(TranslateAnimation2().apply {
                    deltaX = -200f
                    this.startTime = startTime
                    this.endTime = endTime
                    duration = endTime - startTime
                })
                // 缩放动画
                insertAnimation(0, ScaleAnimation2().apply {
                    this.startTime = -2000L
                    val scale = 200f / this@frame.width + 1f
                    fromScaleX = 1f
                    fromScaleY = 1f
                    toScaleX = scale
                    toScaleY = scale
                    fillAfter = true
                    setAbsolute(true)
                })
            }
        }
        return DefaultFilterGroup().apply {
            // The texture transform is centred and sized to the item. For example, a 540-wide item
            // on a 1080 output gives texX 0.25 and an x range of 0.25–0.75.
            val texX = item.width / this@ChristmasPicTheme.getOutputWidth() / 2
            val texY = item.height / this@ChristmasPicTheme.getOutputHeight() / 2
            textureTransform = VectorAnimation(0.5f - texX, 0.5f + texX, 0.5f - texY, 0.5f + texY)
            addItem(item)
        }
    }

    /**
     * Works like createPicFrame but moves vertically: it pans the frame 200 px up from an offset
     * of 90 px. The scale is based on height and starts 1000 ms before the clip, ending with it.
     */
    private fun createPicSlideFrame(index: Int): BaseFilter {
        var startTime = ClipTimings.sumTrimDurationBefore(editInfos, index)
        if (index == 0) {
            startTime += totalDuration
        }
        val endTime = ClipTimings.sumTrimDurationInclusive(editInfos, index)
        val item = generateFrameGlImageView(index).apply frame@{
            offsetY = 200f / 2 - 10f
            animation = AnimationSet2().apply {
                addAnimation(TranslateAnimation2().apply {
                    deltaY = -200f
                    this.startTime = startTime
                    this.endTime = endTime
                    this.duration = endTime - startTime
                })
                addAnimation(ScaleAnimation2().apply {
                    this.startTime = startTime - 1000
                    this.endTime = endTime
                    val scale = 200f / this@frame.height + 1f
                    fromScaleX = 1f
                    fromScaleY = 1f
                    toScaleX = scale
                    toScaleY = scale
                    fillAfter = true
                    setAbsolute(true)
                })
            }
        }
        return DefaultFilterGroup().apply {
            val texX = item.width / this@ChristmasPicTheme.getOutputWidth() / 2
            val texY = item.height / this@ChristmasPicTheme.getOutputHeight() / 2
            textureTransform = VectorAnimation(0.5f - texX, 0.5f + texX, 0.5f - texY, 0.5f + texY)
            addItem(item)
        }
    }

    /**
     * Clears the inherited filters list and rebuilds it on every call. Five shared layers come
     * first, then one group is appended for each picture that is not a halo picture.
     */
    override fun buildFilters(): MutableList<BaseFilter> {
        filters.clear()
        // fullVideoLayer and fullPictureLayer hold full-frame video and picture layers; videoLayer
        // and haloLayer hold the video and halo layers above them. Per-picture groups are appended
        // after all of these.
        val fullVideoLayer = ExternalOesAlphaFilter()
        val fullPictureLayer = DefaultFilterGroup()
        val blurLayer = BlurGroupFilter()
        val videoLayer = ExternalOesAlphaFilter()
        val haloLayer = DefaultFilterGroup()
        filters.addAll(listOf(fullVideoLayer, fullPictureLayer, blurLayer, videoLayer, haloLayer))
        editInfos.forEachIndexed { index, item ->
            when (item.mediaInfo) {
                is VideoInfo -> {
                    // A video clip appears twice: full-frame in fullVideoLayer and at its default
                    // scale in videoLayer.
                    fullVideoLayer.addItem(generateFrameGlImageView(index, GPUImageScaleType.FULL))
                    addVideoItem(videoLayer, index)
                }
                else -> {
                    fullPictureLayer.addItem(generateFrameGlImageView(index, GPUImageScaleType.FULL))
                    // Halo pictures go into the shared halo layer; all other pictures get their
                    // own filter group, appended after the shared layers.
                    if (item.functionType == KeyThemeFunctionType.ChristmasPicFunctionHalo) {
                        addHaloAnimation(haloLayer, index)
                    } else {
                        createPicItem(index).apply {
                            filters.add(this)
                        }
                    }
                }
            }
        }
        return filters
    }

}
