/*
 * Gives one clip a quick zoom pulse and a timed overlay window. The clip frame gets five scale
 * stages and goes into the DefaultFilterGroup at slot 1, and the theme layers go to the
 * FrameAnimationFilter at slot 2. The BitmapGpuFilter at slot 6 gets a time range covering only
 * the three short stages. Stage lengths are fractions of the clip's trimmed duration, so the pulse
 * stretches with clip length. GPUFilterList must hold those filter types at slots 1, 2 and 6.
 */
package com.video.master.function.edit.keytheme.theme.extreme.animation

import android.view.animation.LinearInterpolator
import com.video.master.function.edit.data.EditMediaItem
import com.video.master.function.edit.keytheme.frame.ClipTimings
import com.video.master.function.edit.keytheme.theme.extreme.StickerLayoutBuilder
import com.video.master.gpuimage.animation.ScaleAnimation2
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.BitmapGpuFilter
import com.video.master.gpuimage.filter.DefaultFilterGroup
import com.video.master.gpuimage.filter.FrameAnimationFilter
import com.video.master.gpuimage.scale.GPUImageScaleType

class LookupAnim(
    themeId: Int,
    screenWidth: Int,
    screenHeight: Int
) : StickerLayoutBuilder(themeId, screenWidth, screenHeight) {

    override fun applyAnimation(GPUFilterList: List<BaseFilter>, list: List<EditMediaItem>, index: Int) {
        val overlayFilter = GPUFilterList[1] as DefaultFilterGroup
        val defaultFilter = createFrameAt(list, index, GPUImageScaleType.FULL)
        // This zero-length stage sits at Int.MIN_VALUE with fillAfter, so its 1.4 end scale is
        // already in effect at every clip time.
        val scaleAnimation2_0 = ScaleAnimation2()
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
        // Three stages of about 5.35% each plus a final 83.96% add up to about the whole clip. For
        // 1870 ms that is roughly 100, 100, 100 and 1570 ms, and each stage starts 1 ms after the
        // previous endTime.
        scaleAnimation2_1.duration = (list[index].trimInfo.duration * 0.053475935f).toLong()
        scaleAnimation2_1.fromScaleX = 1.0f
        scaleAnimation2_1.fromScaleY = 1.0f
        scaleAnimation2_1.toScaleX = 1.142f
        scaleAnimation2_1.toScaleY = 1.142f
        scaleAnimation2_1.fillAfter = true
        scaleAnimation2_1.setInterpolator(LinearInterpolator())
        val scaleAnimation2_2 = ScaleAnimation2()
        scaleAnimation2_2.startTime = scaleAnimation2_1.endTime + 1L
        scaleAnimation2_2.duration = (list[index].trimInfo.duration * 0.053475935f).toLong()
        scaleAnimation2_2.fromScaleX = 1.0f
        scaleAnimation2_2.fromScaleY = 1.0f
        // Targets of 1.142, then 0.6785, then 1.273 give an in, out, in pulse within the short
        // stages.
        scaleAnimation2_2.toScaleX = 0.6785f
        scaleAnimation2_2.toScaleY = 0.6785f
        scaleAnimation2_2.fillAfter = true
        scaleAnimation2_2.setInterpolator(LinearInterpolator())
        val scaleAnimation2_3 = ScaleAnimation2()
        scaleAnimation2_3.startTime = scaleAnimation2_2.endTime + 1L
        scaleAnimation2_3.duration = (list[index].trimInfo.duration * 0.053475935f).toLong()
        scaleAnimation2_3.fromScaleX = 1.0f
        scaleAnimation2_3.fromScaleY = 1.0f
        scaleAnimation2_3.toScaleX = 1.273f
        scaleAnimation2_3.toScaleY = 1.273f
        scaleAnimation2_3.fillAfter = true
        scaleAnimation2_3.setInterpolator(LinearInterpolator())
        val scaleAnimation2_4 = ScaleAnimation2()
        scaleAnimation2_4.startTime = scaleAnimation2_3.endTime + 1L
        // The last stage keeps the 1.273 target for the rest of the clip.
        scaleAnimation2_4.duration = (list[index].trimInfo.duration * 0.8395722f).toLong()
        scaleAnimation2_4.fromScaleX = 1.0f
        scaleAnimation2_4.fromScaleY = 1.0f
        scaleAnimation2_4.toScaleX = 1.273f
        scaleAnimation2_4.toScaleY = 1.273f
        scaleAnimation2_4.fillAfter = true
        scaleAnimation2_4.setInterpolator(LinearInterpolator())
        defaultFilter.addAnimation(scaleAnimation2_0)
        defaultFilter.addAnimation(scaleAnimation2_1)
        defaultFilter.addAnimation(scaleAnimation2_2)
        defaultFilter.addAnimation(scaleAnimation2_3)
        defaultFilter.addAnimation(scaleAnimation2_4)
        overlayFilter.addItem(defaultFilter)
        val bitmapGpuFilter = GPUFilterList[2] as FrameAnimationFilter
        bitmapGpuFilter.addItems(createThemeLayers(list, index, 0L, true, false, false))
        val filter = GPUFilterList[6] as BitmapGpuFilter
        // The window runs from the frame's start time for the summed lengths of the three short
        // stages, about 300 ms for a 1870 ms clip. The 1 ms gaps between stages are not counted,
        // and the long final stage is left out.
        filter.addTimeRange(defaultFilter.startTime, defaultFilter.startTime + (scaleAnimation2_1.duration + scaleAnimation2_2.duration + scaleAnimation2_3.duration))
    }
}
