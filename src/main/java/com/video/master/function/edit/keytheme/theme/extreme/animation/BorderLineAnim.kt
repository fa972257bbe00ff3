package com.video.master.function.edit.keytheme.theme.extreme.animation

import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import com.video.master.function.edit.data.EditMediaItem
import com.video.master.function.edit.keytheme.frame.BitmapLoader
import com.video.master.function.edit.keytheme.frame.ClipTimings
import com.video.master.function.edit.keytheme.theme.extreme.StickerLayoutBuilder
import com.video.master.gpuimage.animation.GLImageView
import com.video.master.gpuimage.animation.ScaleAnimation2
import com.video.master.gpuimage.animation.TranslateAnimation2
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.DefaultFilterGroup
import com.video.master.gpuimage.filter.FrameAnimationFilter
import com.video.master.gpuimage.scale.GPUImageScaleType
import java.io.File

/**
 * Builds one clip's look in this theme: a four-step zoom on the clip, a full-screen border, and
 * two line images that slide down from the top.
 */
class BorderLineAnim(
    themeId: Int,
    screenWidth: Int,
    screenHeight: Int
) : StickerLayoutBuilder(themeId, screenWidth, screenHeight) {

    override fun applyAnimation(GPUFilterList: List<BaseFilter>, list: List<EditMediaItem>, index: Int) {
        val defaultFilter = createFrameAt(list, index, GPUImageScaleType.FULL)
        val scaleAnimation2_0 = ScaleAnimation2()
        // A zero-length step placed at the earliest possible time with fillAfter set, so the clip
        // sits at 1.4x before any later step runs.
        scaleAnimation2_0.startTime = Integer.MIN_VALUE.toLong()
        scaleAnimation2_0.duration = 0L
        scaleAnimation2_0.fromScaleX = 1.0f
        scaleAnimation2_0.fromScaleY = 1.0f
        scaleAnimation2_0.toScaleX = 1.4f
        scaleAnimation2_0.toScaleY = 1.4f
        scaleAnimation2_0.fillAfter = true
        scaleAnimation2_0.setInterpolator(LinearInterpolator())
        val scaleAnimation2_1 = ScaleAnimation2()
        // The zoom steps run back to back, each starting 1 ms after the one before ends; the
        // fractions 0.374 + 0.016 + 0.610 add up to about the whole trimmed clip.
        scaleAnimation2_1.startTime = ClipTimings.sumTrimDurationBefore(list, index)
        // Example: a 1870 ms clip gives steps of 700, 30 and 1140 ms.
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
        scaleAnimation2_3.startTime = 1L + scaleAnimation2_2.endTime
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
        // Slot 1 must hold a DefaultFilterGroup and slot 2 a FrameAnimationFilter, or these casts
        // throw.
        val defaultFilterGroup = GPUFilterList[1] as DefaultFilterGroup
        defaultFilterGroup.addItem(defaultFilter)
        val gLFilter = GPUFilterList[2] as FrameAnimationFilter
        val picPath = getPicPath(themeId)
        val gLImageView = GLImageView()
        gLImageView.path = picPath + File.separator + "pic_single_01_border.png"
        gLImageView.width = screenWidth.toFloat()
        gLImageView.height = screenHeight.toFloat()
        gLImageView.startTime = ClipTimings.sumTrimDurationBefore(list, index)
        gLImageView.endTime = ClipTimings.sumTrimDurationInclusive(list, index)
        gLImageView.gravity = 1f
        gLFilter.addItem(gLImageView)
        // Line images are sized for a 1080-wide screen and scaled by width alone, so they keep
        // their aspect ratio; on a 720-wide screen the ratio is 0.667.
        val widthRatio = screenWidth.toFloat() / 1080f
        val str = picPath + File.separator + "pic_single_01_line.png"
        val gLImageView2 = GLImageView()
        gLImageView2.path = str
        val options = BitmapLoader.readBounds(str)
        gLImageView2.width = options.outWidth.toFloat() * widthRatio
        gLImageView2.height = options.outHeight.toFloat() * widthRatio
        gLImageView2.startTime = ClipTimings.sumTrimDurationBefore(list, index) + 100
        gLImageView2.endTime = ClipTimings.sumTrimDurationInclusive(list, index)
        // The lines show for at most 800 ms after the clip starts, or until the clip ends if that
        // comes sooner.
        if (gLImageView2.endTime >= defaultFilter.startTime + 800) {
            gLImageView2.endTime = defaultFilter.startTime + 800
        }
        // Starts a screen height above centre, 35% of the width to the left; the slide below
        // brings it into view.
        gLImageView2.offsetX = (-0.35f * screenWidth.toFloat())
        gLImageView2.offsetY = ((-0.5f) * screenHeight.toFloat())
        gLImageView2.gravity = 1f
        val gLImageView3 = GLImageView()
        gLImageView3.path = picPath
        // Reuses the left line's bitmap and size for the right line, so both stay the same.
        gLImageView3.bitmap = gLImageView2.bitmap
        gLImageView3.width = gLImageView2.width
        gLImageView3.height = gLImageView2.height
        gLImageView3.startTime = gLImageView2.startTime
        gLImageView3.endTime = gLImageView2.endTime
        // Mirrors the left line: its right edge sits 35% of the width right of centre.
        gLImageView3.offsetX = (screenWidth.toFloat() * 0.35f) - gLImageView3.width
        gLImageView3.offsetY = gLImageView2.offsetY
        gLImageView3.gravity = 1f
        val translateAnimation2 = TranslateAnimation2()
        translateAnimation2.translateX = 0.0f
        translateAnimation2.translateY = screenHeight.toFloat() * 2.0f
        // These times are taken as relative to the layer's own start, not to the timeline, since
        // the layers begin at the clip offset plus 100.
        translateAnimation2.startTime = 100L
        translateAnimation2.endTime = 800L
        translateAnimation2.fillAfter = true
        translateAnimation2.setInterpolator(DecelerateInterpolator())
        gLImageView2.addAnimation(translateAnimation2)
        // One animation object is shared by both lines, so they move in step.
        gLImageView3.addAnimation(translateAnimation2)
        gLFilter.addItem(gLImageView2)
        gLFilter.addItem(gLImageView3)
        gLFilter.addItems(createThemeLayers(list, index, 0L, false, true, true))
    }
}
