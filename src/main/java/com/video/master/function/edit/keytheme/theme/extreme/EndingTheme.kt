/*
 * Builds the theme's closing overlay as one frame-animation filter: 33 frames of 34 ms each,
 * positioned so the sequence ends exactly at itemDuration.
 */
package com.video.master.function.edit.keytheme.theme.extreme

import com.video.master.function.edit.keytheme.theme.ThemeModel
import com.video.master.function.edit.keytheme.theme.ThemeSubComponent
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.FrameAnimationFilter
import com.video.master.gpuimage.scale.GPUImageScaleType

class EndingTheme(themeId: Int, themeModel: ThemeModel) : ThemeSubComponent(themeId, themeModel) {

    override fun buildFilters(): List<BaseFilter> {
        val frameDuration = 34
        val sceneFrameCount = 33
        val mode = GPUImageScaleType.FULL
        // the ending frames fill the last 33 * 34 ms of the item
        val frames = generateGifGlImageView("end_000", sceneFrameCount, frameDuration, mode, itemDuration - 33 * frameDuration, false)
        val item = FrameAnimationFilter()
        item.addItems(frames)
        // This time range matches the begin time given to the frames above, so with itemDuration
        // 5000 the filter runs from 3878 to 5000 ms.
        item.addTimeRange((itemDuration - 33 * frameDuration), itemDuration)
        return listOf(item)
    }
}
