package com.video.master.function.edit.keytheme.theme.extreme.animation

import android.view.animation.DecelerateInterpolator
import com.video.master.function.edit.data.EditMediaItem
import com.video.master.function.edit.keytheme.frame.ClipTimings
import com.video.master.function.edit.keytheme.theme.extreme.StickerLayoutBuilder
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.DefaultFilterGroup
import com.video.master.gpuimage.filter.FrameAnimationFilter
import com.video.master.gpuimage.animation.FloatAnimation
import com.video.master.gpuimage.animation.ScaleAnimation2
import com.video.master.gpuimage.animation.VectorAnimation
import com.video.master.gpuimage.scale.GPUImageScaleType
import java.io.File

/**
 * Double-picture layout with black and green line decorations.
 */
class DoublePicAnim(themeId: Int, screenWidth: Int, screenHeight: Int) :
    StickerLayoutBuilder(themeId, screenWidth, screenHeight) {

    /**
     * Builds clip `index` as three photo layers (filterList[9], [10], [15]) plus line stickers,
     * all timed against the clip's span in the merged timeline.
     */
    override fun applyAnimation(filterList: List<BaseFilter>, mediaItems: List<EditMediaItem>, index: Int) {
        val targetScaleRatio = 0.7f
        // Vertical crop bounds of the photo layers
        val upFraction = (1f - targetScaleRatio) / 2
        val downFraction = 1f - upFraction

        // Layer 1: main frame group and top frame resources
        val upFrameFilter = filterList[9] as FrameAnimationFilter
        val upFilter = createFrameAt(mediaItems, index, GPUImageScaleType.FULL)
        val upPrevFilter = createChildFrame(mediaItems, index, 0, GPUImageScaleType.FULL)

        // Shifts the current clip half a frame left and the child frame half a frame right, so the
        // two sit side by side in the top layer.
        upFilter.offsetX -= upFilter.width / 2f
        upPrevFilter.offsetX = upPrevFilter.width / 2f

        upFrameFilter.addItem(upPrevFilter)
        upFrameFilter.addItem(upFilter)

        val texturePath = getThemeDir(getThemeName()) + File.separator + "pic_double_01_texture.png"
        val upTextureFilter = createImageFrame(
            texturePath,
            ClipTimings.ClipTimeCalc.sumTrimDurationBefore(mediaItems, index),
            ClipTimings.ClipTimeCalc.sumTrimDurationInclusive(mediaItems, index),
            GPUImageScaleType.FULL
        )

        upFrameFilter.addItem(upTextureFilter)

        val xPath = getThemeDir(getThemeName()) + File.separator + "pic_double_01_x.png"
        val upXFilter = createImageFrame(
            xPath,
            ClipTimings.ClipTimeCalc.sumTrimDurationBefore(mediaItems, index),
            ClipTimings.ClipTimeCalc.sumTrimDurationInclusive(mediaItems, index),
            GPUImageScaleType.FULL
        )

        upFrameFilter.addItem(upXFilter)

        val blackPath = getThemeDir(getThemeName()) + File.separator + "pic_double_01_black_line.png"
        val upBlackFilter = createImageFrame(
            blackPath,
            ClipTimings.ClipTimeCalc.sumTrimDurationBefore(mediaItems, index),
            ClipTimings.ClipTimeCalc.sumTrimDurationInclusive(mediaItems, index),
            GPUImageScaleType.FIT
        )
        val downBlackFilter = createImageFrame(
            blackPath,
            ClipTimings.ClipTimeCalc.sumTrimDurationBefore(mediaItems, index),
            ClipTimings.ClipTimeCalc.sumTrimDurationInclusive(mediaItems, index),
            GPUImageScaleType.FIT
        )
        // Puts the two black lines just outside the 0.15..0.85 band: with upFraction 0.15 each is
        // 0.35 * screenHeight from the centre, pushed out by half a line height.
        upBlackFilter.offsetY = -(0.5f - upFraction) * screenHeight - upBlackFilter.height / 2
        // Uses upBlackFilter.height for both lines, so the pair stays symmetric only while both
        // are loaded from the same image.
        downBlackFilter.offsetY = (0.5f - upFraction) * screenHeight + upBlackFilter.height / 2
        upFrameFilter.addItem(upBlackFilter)
        upFrameFilter.addItem(downBlackFilter)

        val greenLinePath = getThemeDir(getThemeName()) + File.separator + "pic_double_01_green_line.png"
        val leftLineTop = createImageFrame(
            greenLinePath,
            ClipTimings.ClipTimeCalc.sumTrimDurationBefore(mediaItems, index),
            ClipTimings.ClipTimeCalc.sumTrimDurationInclusive(mediaItems, index),
            GPUImageScaleType.FIT
        )
        val leftLineBottom = createImageFrame(
            greenLinePath,
            ClipTimings.ClipTimeCalc.sumTrimDurationBefore(mediaItems, index),
            ClipTimings.ClipTimeCalc.sumTrimDurationInclusive(mediaItems, index),
            GPUImageScaleType.FIT
        )
        val rightLineTop = createImageFrame(
            greenLinePath,
            ClipTimings.ClipTimeCalc.sumTrimDurationBefore(mediaItems, index),
            ClipTimings.ClipTimeCalc.sumTrimDurationInclusive(mediaItems, index),
            GPUImageScaleType.FIT
        )
        val rightLineBottom = createImageFrame(
            greenLinePath,
            ClipTimings.ClipTimeCalc.sumTrimDurationBefore(mediaItems, index),
            ClipTimings.ClipTimeCalc.sumTrimDurationInclusive(mediaItems, index),
            GPUImageScaleType.FIT
        )

        val duration = ClipTimings.ClipTimeCalc.getTrimDuration(mediaItems, index)

        // Staggers the four green lines at 24%, 32%, 32% and 40% of the clip, each shown for about
        // 40% of it; for a 1000 ms clip leftLineTop runs 241..643 ms after the clip start.
        leftLineTop.startTime += (duration * 0.24128686f).toLong()
        leftLineTop.endTime = leftLineTop.startTime + (duration * 0.40214476f).toLong()

        leftLineBottom.startTime += (duration * 0.32171583f).toLong()
        leftLineBottom.endTime = leftLineBottom.startTime + (duration * 0.40214476f).toLong()

        rightLineTop.startTime += (duration * 0.32171583f).toLong()
        rightLineTop.endTime = rightLineTop.startTime + (duration * 0.40214476f).toLong()

        rightLineBottom.startTime += (duration * 0.40214476f).toLong()
        rightLineBottom.endTime = rightLineBottom.startTime + (duration * 0.40214476f).toLong()

        // Each line starts one width off to one side, and the translate below moves it two widths
        // the other way, so it crosses the screen.
        leftLineTop.offsetX = leftLineTop.width
        leftLineBottom.offsetX = -leftLineBottom.width
        rightLineTop.offsetX = rightLineTop.width
        rightLineBottom.offsetX = -rightLineBottom.width

        leftLineTop.offsetY = upBlackFilter.offsetY - leftLineTop.height * 1.5f
        // The extra 1f is applied only to leftLineBottom; the right pair has no such shift.
        leftLineBottom.offsetY = upBlackFilter.offsetY + upBlackFilter.height - leftLineTop.height * 0.5f - 1f
        rightLineTop.offsetY = downBlackFilter.offsetY - rightLineTop.height * 1.5f
        rightLineBottom.offsetY = downBlackFilter.offsetY + downBlackFilter.height - leftLineTop.height * 0.5f

        val leftLineTopTranslate = createTransform(leftLineTop, -leftLineTop.width * 2f, 0f)
        val leftLineBottomTranslate = createTransform(leftLineBottom, leftLineBottom.width * 2f, 0f)
        leftLineTop.addAnimation(leftLineTopTranslate)
        leftLineBottom.addAnimation(leftLineBottomTranslate)

        val rightLineTopTranslate = createTransform(rightLineTop, -rightLineTop.width * 2f, 0f)
        val rightLineBottomTranslate = createTransform(rightLineBottom, rightLineBottom.width * 2f, 0f)
        rightLineTop.addAnimation(rightLineTopTranslate)
        rightLineBottom.addAnimation(rightLineBottomTranslate)

        // Only leftLineTop and rightLineBottom go into the top frame; the other two are added to
        // the overlay layer (filterList[16]) further down, so they draw above the photos.
        upFrameFilter.addItem(leftLineTop)
        upFrameFilter.addItem(rightLineBottom)

        // Layer 2: center photo
        val centerLayerFilter = filterList[10] as DefaultFilterGroup
        val centerFilter = createFrameAt(mediaItems, index, GPUImageScaleType.FULL)
        centerFilter.offsetX -= screenWidth
        // Crops the centre layer to the full width and the 0.15..0.85 vertical band.
        centerLayerFilter.textureTransform = VectorAnimation(0f, 1f, upFraction, downFraction)
        centerLayerFilter.addItem(centerFilter)

        // Layer 3: down frame group and down frame resource
        val downFrameFilter = filterList[15] as DefaultFilterGroup
        val downFilter = createChildFrame(mediaItems, index, 0, GPUImageScaleType.FULL)
        // A child frame wider than the screen by more than one pixel is shrunk to 70%, otherwise
        // to 50%.
        if (downFilter.width - screenWidth > 1) {
            downFilter.width *= 0.7f
            downFilter.height *= 0.7f
        } else {
            downFilter.width *= 0.5f
            downFilter.height *= 0.5f
        }

        // Moves the down photo to the left, fully off its visible half, so downMove can slide it
        // in.
        downFilter.offsetX -= screenWidth / 2 + downFilter.width / 2

        // The down layer shows only the left half of the screen within the same vertical band.
        downFrameFilter.textureTransform = VectorAnimation(0f, 0.5f, upFraction, downFraction)
        downFrameFilter.addItem(downFilter)

        // Scale animation shared by the center and down photos
        val centerScaleAnimation = ScaleAnimation2()
        centerScaleAnimation.fromScaleX = 1.1f
        centerScaleAnimation.fromScaleY = 1.1f
        centerScaleAnimation.toScaleX = 1.4f
        centerScaleAnimation.toScaleY = 1.4f
        centerScaleAnimation.isTextureCrop = false
        centerScaleAnimation.fillAfter = true
        centerScaleAnimation.setInterpolator(DecelerateInterpolator())
        // One animation object is added to both photos, so its timing follows downFilter's range
        // for the centre photo as well.
        centerScaleAnimation.startTime = downFilter.getStartTime()
        centerScaleAnimation.endTime = downFilter.getEndTime()

        downFilter.addAnimation(centerScaleAnimation)
        centerFilter.addAnimation(centerScaleAnimation)

        // Both photos start moving at about 61.7% of the clip and move for about 5.4% of it; for a
        // 1000 ms clip that is 616..669 ms.
        val centerMove = createTransformWithOffset(centerFilter, screenWidth.toFloat() / 4, 0f, (0.616622f * duration).toLong())
        centerMove.endTime = (centerMove.startTime + duration * 0.053619303f).toLong()
        centerFilter.addAnimation(centerMove)

        val downMove = createTransformWithOffset(downFilter, screenWidth / 2f + (downFilter.width - screenWidth / 2f) / 2f, 0f, (0.616622f * duration).toLong())
        downMove.endTime = (downMove.startTime + duration * 0.053619303f).toLong()
        downFilter.addAnimation(downMove)

        // For every clip after the first, the top layers and the centre photo start early by an
        // offset from clampOffset (base 400 ms, limited by this clip's and the previous clip's
        // durations), then fade in from 0 to 1 until just before this clip begins.
        if (index != 0) {
            // Requires the previous item's trimInfo to be non-null, otherwise this throws.
            val delta = ClipTimings.ClipTimeCalc.clampOffset(400L, duration, mediaItems[index - 1].trimInfo!!.getDuration(), 2)
            centerFilter.startTime -= delta
            upFilter.startTime -= delta
            upPrevFilter.startTime -= delta
            upXFilter.startTime -= delta
            upTextureFilter.startTime -= delta

            val opAnimation = FloatAnimation()
            opAnimation.startTime = upFilter.startTime
            opAnimation.endTime = ClipTimings.ClipTimeCalc.sumTrimDurationBefore(mediaItems, index) - 1
            opAnimation.startValue = 0f
            opAnimation.endValue = 1f
            opAnimation.fillAfter = true

            upFilter.addAnimation(opAnimation)
            upPrevFilter.addAnimation(opAnimation)
            upXFilter.addAnimation(opAnimation)
            upTextureFilter.addAnimation(opAnimation)
        }

        // Slides the centre photo one screen width during the early-start window only; for index 0
        // that window is empty or inverted.
        val centerFadeOut = createTransform(centerFilter, screenWidth.toFloat(), 0f)
        centerFadeOut.setTimes(
            centerFilter.startTime,
            ClipTimings.ClipTimeCalc.sumTrimDurationBefore(mediaItems, index) - 1
        )
        centerFilter.addAnimation(centerFadeOut)

        val overlayFrameFilter = filterList[16] as FrameAnimationFilter
        // Makes the overlay active only for this clip's span, even though the top layers may start
        // earlier.
        overlayFrameFilter.addTimeRange(
            ClipTimings.ClipTimeCalc.sumTrimDurationBefore(mediaItems, index),
            ClipTimings.ClipTimeCalc.sumTrimDurationInclusive(mediaItems, index)
        )
        overlayFrameFilter.addItem(leftLineBottom)
        overlayFrameFilter.addItem(rightLineTop)
        // Adds the shared theme layers, with 1000 as the third argument, on top of the overlay.
        overlayFrameFilter.addItems(createThemeLayers(mediaItems, index, 1000, true, true, true))
    }
}
