package com.video.master.function.edit.keytheme.theme.christmas

import android.graphics.Color
import com.video.master.function.edit.keytheme.theme.ThemeModel
import com.video.master.function.edit.keytheme.theme.ThemeSubComponent
import com.video.master.gpuimage.animation.FloatAnimation
import com.video.master.gpuimage.animation.GLQuadrangle
import com.video.master.gpuimage.filter.AlphaAnimationFilter
import com.video.master.gpuimage.filter.AnimatedRectFilter
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.FrameAnimationFilter
import com.video.master.gpuimage.scale.GPUImageScaleType

class ChristmasOverlayDecorate(index: Int, themeModel: ThemeModel) :
    ThemeSubComponent(index, themeModel) {
    private val effects = ArrayList<BaseFilter>()

    private fun createBlackFadeEffect(): BaseFilter {
        val color: Int = Color.BLACK
        val fadeTime = 500L
        // Fades to black over the last 500 ms of the item; with an item shorter than 500 ms the
        // start time goes negative.
        val startTime = itemDuration - fadeTime
        val endTime = itemDuration
        val filter = FloatAnimation().apply {
            startValue = 0f
            endValue = 1f
            setDuration(endTime - startTime)
            setStartTime(startTime)
            setEndTime(endTime)
            setFillAfter(true)
        }
        val color1 = GLQuadrangle().apply {
            setStartTime(startTime)
            setEndTime(endTime)
            setWidth(getOutputWidth().toFloat())
            setHeight(getOutputHeight().toFloat())
            setAnimation(filter)
            setColor(color)
        }
        return AlphaAnimationFilter().apply {
            addItem(color1)
        }
    }

    /**
     * The halo plays its 30 frames over the last 2000 ms of the item, about 66 ms per frame.
     */
    private fun createHaloEffect(): BaseFilter {
        val duration = 2000L
        val startTime: Long = itemDuration - duration
        val frameDuration: Long = (itemDuration - startTime) / 30L
        val filters = createHaloFilters(
            "halo_", 30, frameDuration, GPUImageScaleType.FULL, startTime, false
        )
        val filter: AnimatedRectFilter = FrameAnimationFilter()
        filter.addItems(filters)
        return filter
    }

    override fun buildFilters(): List<BaseFilter> {
        effects.clear()
        // The halo is left out when the item count is zero or a multiple of 3; for 4 items it is
        // shown, for 6 it is not.
        if (itemCount > 0 && itemCount % 3 != 0) {
            effects.add(createHaloEffect())
        }
        // The black fade is always added last, so it draws after the halo.
        effects.add(createBlackFadeEffect())
        return effects
    }

}
