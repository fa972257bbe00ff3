/*
 * Lays a texture image, an animated line sequence and a zooming clip frame over one clip, and
 * picks the slots by the output aspect ratio. The clip frame from createFrameAt gets the same four
 * scale stages as in BorderLineAnim and goes into the DefaultFilterGroup at slot 1. The line
 * sequence goes to slot 16 and the texture image to slot 5. Then either clone slot 3 with bitmap
 * slot 7, or clone slot 4 with bitmap slot 8, gets the frame's time range. GPUFilterList must hold
 * the expected type at every slot used.
 */
package com.video.master.function.edit.keytheme.theme.extreme.animation

import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import com.video.master.function.edit.data.EditMediaItem
import com.video.master.function.edit.keytheme.frame.ClipTimings
import com.video.master.function.edit.keytheme.theme.extreme.StickerLayoutBuilder
import com.video.master.gpuimage.animation.ScaleAnimation2
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.BitmapGpuFilter
import com.video.master.gpuimage.filter.CloneFilter
import com.video.master.gpuimage.filter.DefaultFilterGroup
import com.video.master.gpuimage.filter.FrameAnimationFilter
import com.video.master.gpuimage.scale.GPUImageScaleType
import java.io.File

class TextureLineAnim(
    themeId: Int,
    screenWidth: Int,
    screenHeight: Int
) : StickerLayoutBuilder(themeId, screenWidth, screenHeight) {

    override fun applyAnimation(GPUFilterList: List<BaseFilter>, list: List<EditMediaItem>, index: Int) {
        val overlayFilter = GPUFilterList[1] as DefaultFilterGroup
        val defaultFilter = createFrameAt(list, index, GPUImageScaleType.FULL)
        val scaleAnimation2_0 = ScaleAnimation2()
        // This zero-length stage sits at Int.MIN_VALUE with fillAfter, so its 1.4 end scale holds
        // at every clip time.
        scaleAnimation2_0.startTime = Integer.MIN_VALUE.toLong()
        scaleAnimation2_0.duration = 0L
        scaleAnimation2_0.fromScaleX = 1.0f
        scaleAnimation2_0.fromScaleY = 1.0f
        scaleAnimation2_0.toScaleX = 1.4f
        scaleAnimation2_0.toScaleY = 1.4f
        scaleAnimation2_0.fillAfter = true
        scaleAnimation2_0.setInterpolator(LinearInterpolator())
        val scaleAnimation2_1 = ScaleAnimation2()
        scaleAnimation2_1.startTime = ClipTimings.sumTrimDurationBefore(list, index)
        // The fractions 0.374, 0.016 and 0.610 add up to about 1. A 1870 ms clip gives stages of
        // about 700, 30 and 1140 ms, and each starts 1 ms after the previous endTime.
        scaleAnimation2_1.duration = (list[index].trimInfo.duration * 0.37433156f).toLong()
        scaleAnimation2_1.fromScaleX = 1.0f
        scaleAnimation2_1.fromScaleY = 1.0f
        scaleAnimation2_1.toScaleX = 0.93f
        scaleAnimation2_1.toScaleY = 0.93f
        scaleAnimation2_1.fillAfter = true
        scaleAnimation2_1.setInterpolator(LinearInterpolator())
        val scaleAnimation2_2 = ScaleAnimation2()
        scaleAnimation2_2.startTime = scaleAnimation2_1.endTime + 1L
        scaleAnimation2_2.duration = (list[index].trimInfo.duration * 0.01604278f).toLong()
        scaleAnimation2_2.fromScaleX = 1.0f
        scaleAnimation2_2.fromScaleY = 1.0f
        scaleAnimation2_2.toScaleX = 0.85f
        scaleAnimation2_2.toScaleY = 0.85f
        scaleAnimation2_2.fillAfter = true
        scaleAnimation2_2.setInterpolator(LinearInterpolator())
        val scaleAnimation2_3 = ScaleAnimation2()
        scaleAnimation2_3.startTime = scaleAnimation2_2.endTime + 1L
        scaleAnimation2_3.duration = (list[index].trimInfo.duration * 0.6096257f).toLong()
        scaleAnimation2_3.fromScaleX = 1.0f
        scaleAnimation2_3.fromScaleY = 1.0f
        scaleAnimation2_3.toScaleX = 0.91f
        scaleAnimation2_3.toScaleY = 0.91f
        scaleAnimation2_3.fillAfter = true
        scaleAnimation2_3.setInterpolator(DecelerateInterpolator())
        defaultFilter.addAnimation(scaleAnimation2_0)
        defaultFilter.addAnimation(scaleAnimation2_1)
        defaultFilter.addAnimation(scaleAnimation2_2)
        defaultFilter.addAnimation(scaleAnimation2_3)
        overlayFilter.addItem(defaultFilter)
        val base = ClipTimings.sumTrimDurationBefore(list, index)
        val end = ClipTimings.sumTrimDurationInclusive(list, index)
        val texturePath = getPicPath(themeId) +
            File.separator +
            "pic_single_02_texture.png"
        // The texture spans from the sumTrimDurationBefore time to the sumTrimDurationInclusive
        // time at full scale; its offset is set per aspect ratio below.
        val imageFrame = createImageFrame(texturePath, base, end, GPUImageScaleType.FULL)
        val frameAnimationFilter = GPUFilterList[16] as FrameAnimationFilter
        // Line frames start 600 ms after the clip frame's start time.
        val buildFrameSequence = loadFrameSequence(
            "pic_single_02_line_000",
            24,
            18,
            33,
            GPUImageScaleType.FIT,
            defaultFilter.startTime + 600,
            false
        )
        frameAnimationFilter.addItems(buildFrameSequence)
        // Slot 16 is limited to the clip frame's own time range.
        frameAnimationFilter.addTimeRange(defaultFilter.startTime, defaultFilter.endTime)
        val width = screenWidth.toFloat()
        val height = screenHeight.toFloat()
        // The ratio is width over height. A 1920 x 1080 screen gives 1.7778 and a 1080 x 1920
        // screen gives 0.5625, each within the 0.01 tolerance of its branch.
        val ratio = width / height
        val cloneFilter: BaseFilter
        val frameAnimationFilter2: FrameAnimationFilter
        val bitmapGpuFilter: BaseFilter
        when {
            // 16:9 output
            Math.abs(ratio - 1.7777778f) <= 0.01f -> {
                // Landscape output uses clone slot 4 and bitmap slot 8, and moves the texture left
                // by half its width.
                cloneFilter = GPUFilterList[4] as CloneFilter
                imageFrame.offsetX = -imageFrame.width / 2
                frameAnimationFilter2 = GPUFilterList[5] as FrameAnimationFilter
                bitmapGpuFilter = GPUFilterList[8] as BitmapGpuFilter
            }
            // 9:16 or 4:5 output
            Math.abs(ratio - 0.5625f) <= 0.01f ||
                Math.abs(ratio - 0.8f) <= 0.01f -> {
                // Portrait and 4:5 output use clone slot 3 and bitmap slot 7, and move the texture
                // up by half its height; 1080 x 1350 gives exactly 0.8.
                cloneFilter = GPUFilterList[3] as CloneFilter
                imageFrame.offsetY = -imageFrame.height / 2
                frameAnimationFilter2 = GPUFilterList[5] as FrameAnimationFilter
                bitmapGpuFilter = GPUFilterList[7] as BitmapGpuFilter
            }
            // Other ratios, such as 1:1 at 1.0, fall back on the clip frame's shape rather than
            // the screen's. A frame narrower than it is tall takes the portrait slots; any other
            // frame, a square one included, takes the landscape slots.
            defaultFilter.width < defaultFilter.height -> {
                cloneFilter = GPUFilterList[3] as CloneFilter
                imageFrame.offsetY = -imageFrame.height / 2
                frameAnimationFilter2 = GPUFilterList[5] as FrameAnimationFilter
                bitmapGpuFilter = GPUFilterList[7] as BitmapGpuFilter
            }
            else -> {
                cloneFilter = GPUFilterList[4] as CloneFilter
                imageFrame.offsetX = -imageFrame.width / 2
                frameAnimationFilter2 = GPUFilterList[5] as FrameAnimationFilter
                bitmapGpuFilter = GPUFilterList[8] as BitmapGpuFilter
            }
        }
        // Slot 5 receives the texture in every branch; only the offset and the clone and bitmap
        // slots differ.
        frameAnimationFilter2.addItem(imageFrame)
        bitmapGpuFilter.addTimeRange(defaultFilter.startTime, defaultFilter.endTime)
        // The chosen bitmap and clone filters both get the clip frame's start and end times as
        // their range.
        cloneFilter.addTimeRange(defaultFilter.startTime, defaultFilter.endTime)
    }
}
