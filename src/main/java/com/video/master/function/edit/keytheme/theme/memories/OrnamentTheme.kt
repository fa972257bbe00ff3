package com.video.master.function.edit.keytheme.theme.memories

import android.graphics.Color
import com.video.master.function.edit.keytheme.frame.TextBitmapRenderer
import com.video.master.function.edit.keytheme.theme.HeadComponent
import com.video.master.function.edit.keytheme.theme.ThemeModel
import com.video.master.gpuimage.filter.AlphaAnimationFilter
import com.video.master.gpuimage.filter.AnimatedRectFilter
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.FrameAnimationFilter
import com.video.master.gpuimage.animation.AnimationSet2
import com.video.master.gpuimage.animation.FloatAnimation
import com.video.master.gpuimage.animation.GLImageView
import com.video.master.gpuimage.animation.GLQuadrangle
import com.video.master.gpuimage.animation.ScaleAnimation2
import com.video.master.gpuimage.scale.GPUImageScaleType

/**
 * Opening component: a black fade-in, ornament and halo frames, and the title text, all within the
 * first five seconds.
 */
class OrnamentTheme(themeId: Int, themeModel: ThemeModel) : HeadComponent(themeId, themeModel) {
    private val layers = ArrayList<BaseFilter>()

    override fun buildFilters(): List<BaseFilter> {
        // Clearing first lets buildFilters run again without stacking duplicate layers.
        layers.clear()
        // The black fade layer is added first, so every later layer is drawn over it.
        layers.add(createFadeOutLayer())

        val flySpecialOrnamentFrameFilter = FrameAnimationFilter()
        layers.add(flySpecialOrnamentFrameFilter)

        addHaloNoise(flySpecialOrnamentFrameFilter)
        addOrnamentAnimation(flySpecialOrnamentFrameFilter)
        addStartOrnaments(flySpecialOrnamentFrameFilter)

        layers.add(createTitleLayer())
        return layers
    }

    private fun addStartOrnaments(frameFilter: FrameAnimationFilter) {
        // Sizes are scaled against a 1080-pixel reference width. A 720-wide output gives
        // scaledRate 0.667, and each image is drawn at 2 * 0.667 = 1.33 times its loaded size.
        val scaledRate = getOutputWidth() / 1080F
        var glImageView = loadGlImageView("start_bg_orna_left.png")
        with(glImageView) {
            width *= (2 * scaledRate)
            height *= (2 * scaledRate)
            gravity = 1F
            // The left ornament is shifted by half the output width minus half its own width,
            // which puts it against one horizontal edge. The right ornament is shifted by the same
            // amounts with the signs reversed, so the two sit in opposite corners.
            offsetX = width / 2F - this@OrnamentTheme.getOutputWidth() / 2F
            offsetY = this@OrnamentTheme.getOutputHeight() / 2F - height / 2F
            startTime = 0
            endTime = 4000
        }

        // Alpha rises to 0.54 over the first second, holds at 0.54 from 1000 to 3000 because of
        // fillAfter, then falls to 0 between 3000 and 4000.
        val set = AnimationSet2()
        var animation = FloatAnimation()
        with(animation) {
            startValue = 0F
            endValue = 0.54F
            startTime = 0
            endTime = 1000
            fillAfter = true
        }
        set.addAnimation(animation)
        animation = FloatAnimation()
        with(animation) {
            startValue = 0.54F
            endValue = 0F
            startTime = 3000
            endTime = 4000
            fillAfter = true
        }
        set.addAnimation(animation)

        glImageView.animation = set
        frameFilter.addItem(glImageView)

        glImageView = loadGlImageView("start_bg_orna_right.png")
        with(glImageView) {
            width *= (2 * scaledRate)
            height *= (2 * scaledRate)
            gravity = 1F
            offsetX = this@OrnamentTheme.getOutputWidth() / 2F - width / 2F
            offsetY = -(this@OrnamentTheme.getOutputHeight() / 2F - height / 2F)
            startTime = 0
            endTime = 4000
        }
        // Both ornament images share one AnimationSet2 instance, so any change to set affects both
        // of them.
        glImageView.animation = set
        frameFilter.addItem(glImageView)
    }

    private fun addHaloNoise(filter: FrameAnimationFilter) {
        val items = generateGifGlImageView(
            "halo_noise_000",
            20,
            100,
            GPUImageScaleType.NONE,
            0,
            true
        )
        filter.addItems(items)
    }

    /**
     * Alpha keyframes: 0 to 0.54 over 0 to 1 s, up to 1 by 3 s, back to 0.54 by 4 s, and down to 0
     * by 5 s.
     */
    private fun addOrnamentAnimation(filter: FrameAnimationFilter) {
        val animationSet = AnimationSet2()
        var startTime: Long
        var endTime: Long
        var startValue: Float
        var endValue: Float
        var floatAnimation: FloatAnimation
        startTime = 0
        endTime = 1000
        startValue = 0F
        endValue = 0.54F
        floatAnimation = FloatAnimation()
        floatAnimation.startValue = startValue
        floatAnimation.endValue = endValue
        floatAnimation.startTime = startTime
        floatAnimation.endTime = endTime
        floatAnimation.fillAfter = true
        animationSet.addAnimation(floatAnimation)

        startTime = 1000
        endTime = 3000
        startValue = 0.54F
        endValue = 1F
        floatAnimation = FloatAnimation()
        floatAnimation.startValue = startValue
        floatAnimation.endValue = endValue
        floatAnimation.startTime = startTime
        floatAnimation.endTime = endTime
        floatAnimation.fillAfter = true
        animationSet.addAnimation(floatAnimation)

        startTime = 3000
        endTime = 4000
        startValue = 1F
        endValue = 0.54F
        floatAnimation = FloatAnimation()
        floatAnimation.startValue = startValue
        floatAnimation.endValue = endValue
        floatAnimation.startTime = startTime
        floatAnimation.endTime = endTime
        floatAnimation.fillAfter = true
        animationSet.addAnimation(floatAnimation)

        startTime = 4000
        endTime = 5000
        startValue = 0.54F
        endValue = 0F
        floatAnimation = FloatAnimation()
        floatAnimation.startValue = startValue
        floatAnimation.endValue = endValue
        floatAnimation.startTime = startTime
        floatAnimation.endTime = endTime
        floatAnimation.fillAfter = true
        animationSet.addAnimation(floatAnimation)

        val items = generateGifGlImageView(
            "ornament_000",
            30,
            66,
            GPUImageScaleType.FIT,
            0,
            false
        )
        // Every frame shares the same animation set, so the alpha curve is continuous across the
        // frame sequence.
        items.forEach {
            it.animation = animationSet
        }
        // The last frame is held until 5000 ms so the fade-out can finish on it. lastOrNull skips
        // this step when no frames were loaded.
        items.lastOrNull()?.apply {
            this.endTime = 5000
            timeSpans[0] = 5000
        }
        filter.addItems(items)
    }

    /**
     * The title uses the same alpha curve as the ornaments, plus a scale from 1 to 1.9 between 3
     * and 5 seconds.
     */
    private fun createTitleLayer(): BaseFilter {
        var startTime: Long
        var endTime: Long
        var startValue: Float
        var endValue: Float
        val animationTime = 1000L
        val animationSet = AnimationSet2()

        var floatAnimation: FloatAnimation

        startTime = 0
        endTime = animationTime
        startValue = 0F
        endValue = 0.54F
        floatAnimation = FloatAnimation()
        with(floatAnimation) {
            this.startValue = startValue
            this.endValue = endValue
            this.startTime = startTime
            this.endTime = endTime
            fillAfter = true
        }
        animationSet.addAnimation(floatAnimation)

        // Each segment starts where the previous one ended, so the keyframes join with no gap.
        startTime = endTime
        endTime = 3000L
        startValue = 0.54F
        endValue = 1F
        floatAnimation = FloatAnimation()
        with(floatAnimation) {
            this.startValue = startValue
            this.endValue = endValue
            this.startTime = startTime
            this.endTime = endTime
            fillAfter = true
        }
        animationSet.addAnimation(floatAnimation)

        startTime = endTime
        endTime = 4000L
        startValue = 1F
        endValue = 0.54F
        floatAnimation = FloatAnimation()
        with(floatAnimation) {
            this.startValue = startValue
            this.endValue = endValue
            this.startTime = startTime
            this.endTime = endTime
            fillAfter = true
        }
        animationSet.addAnimation(floatAnimation)

        startTime = endTime
        endTime = 5000L
        startValue = 0.54F
        endValue = 0F
        floatAnimation = FloatAnimation()
        with(floatAnimation) {
            this.startValue = startValue
            this.endValue = endValue
            this.startTime = startTime
            this.endTime = endTime
            fillAfter = true
        }
        animationSet.addAnimation(floatAnimation)

        startTime = 3000L
        endTime = 5000L
        val fromX = 1F
        val fromY = 1F
        val toX = 1.9F
        val toY = 1.9f
        val scaleAnimation2 = ScaleAnimation2()

        scaleAnimation2.fromScaleX = fromX
        scaleAnimation2.fromScaleY = fromY
        scaleAnimation2.toScaleX = toX
        scaleAnimation2.toScaleY = toY
        scaleAnimation2.startTime = startTime
        scaleAnimation2.endTime = endTime
        scaleAnimation2.fillAfter = true
        animationSet.addAnimation(scaleAnimation2)

        val bitmap = TextBitmapRenderer.createTextBitmap(
            text,
            (getOutputWidth() * 0.6666667f).toInt(),
            (getOutputHeight() * 0.6666667f).toInt(),
            50,
            25,
            Color.WHITE,
            Color.WHITE,
            "Gabrielle.ttf",
            null
        )

        val imageView = GLImageView()
        imageView.width = getOutputWidth()
        imageView.height = getOutputHeight()
        imageView.startTime = 0
        // 5 * 1000 ms, which matches the final keyframe at 5000.
        imageView.endTime = animationTime * 5
        imageView.bitmap = bitmap
        imageView.gravity = 1F
        imageView.animation = animationSet

        val stickerFilter = AnimatedRectFilter()
        stickerFilter.addItem(imageView)
        // The filter is given the image's active range, 0 to 5000 ms.
        stickerFilter.addTimeRange(imageView.startTime, imageView.endTime)
        return stickerFilter
    }

    /**
     * A full-frame black rectangle whose alpha goes from 1 to 0 over the first second, fading the
     * video in from black.
     */
    private fun createFadeOutLayer(): BaseFilter {
        val fadeOutStickerFilter = AlphaAnimationFilter()

        val rectBlack = GLQuadrangle()
        with(rectBlack) {
            gravity = 1F
            posX = 0.0f
            posY = 0.0f
            width = this@OrnamentTheme.getOutputWidth()
            height = this@OrnamentTheme.getOutputHeight()
            startTime = 0
            endTime = 1000
            alpha = 1.0f
            // Opaque black in ARGB.
            color = -0x1000000
        }

        val floatAnimation = FloatAnimation()
        with(floatAnimation) {
            startValue = 1f
            endValue = 0f
            duration = 1000
            fillAfter = true
        }
        rectBlack.addAnimation(floatAnimation)

        fadeOutStickerFilter.addItem(rectBlack)
        return fadeOutStickerFilter
    }
}
