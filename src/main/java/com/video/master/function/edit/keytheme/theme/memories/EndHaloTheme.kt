package com.video.master.function.edit.keytheme.theme.memories

import com.video.master.function.edit.keytheme.theme.ThemeModel
import com.video.master.function.edit.keytheme.theme.ThemeSubComponent
import com.video.master.gpuimage.filter.AlphaAnimationFilter
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.FrameAnimationFilter
import com.video.master.gpuimage.animation.FloatAnimation
import com.video.master.gpuimage.animation.GLQuadrangle
import com.video.master.gpuimage.scale.GPUImageScaleType

/**
 * Closing component of the theme: a frame sequence followed by a black fade over the last half
 * second of the item.
 */
class EndHaloTheme(themeId: Int, themeModel: ThemeModel) : ThemeSubComponent(themeId, themeModel) {

    override fun buildFilters(): List<BaseFilter> {
        val frameAnimationFilter = FrameAnimationFilter()
        // Frames are given itemDuration - 3000 as their timing argument, so they stop three
        // seconds before the item ends.
        val frameList =
            generateGifGlImageView(
                "end_halo_000",
                30,
                100,
                GPUImageScaleType.FULL,
                itemDuration - 3000,
                false
            )
        frameAnimationFilter.addItems(frameList)
        // The black layer comes after the frames in the list, so it is drawn above them when it
        // fades in.
        return listOf(frameAnimationFilter, createEndHaloLayer())
    }

    private fun createEndHaloLayer(): BaseFilter {
        // -0x1000000 is 0xFF000000, opaque black in ARGB.
        val colorBlack = -0x1000000
        val stickerFilter = AlphaAnimationFilter()

        val endTime = itemDuration
        // The fade covers the final 500 ms. With itemDuration 6000 it runs from 5500 to 6000.
        val startTime = endTime - 500

        val animation = FloatAnimation()
        with(animation) {
            startValue = 0F
            endValue = 1F
            duration = endTime - startTime
            this.startTime = startTime
            this.endTime = endTime
            // fillAfter keeps alpha at 1 after endTime, so the screen stays black once the fade
            // has finished.
            fillAfter = true
        }

        val glQuadrangle = GLQuadrangle()
        with(glQuadrangle) {
            this.startTime = startTime
            this.endTime = endTime
            width = this@EndHaloTheme.getOutputWidth()
            height = this@EndHaloTheme.getOutputHeight()
            this.animation = animation
            color = colorBlack
        }

        stickerFilter.addItem(glQuadrangle)
        return stickerFilter
    }
}
