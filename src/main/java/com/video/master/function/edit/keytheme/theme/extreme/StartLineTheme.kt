/*
 * Builds the opening title as three GPU tracks: a text bitmap that blinks twice before it ends,
 * two frame-sequence lines placed above and below the text, and a full-frame black layer that
 * fades out. buildFilters rebuilds all three into the reused tracks list and keeps the text and
 * line tracks in lineTracks. createFilters hands those out together with newly built instances.
 */
package com.video.master.function.edit.keytheme.theme.extreme

import android.graphics.Color
import android.view.Gravity
import com.video.master.function.edit.keytheme.frame.FrameListBuilder
import com.video.master.function.edit.keytheme.frame.TextBitmapRenderer
import com.video.master.function.edit.keytheme.theme.HeadComponent
import com.video.master.function.edit.keytheme.theme.ThemeModel
import com.video.master.gpuimage.animation.AnimationSet2
import com.video.master.gpuimage.animation.FloatAnimation
import com.video.master.gpuimage.animation.GLImageView
import com.video.master.gpuimage.animation.GLQuadrangle
import com.video.master.gpuimage.filter.AlphaAnimationFilter
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.FrameAnimationFilter
import com.video.master.gpuimage.filter.OverlayFilter
import com.video.master.gpuimage.scale.GPUImageScaleType

class StartLineTheme(themeId: Int, model: ThemeModel) : HeadComponent(themeId, model) {

    /**
     * Keys of the two frame sequences loaded in buildLineTrack.
     */
    companion object {
        private val firstLineKey = "start_line_first_000"
        private val secondLineKey = "start_line_second_000"
    }

    /**
     * tracks is the list buildFilters returns, so each call clears what the previous caller
     * received; lineTracks holds the head and line tracks of the latest build.
     */
    private val tracks = mutableListOf<BaseFilter>()
    private var lineTracks = mutableListOf<BaseFilter>()

    /**
     * Gives a black quad covering the output an animated value that runs from 1 to 0 over 0..500
     * and, with fill-after, stays at 0; the filter's time range covers the same span.
     */
    private fun buildFadeTrack(): BaseFilter {
        val rootFilter = AlphaAnimationFilter()
        val graffitiItem = GLQuadrangle()
        graffitiItem.color = Color.BLACK
        graffitiItem.width = getOutputWidth().toFloat()
        graffitiItem.height = getOutputHeight().toFloat()
        val animation = FloatAnimation()
        animation.startValue = 1.0f
        animation.endValue = 0.0f
        animation.startTime = 0L
        animation.endTime = 500L
        animation.setFillAfter(true)

        rootFilter.addTimeRange(0L, 500L)
        graffitiItem.addAnimation(animation)
        rootFilter.addItem(graffitiItem)

        return rootFilter
    }

    private fun buildLineTrack(): BaseFilter {
        val rootFilter = FrameAnimationFilter()

        // The two sequences share size, scale type and trailing arguments and differ only in key
        // and in the argument after it, 0 versus 15.
        val firstLineItems = FrameListBuilder.buildSequentialFrameRange(themeId, getOutputWidth(), getOutputHeight(),
            firstLineKey, 0, 10, 33, GPUImageScaleType.FIT, 500L, false, false)
        val secondLineItems = FrameListBuilder.buildSequentialFrameRange(themeId, getOutputWidth(), getOutputHeight(),
            secondLineKey, 15, 10, 33, GPUImageScaleType.FIT, 500L, false, false)
        // headHeight is measured against the full output size, while buildHeadTrack renders the
        // bitmap at two thirds of it.
        val headHeight = TextBitmapRenderer.measureKroftsmannHeight(text, getOutputWidth(), getOutputHeight())

        // 第一行在文字上方，第二行在文字下方
        firstLineItems.forEach {
            // The first line is shifted from its existing offset while the second line's offset is
            // overwritten. With headHeight 120, an item at offsetY 10 ends at -110 in the first
            // set and 120 in the second.
            it.offsetY -= headHeight
        }

        secondLineItems.forEach {
            it.offsetY = headHeight.toFloat()
        }

        rootFilter.addItems(firstLineItems)
        rootFilter.addItems(secondLineItems)

        return rootFilter
    }

    private fun buildHeadTrack(): BaseFilter {
        val rootFilter = OverlayFilter()
        // For example, 1080x1920 gives a 720x1280 bitmap after truncation to Int.
        val myBitmap = TextBitmapRenderer.createKroftsmannBitmap(text, (getOutputWidth() * 0.6666667f).toInt(),
            (getOutputHeight() * 0.6666667f).toInt())
        val bitmapHeight = myBitmap.height
        // The view is shown from 0 to 1480, exactly when the last blink window ends.
        val glImageView = GLImageView().apply {
            width = getOutputWidth().toFloat()
            height = getOutputHeight().toFloat()
            startTime = 0L
            endTime = 1480L
            bitmap = myBitmap
            gravity = Gravity.CENTER_HORIZONTAL.toFloat()
        }

        val mainAnimation = FloatAnimation()
        mainAnimation.startValue = 1.0f
        mainAnimation.endValue = 1.0f
        mainAnimation.startTime = -2147483647L
        mainAnimation.endTime = -2147483647L
        mainAnimation.setFillAfter(true)

        // The four short animations fill adjacent windows: 1200-1270 from 1 to 0, 1271-1340 from 0
        // to 1, 1341-1410 from 1 to 0 and 1411-1480 from 0 to 1. None of them fills after.
        val firstAnim = FloatAnimation()
        firstAnim.startValue = 1.0f
        firstAnim.endValue = 0.0f
        firstAnim.startTime = 1200L
        firstAnim.endTime = 1270L
        firstAnim.setFillAfter(false)

        val secondAnim = FloatAnimation()
        secondAnim.startValue = 1.0f
        secondAnim.endValue = 0.0f
        secondAnim.startTime = 1341L
        secondAnim.endTime = 1410L
        secondAnim.setFillAfter(false)

        val thirdAnim = FloatAnimation()
        thirdAnim.startValue = 0.0f
        thirdAnim.endValue = 1.0f
        thirdAnim.startTime = 1271L
        thirdAnim.endTime = 1340L
        thirdAnim.setFillAfter(false)

        val forthAnim = FloatAnimation()
        forthAnim.startValue = 0.0f
        forthAnim.endValue = 1.0f
        forthAnim.startTime = 1411L
        forthAnim.endTime = 1480L
        forthAnim.setFillAfter(false)

        // They are added out of time order, and AnimationSet2 decides how the entries combine.
        val animationSet = AnimationSet2()
        animationSet.addAnimation(mainAnimation)
        animationSet.addAnimation(thirdAnim)
        animationSet.addAnimation(forthAnim)
        animationSet.addAnimation(firstAnim)
        animationSet.addAnimation(secondAnim)
        glImageView.setAnimation(animationSet)
        rootFilter.addItem(glImageView)

        return rootFilter
    }


    override fun buildFilters(): List<BaseFilter> {
        tracks.clear()
        lineTracks.clear()
        val filters = tracks

        // 头部文字贴纸
        val headTrack = buildHeadTrack()
        lineTracks.add(headTrack)
        // 上下线条帧动画
        val lineTrack = buildLineTrack()
        lineTracks.add(lineTrack)
        filters.addAll(lineTracks)
        // 黑色遮罩淡出
        val fadeTrack = buildFadeTrack()
        // The fade track goes only into the returned list, not into lineTracks, so createFilters
        // never includes it.
        filters.add(fadeTrack)

        return filters
    }

    /**
     * Each call builds a new head track, rendering the text bitmap again, and a new line track.
     */
    override fun createFilters(): HeadFilters {
        // This reuses lineTracks from the last buildFilters call, so it is empty if buildFilters has
        // not run; the second list holds freshly built head and line tracks.
        return HeadFilters(lineTracks, listOf(buildHeadTrack(), buildLineTrack()))
    }
}
