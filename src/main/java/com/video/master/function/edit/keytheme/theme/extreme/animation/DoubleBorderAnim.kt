/*
 * Lays out two clips either side by side or stacked for one theme slot, with a border image that
 * alternates between the two halves. applyAnimation picks the split direction from the screen
 * ratio, or on a square screen from whether both clips are portrait. It then enlarges each clip to
 * cover its half, shifts it a quarter screen toward that half and adds it to the matching wrapper
 * group. Both clips then share one zoom timed to the first clip. The overlay at filterList[16]
 * receives the alternating border frames and the theme layers, so filterList needs
 * DefaultFilterGroup items at 11 to 14 and a FrameAnimationFilter at 16 for the casts to succeed.
 */
package com.video.master.function.edit.keytheme.theme.extreme.animation

import com.video.master.function.edit.data.EditMediaItem
import com.video.master.function.edit.keytheme.theme.extreme.StickerLayoutBuilder
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.DefaultFilterGroup
import com.video.master.gpuimage.filter.FrameAnimationFilter
import com.video.master.gpuimage.animation.ScaleAnimation2
import com.video.master.gpuimage.animation.VectorAnimation
import com.video.master.gpuimage.scale.GPUImageScaleType
import java.io.File
import kotlin.math.abs

/**
 * Double-picture layout that splits the screen into two halves with alternating border frames:
 * - filterList[11] + filterList[12] for the left/right halves
 * - filterList[13] + filterList[14] for the top/bottom halves
 */
class DoubleBorderAnim(themeId: Int, screenWidth: Int, screenHeight: Int) :
    StickerLayoutBuilder(themeId, screenWidth, screenHeight) {

    override fun applyAnimation(filterList: List<BaseFilter>, mediaItems: List<EditMediaItem>, index: Int) {
        val upFilter = createFrameAt(mediaItems, index, GPUImageScaleType.FIT)
        val downFilter = createChildFrame(mediaItems, index, 0, GPUImageScaleType.FIT)

        val ratio = screenHeight / screenWidth.toFloat()
        val upIsPortrait = upFilter.height >= upFilter.width
        val downIsPortrait = downFilter.height >= downFilter.width

        val upFilterWrapper: DefaultFilterGroup
        val downFilterWrapper: DefaultFilterGroup
        val upBorderPath: String
        val downBorderPath: String

        // Example: a 1920x1080 screen gives a ratio of 0.5625, which is not within 0.01 of 1 and
        // is below 1.01, so the halves sit left and right. A 1080x1920 screen gives 1.78, so the
        // halves stack top and bottom. A square screen splits left and right only when both clips
        // are at least as tall as they are wide.
        val useHorizontalLongVideo = if (abs(ratio - 1) <= 0.01f) {
            upIsPortrait && downIsPortrait
        } else {
            ratio - 1 <= 0.01f
        }

        if (useHorizontalLongVideo) {
            upFilterWrapper = filterList[11] as DefaultFilterGroup
            downFilterWrapper = filterList[12] as DefaultFilterGroup
            // This is a two-step cover fit: first match the screen height, then make sure the
            // width fills half the screen. On a 1920x1080 screen, a 960x540 clip scales by 2 to
            // 1920x1080; its width already exceeds 960, so the second step is skipped.
            if (upFilter.height < screenHeight) {
                val scale = screenHeight / upFilter.height
                upFilter.width *= scale
                upFilter.height *= scale
            }

            if (upFilter.width < 0.5f * screenWidth) {
                val scale = screenWidth * 0.5f / upFilter.width
                upFilter.width *= scale
                upFilter.height *= scale
            }

            // Moving the clip a quarter screen left centres it in the left half, and the wrapper's
            // 0 to 0.5 texture range keeps the group to that half; the down clip mirrors this on
            // the right.
            upFilter.offsetX -= screenWidth * 0.25f
            upFilterWrapper.textureTransform = VectorAnimation(0f, 0.5f, 0f, 1f)

            if (downFilter.height < screenHeight) {
                val scale = screenHeight / downFilter.height
                downFilter.width *= scale
                downFilter.height *= scale
            }

            if (downFilter.width < 0.5f * screenWidth) {
                val scale = screenWidth * 0.5f / downFilter.width
                downFilter.width *= scale
                downFilter.height *= scale
            }

            downFilter.offsetX += screenWidth * 0.25f
            downFilterWrapper.textureTransform = VectorAnimation(0.5f, 1f, 0f, 1f)

            upBorderPath = getPicPath(themeId) + File.separator + "pic_double_02_border_left.png"
            downBorderPath = getPicPath(themeId) + File.separator + "pic_double_02_border_right.png"
        } else {
            upFilterWrapper = filterList[13] as DefaultFilterGroup
            downFilterWrapper = filterList[14] as DefaultFilterGroup
            // This is the same cover fit with the axes swapped: fill the screen width, then at
            // least half the height.
            if (upFilter.width < screenWidth) {
                val scale = screenWidth / upFilter.width
                upFilter.width *= scale
                upFilter.height *= scale
            }

            if (upFilter.height < 0.5f * screenHeight) {
                val scale = screenHeight * 0.5f / upFilter.height
                upFilter.width *= scale
                upFilter.height *= scale
            }

            // The up clip moves a quarter screen up and the down clip a quarter screen down, and
            // each wrapper is limited to its half of the second texture axis.
            upFilter.offsetY -= screenHeight * 0.25f
            upFilterWrapper.textureTransform = VectorAnimation(0f, 1f, 0f, 0.5f)

            if (downFilter.width < screenWidth) {
                val scale = screenWidth / downFilter.width
                downFilter.width *= scale
                downFilter.height *= scale
            }

            if (downFilter.height < 0.5f * screenHeight) {
                val scale = screenHeight * 0.5f / downFilter.height
                downFilter.width *= scale
                downFilter.height *= scale
            }

            downFilter.offsetY += screenHeight * 0.25f
            downFilterWrapper.textureTransform = VectorAnimation(0f, 1f, 0.5f, 1f)

            upBorderPath = getPicPath(themeId) + File.separator + "pic_double_02_border_top.png"
            downBorderPath = getPicPath(themeId) + File.separator + "pic_double_02_border_bottom.png"
        }

        upFilterWrapper.addItem(upFilter)
        downFilterWrapper.addItem(downFilter)

        // Scale animation shared by both photos
        val centerScaleAnimation = ScaleAnimation2()
        centerScaleAnimation.fillAfter = true
        // One animation object is added to both clips, so both zoom from 1 to 1.2 over the up
        // clip's start and end times, and fillAfter keeps 1.2 after the end.
        centerScaleAnimation.startTime = upFilter.getStartTime()
        centerScaleAnimation.endTime = upFilter.getEndTime()
        centerScaleAnimation.fromScaleX = 1f
        centerScaleAnimation.fromScaleY = 1f
        centerScaleAnimation.toScaleX = 1.2f
        centerScaleAnimation.toScaleY = 1.2f

        upFilter.addAnimation(centerScaleAnimation)
        downFilter.addAnimation(centerScaleAnimation)

        val overlayFilter = filterList[16] as FrameAnimationFilter
        // The borders swap every step. For a 0 to 1000 span, the up border shows at 0-199, 400-599
        // and 800-999, and the down border at 200-399 and 600-799. A last down frame also appears
        // at 1000-1000, because a down frame is added whenever time + step does not pass the end.
        val step = 200
        var time = upFilter.getStartTime()
        while (time < upFilter.getEndTime()) {
            overlayFilter.addItem(
                createImageFrame(
                    upBorderPath,
                    time,
                    if (time + step <= upFilter.getEndTime()) time + step - 1 else upFilter.getEndTime(),
                    GPUImageScaleType.FIT
                )
            )

            if (time + step <= upFilter.getEndTime()) {
                overlayFilter.addItem(
                    createImageFrame(
                        downBorderPath,
                        time + step,
                        if (time + 2 * step <= upFilter.getEndTime()) time + 2 * step - 1 else upFilter.getEndTime(),
                        GPUImageScaleType.FIT
                    )
                )
            }

            time += 2 * step
        }

        // The overlay is limited to the up clip's span, and the theme layers follow the border
        // frames in its item list.
        overlayFilter.addTimeRange(upFilter.getStartTime(), upFilter.getEndTime())
        overlayFilter.addItems(createThemeLayers(mediaItems, index, 0, true, false, false))
    }
}
