/*
 * Plays numbered sprite sequences over one clip and draws the clip frame in a separate overlay
 * pass. applyAnimation builds four frame lists with FrameListBuilder.buildFrameListRanged: a small
 * sequence and a large sequence, each split in two at a fixed time. It adds them and the theme
 * layers to the FrameAnimationFilter at slot 0. applyOverlay puts the frame from createFrameAt
 * into the ExternalOesAlphaFilter at slot 0, limited to the frame's own time range. The first part
 * of each sequence starts 500 ms after the sumTrimDurationBefore time, called B below.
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

class NumberAnim(
    themeId: Int,
    screenWidth: Int,
    screenHeight: Int
) : StickerLayoutBuilder(themeId, screenWidth, screenHeight) {

    override fun applyAnimation(GPUFilterList: List<BaseFilter>, list: List<EditMediaItem>, index: Int) {
        // Despite its name, this holds the sumTrimDurationInclusive time and serves as the
        // maxDuration cap for the second and fourth lists.
        val startTime = ClipTimings.sumTrimDurationInclusive(list, index)
        // Frames 15 to 19 at 33 ms each fill 165 ms, so with a baseTime of B + 500 this part runs
        // to B + 665, which is its maxDuration.
        val buildFrameListRanged = FrameListBuilder.buildFrameListRanged(
            themeId = themeId,
            width = screenWidth,
            height = screenHeight,
            path = "number_small_000",
            start = 15,
            count = 5,
            duration = 33,
            scaleType = GPUImageScaleType.FIT,
            baseTime = ClipTimings.sumTrimDurationBefore(list, index) + 500L,
            maxDuration = ClipTimings.sumTrimDurationBefore(list, index) + 500L + 165L,
            forceGpu = false
        )
        // Continues with frames 20 onward from B + 666, 1 ms after the first part's cap, and runs
        // up to the sumTrimDurationInclusive time.
        val buildFrameListRanged2 = FrameListBuilder.buildFrameListRanged(
            themeId = themeId,
            width = screenWidth,
            height = screenHeight,
            path = "number_small_000",
            start = 20,
            count = 31,
            duration = 33,
            scaleType = GPUImageScaleType.FIT,
            baseTime = ClipTimings.sumTrimDurationBefore(list, index) + 501 + 165,
            maxDuration = startTime,
            forceGpu = false
        )
        // Shrinks the small sprites to two thirds of their size on a 1080 px wide screen; at 720
        // px the factor is about 0.444.
        val widthRatio = screenWidth.toFloat() / 1080f / 1.5f

        for (gLImageView in buildFrameListRanged) {
            gLImageView.width = (gLImageView.width * widthRatio)
            gLImageView.height = (gLImageView.height * widthRatio)
            // Shifts each small frame left by half the screen width less half its own width, and
            // sets its y offset the same way. For a 1080 x 1920 screen and a 300 x 300 sprite,
            // this subtracts 390 from offsetX and sets offsetY to 810.
            gLImageView.offsetX = gLImageView.offsetX - ((screenWidth.toFloat() / 2.0f) - (gLImageView.width / 2.0f))
            gLImageView.offsetY = (screenHeight.toFloat() / 2.0f) - (gLImageView.height / 2.0f)
        }
        for (gLImageView in buildFrameListRanged2) {
            gLImageView.width = (gLImageView.width * widthRatio)
            gLImageView.height = (gLImageView.height * widthRatio)
            gLImageView.offsetX = gLImageView.offsetX - ((screenWidth.toFloat() / 2.0f) - (gLImageView.width / 2.0f))
            gLImageView.offsetY = (screenHeight.toFloat() / 2.0f) - (gLImageView.height / 2.0f)
        }

        // Large frames 15 to 34 fill 20 x 33 = 660 ms from B + 500, and frames 35 onward follow
        // from B + 1161. These frames keep FULL scaling and are not resized.
        val buildFrameListRanged3 = FrameListBuilder.buildFrameListRanged(
            themeId = themeId,
            width = screenWidth,
            height = screenHeight,
            path = "number_large_000",
            start = 15,
            count = 20,
            duration = 33,
            scaleType = GPUImageScaleType.FULL,
            baseTime = ClipTimings.sumTrimDurationBefore(list, index) + 500,
            maxDuration = ClipTimings.sumTrimDurationBefore(list, index) + 500 + 660,
            forceGpu = false
        )
        val buildFrameListRanged4 = FrameListBuilder.buildFrameListRanged(
            themeId = themeId,
            width = screenWidth,
            height = screenHeight,
            path = "number_large_000",
            start = 35,
            count = 18,
            duration = 33,
            scaleType = GPUImageScaleType.FULL,
            baseTime = ClipTimings.sumTrimDurationBefore(list, index) + 501 + 660,
            maxDuration = startTime,
            forceGpu = false
        )
        val gLFilter = GPUFilterList[0] as FrameAnimationFilter
        gLFilter.addItems(buildFrameListRanged)
        gLFilter.addItems(buildFrameListRanged2)
        gLFilter.addItems(buildFrameListRanged3)
        gLFilter.addItems(buildFrameListRanged4)
        // Theme layers get a 500 ms delay, the same as the sequences' start.
        gLFilter.addItems(createThemeLayers(list, index, 500L, true, false, false))
    }

    override fun applyOverlay(GPUFilterList: List<BaseFilter>, list: List<EditMediaItem>, index: Int) {
        // The time range and the frame both use the frame's own start and end times.
        val externalOesAlphaFilter = GPUFilterList[0] as ExternalOesAlphaFilter
        val defaultFilter = createFrameAt(list, index, GPUImageScaleType.FULL)
        externalOesAlphaFilter.addTimeRange(defaultFilter.startTime, defaultFilter.endTime)
        externalOesAlphaFilter.addItem(defaultFilter)
    }
}
