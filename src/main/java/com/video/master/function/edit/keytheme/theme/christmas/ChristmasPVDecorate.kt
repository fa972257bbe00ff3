package com.video.master.function.edit.keytheme.theme.christmas

import android.graphics.BitmapFactory
import com.video.master.function.edit.keytheme.frame.BitmapLoader
import com.video.master.function.edit.keytheme.frame.ClipTimings
import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType
import com.video.master.function.edit.keytheme.theme.OverlayComponent
import com.video.master.function.edit.keytheme.theme.ThemeModel
import com.video.master.gpuimage.animation.AnimationSet2
import com.video.master.gpuimage.animation.FloatAnimation
import com.video.master.gpuimage.animation.GLImageView
import com.video.master.gpuimage.animation.TranslateAnimation2
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.FrameAnimationFilter
import com.video.master.gpuimage.scale.GPUImageScaleType
import java.io.File

class ChristmasPVDecorate(index: Int, themeModel: ThemeModel) : OverlayComponent(index, themeModel) {

    private fun initStartAnimation(index: Int, frameFilter: FrameAnimationFilter) {
        var startTime: Long = ClipTimings.sumTrimDurationBefore(editInfos, index)
        // The first clip's start is pushed later by the total duration, which shortens its
        // animation window to what is left before the clip's end.
        if (index == 0) {
            startTime += totalDuration
        }
        val endTime: Long = ClipTimings.sumTrimDurationInclusive(editInfos, index)
        val duration = endTime - startTime
        // The 60 start frames share the window evenly; for a 3000 ms window each frame lasts 50
        // ms, and integer division drops any remainder.
        val frameDuration = duration / 60
        val gifFilterGlImageView = createGifFilters(
            "bg_start_", 60, frameDuration, startTime, false
        ) { option: BitmapFactory.Options ->
            val aspect = option.outHeight.toFloat() / option.outWidth
            val width = getOutputWidth().toFloat()
            val height = getOutputWidth().toFloat() * aspect
            width to height
        }
        for (filter in gifFilterGlImageView) {
            // Centres each frame vertically on the canvas.
            filter.offsetY = (getOutputHeight() - filter.height) / 2
        }
        frameFilter.addItems(gifFilterGlImageView)
    }

    private fun createTimeRangeFilter(
        startTime: Long, endTime: Long
    ): TranslateAnimation2 {
        val filter = TranslateAnimation2()
        filter.setFillAfter(true)
        filter.setStartTime(startTime)
        filter.setEndTime(endTime)
        filter.setDuration(endTime - startTime)
        return filter
    }

    private fun createFadeInFilter(
        startTime: Long, endTime: Long
    ): FloatAnimation {
        return FloatAnimation().apply {
            startValue = 0f
            endValue = 1f
            setFillAfter(true)
            setDuration(endTime - startTime)
            setStartTime(startTime)
            setEndTime(endTime)
        }
    }

    private fun createFadeOutFilter(
        startTime: Long, endTime: Long
    ): FloatAnimation {
        return FloatAnimation().apply {
            startValue = 1f
            endValue = 0f
            setFillAfter(true)
            setDuration(endTime - startTime)
            setStartTime(startTime)
            setEndTime(endTime)
        }
    }

    private fun createSnowFlow01(startTime: Long, endTime: Long): List<GLImageView> {
        val fileName = "$resourceDir${File.separator}snow_flow_01.png"
        val opt = BitmapLoader.readBounds(fileName)
        val height =
            opt.outHeight.toFloat() * getOutputWidth().toFloat() / opt.outWidth.toFloat()
        // One fewer strip than fits the canvas height; for a 1280 high canvas and 320 high strips
        // that gives 3 strips.
        val count = Math.round(getOutputHeight() / height) - 1
        return MutableList(count) { i ->
            val tag = "snow_flow_01"
            val imageView = createGLView(tag).apply {
                setWidth(getOutputWidth().toFloat())
                setHeight(opt.outHeight.toFloat() * getOutputWidth().toFloat() / opt.outWidth.toFloat())
                setStartTime(startTime)
                setEndTime(endTime)
            }
            val set = AnimationSet2()
            val duration = 500L
            // The 500 ms fade in and fade out assume the clip lasts at least 1000 ms; shorter
            // clips make the two fades overlap.
            set.addAnimation(createFadeInFilter(startTime, startTime + duration))
            set.addAnimation(createFadeOutFilter(endTime - duration, endTime))
            val anim = createTimeRangeFilter(startTime, endTime)
            // Strips are stacked one strip height apart and each drifts 50 px either side of its
            // slot.
            val startValue = i * height
            anim.fromY = startValue - 50
            anim.toY = startValue + 50
            set.addAnimation(anim)
            imageView.setAnimation(set)
            imageView
        }
    }


    private fun createSnowFlow02(startTime: Long, endTime: Long): List<GLImageView> {
        val fileName = "$resourceDir${File.separator}snow_flow_02.png"
        val opt = BitmapLoader.readBounds(fileName)
        val height =
            opt.outHeight.toFloat() * getOutputWidth().toFloat() / opt.outWidth.toFloat()
        val count = Math.round(getOutputHeight() / height) - 1
        return MutableList(count) { i ->
            val tag = "snow_flow_02"
            val imageView = createGLView(tag).apply {
                setWidth(getOutputWidth().toFloat())
                setHeight(opt.outHeight.toFloat() * getOutputWidth().toFloat() / opt.outWidth.toFloat())
                setStartTime(startTime)
                setEndTime(endTime)
            }
            val set = AnimationSet2()
            val duration = 500L
            set.addAnimation(createFadeInFilter(startTime, startTime + duration))
            set.addAnimation(createFadeOutFilter(endTime - duration, endTime))
            val anim = createTimeRangeFilter(startTime, endTime)
            val startValue = i * height
            // This layer drifts 150 px each way, three times the first layer, so the two snow
            // layers move at different speeds.
            anim.fromY = startValue - 150
            anim.toY = startValue + 150
            set.addAnimation(anim)
            imageView.setAnimation(set)
            imageView
        }
    }

    private fun addHaloAnimation(index: Int, frameFilter: FrameAnimationFilter) {
        var startTime: Long = ClipTimings.sumTrimDurationBefore(editInfos, index)
        if (index == 0) {
            startTime += totalDuration
        }
        val endTime: Long = ClipTimings.sumTrimDurationInclusive(editInfos, index)
        val duration = endTime - startTime
        val minDuration = 4000L
        val totalFrameCount = 60L
        var hasLimitEndTime = false
        // Clips of 4000 ms or more play the 60 halo frames over 4000 ms at about 66 ms each and
        // are then held to the clip's time range; shorter clips stretch the frames over the whole
        // clip.
        val frameDuration = if (duration >= minDuration) {
            hasLimitEndTime = true
            minDuration / totalFrameCount
        } else {
            duration / totalFrameCount
        }
        val filters = createHaloFilters(
            "halo_", 60, frameDuration.toInt(), GPUImageScaleType.FULL,
            startTime, hasLimitEndTime
        )
        if (hasLimitEndTime) {
            filters.forEach { it.setTimeRange(android.util.Pair(startTime, endTime)) }
        }
        frameFilter.addItems(filters)
    }

    /**
     * Snow spans the whole clip, including the first one, unlike halo and start, which shift the
     * first clip's start.
     */
    private fun addSnowAnimation(index: Int, frameFilter: FrameAnimationFilter) {
        val startTime: Long = ClipTimings.sumTrimDurationBefore(editInfos, index)
        val endTime: Long = ClipTimings.sumTrimDurationInclusive(editInfos, index)
        val snowFlow01 = createSnowFlow01(startTime, endTime)
        frameFilter.addItems(snowFlow01)
        val snowFlow02 = createSnowFlow02(startTime, endTime)
        frameFilter.addItems(snowFlow02)
    }

    override fun buildFilters(): List<BaseFilter> {
        // Clearing first lets the list be rebuilt on each call without stacking filters from
        // earlier builds.
        filters.clear()
        var index = 0
        val frameFilter = FrameAnimationFilter()
        for (item in editInfos) {
            if (index == 0) {
                // One shared frame filter collects every clip's items and is added once, only when
                // there is at least one item.
                filters.add(frameFilter)
            }
            when (item.functionType) {
                KeyThemeFunctionType.ChristmasPicFunctionHalo, KeyThemeFunctionType.ChristmasVideoHalo -> {
                    addHaloAnimation(index, frameFilter)
                }
                KeyThemeFunctionType.ChristmasPicFunctionSnow, KeyThemeFunctionType.ChristmasVideoSnow -> {
                    addSnowAnimation(index, frameFilter)
                }
                KeyThemeFunctionType.ChristmasPicFunctionStart, KeyThemeFunctionType.ChristmasVideoStart -> {
                    initStartAnimation(index, frameFilter)
                }
                else -> {
                    initStartAnimation(index, frameFilter)
                }
            }
            index++
        }
        return filters
    }
}
