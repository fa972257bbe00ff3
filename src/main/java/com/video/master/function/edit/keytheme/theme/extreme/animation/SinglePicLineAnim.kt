/*
 * Zooms one clip in the main group while six copies of a line sticker repeatedly slide in over it.
 * The clip holds a 1.4 scale from the start of the timeline and then runs a linear 1 to 0.715
 * scale across its slot. The stickers all start at the same parked offset and receive a new slide
 * animation for each 1000-unit round from the clip start: three slide from the right and three
 * from the bottom, with staggered starts. filterList must hold a DefaultFilterGroup at 1 and a
 * FrameAnimationFilter at 2.
 */
package com.video.master.function.edit.keytheme.theme.extreme.animation

import android.view.animation.LinearInterpolator
import com.video.master.function.edit.data.EditMediaItem
import com.video.master.function.edit.keytheme.frame.ClipTimings
import com.video.master.function.edit.keytheme.theme.extreme.StickerLayoutBuilder
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.DefaultFilterGroup
import com.video.master.gpuimage.filter.FrameAnimationFilter
import com.video.master.gpuimage.animation.ScaleAnimation2
import com.video.master.gpuimage.scale.GPUImageScaleType
import java.io.File

/**
 * Single-picture layout: the clip zooms while line stickers slide across the screen.
 */
class SinglePicLineAnim(themeId: Int, screenWidth: Int, screenHeight: Int) :
    StickerLayoutBuilder(themeId, screenWidth, screenHeight) {

    override fun applyAnimation(filterList: List<BaseFilter>, mediaItems: List<EditMediaItem>, index: Int) {
        val mainFilterGroup = filterList[1] as DefaultFilterGroup

        val mainFilter = createFrameAt(mediaItems, index, GPUImageScaleType.FULL)

        val videoInterpolation = ScaleAnimation2()
        // Starting at Int.MIN_VALUE with zero duration and fillAfter means the 1.4 end scale
        // already holds before any clip time.
        videoInterpolation.startTime = Int.MIN_VALUE.toLong()
        videoInterpolation.duration = 0
        videoInterpolation.fromScaleX = 1f
        videoInterpolation.fromScaleY = 1f
        videoInterpolation.toScaleX = 1.4f
        videoInterpolation.toScaleY = 1.4f
        videoInterpolation.fillAfter = true
        videoInterpolation.setInterpolator(LinearInterpolator())

        val scaleAnimation = ScaleAnimation2()
        scaleAnimation.startTime = ClipTimings.ClipTimeCalc.sumTrimDurationBefore(mediaItems, index)
        // Sets the duration to the clip length, so the shrink ends at the clip end.
        scaleAnimation.duration = ClipTimings.ClipTimeCalc.sumTrimDurationInclusive(mediaItems, index) - ClipTimings.ClipTimeCalc.sumTrimDurationBefore(mediaItems, index)
        scaleAnimation.fromScaleX = 1f
        scaleAnimation.fromScaleY = 1f
        scaleAnimation.toScaleX = 0.715f
        scaleAnimation.toScaleY = 0.715f
        scaleAnimation.fillAfter = true
        scaleAnimation.setInterpolator(LinearInterpolator())

        // The fixed 1.4 scale is added before the shrink, so the two animations are registered in
        // that order.
        mainFilter.addAnimation(videoInterpolation)
        mainFilter.addAnimation(scaleAnimation)

        mainFilterGroup.addItem(mainFilter)

        val animationFilter = filterList[2] as FrameAnimationFilter
        val imagePath = getPicPath(themeId) + File.separator + "pic_single_04_line.png"
        val frame0 = createPlainFrame(mediaItems, index, imagePath)
        val frame1 = createPlainFrame(mediaItems, index, imagePath)
        val frame2 = createPlainFrame(mediaItems, index, imagePath)
        val frame3 = createPlainFrame(mediaItems, index, imagePath)
        val frame4 = createPlainFrame(mediaItems, index, imagePath)
        val frame5 = createPlainFrame(mediaItems, index, imagePath)
        val frames = arrayOf(frame0, frame1, frame2, frame3, frame4, frame5)

        // Every copy is parked at (-screenWidth, -screenHeight); the copies differ only in the
        // slide animations added below.
        frame0.run {
            offsetX = -screenWidth.toFloat()
            offsetY = -screenHeight.toFloat()
        }
        frame1.run {
            offsetX = -screenWidth.toFloat()
            offsetY = -screenHeight.toFloat()
        }
        frame2.run {
            offsetX = -screenWidth.toFloat()
            offsetY = -screenHeight.toFloat()
        }
        frame3.run {
            offsetX = -screenWidth.toFloat()
            offsetY = -screenHeight.toFloat()
        }
        frame4.run {
            offsetX = -screenWidth.toFloat()
            offsetY = -screenHeight.toFloat()
        }
        frame5.run {
            offsetX = -screenWidth.toFloat()
            offsetY = -screenHeight.toFloat()
        }

        val startTime = ClipTimings.ClipTimeCalc.sumTrimDurationBefore(mediaItems, index)
        val endTime = ClipTimings.ClipTimeCalc.sumTrimDurationInclusive(mediaItems, index)
        run {
            var pos = startTime
            // Each 1000-unit round adds one 500-long slide per copy, at offsets 100, 300 and 200
            // for the right-side slides and 300, 200 and 0 for the bottom ones. For a 0 to 2500
            // slot, rounds start at 0, 1000 and 2000, so frame1's last slide runs from 2300 to
            // 2800, past the slot end.
            while (pos < endTime) {
                frame0.addAnimation(createRightSlideIn(360f, -240f, pos + 100, 500))
                frame1.addAnimation(createRightSlideIn(420f, -300f, pos + 300, 500))
                frame2.addAnimation(createRightSlideIn(480f, -360f, pos + 200, 500))
                frame3.addAnimation(createBottomSlideIn(-240f, 360f, pos + 300, 500))
                frame4.addAnimation(createBottomSlideIn(-300f, 420f, pos + 200, 500))
                frame5.addAnimation(createBottomSlideIn(-360f, 480f, pos, 500))
                pos += 1000
            }
        }

        // The six sticker copies come before the theme layers in the filter's item list.
        animationFilter.addItems(frames.toList())
        animationFilter.addItems(createThemeLayers(mediaItems, index, 0, true, false, false))
    }
}
