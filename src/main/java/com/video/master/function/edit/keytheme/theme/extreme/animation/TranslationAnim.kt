/*
 * Adds a transition sprite sequence at each cut between clips, and draws the clip frame in an
 * overlay pass with delayed theme layers. applyAnimation puts 23 translation frames into the
 * FrameAnimationFilter at slot 0. applyOverlay puts the frame from createFrameAt into the
 * ExternalOesAlphaFilter at slot 0, limited to the frame's own time range, and adds theme layers
 * to slot 2.
 */
package com.video.master.function.edit.keytheme.theme.extreme.animation

import com.video.master.function.edit.data.EditMediaItem
import com.video.master.function.edit.keytheme.frame.ClipTimings
import com.video.master.function.edit.keytheme.frame.FrameListBuilder
import com.video.master.function.edit.keytheme.theme.extreme.StickerLayoutBuilder
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.ExternalOesAlphaFilter
import com.video.master.gpuimage.filter.FrameAnimationFilter
import com.video.master.gpuimage.scale.GPUImageScaleType

class TranslationAnim(
    themeId: Int,
    screenWidth: Int,
    screenHeight: Int
) : StickerLayoutBuilder(themeId, screenWidth, screenHeight) {

    override fun applyAnimation(GPUFilterList: List<BaseFilter>, list: List<EditMediaItem>, index: Int) {
        // Clip 0 has no clip before it, so it gets no transition frames. For the other clips, 23
        // frames at 40 ms span 920 ms, and starting 480 ms before the clip's start time places 480
        // ms before the cut and 440 ms after it.
        if (index != 0) {
            (GPUFilterList[0] as FrameAnimationFilter).addItems(
                FrameListBuilder.buildSequentialFrameRange(
                    themeId = themeId,
                    width = screenWidth,
                    height = screenHeight,
                    path = "translation_000",
                    start = 0,
                    count = 23,
                    duration = 40,
                    scaleType = GPUImageScaleType.FULL,
                    baseTime = ClipTimings.sumTrimDurationBefore(list, index) - 480L,
                    locked = false,
                    forceGpu = false
                )
            )
        }
    }

    override fun applyOverlay(GPUFilterList: List<BaseFilter>, list: List<EditMediaItem>, index: Int) {
        val overlayFilter = GPUFilterList[0] as ExternalOesAlphaFilter
        val defaultFilter = createFrameAt(list, index, GPUImageScaleType.FULL)
        overlayFilter.addTimeRange(defaultFilter.startTime, defaultFilter.endTime)
        overlayFilter.addItem(defaultFilter)
        // Theme layers here start with a 1000 ms delay.
        val gLFilter = GPUFilterList[2] as FrameAnimationFilter
        gLFilter.addItems(
            createThemeLayers(list, index, 1000L, true, true, false)
        )
    }
}
