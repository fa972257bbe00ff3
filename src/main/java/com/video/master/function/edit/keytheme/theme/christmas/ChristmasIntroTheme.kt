/*
 * Builds the filter stack for the Christmas intro segment: a blur that clears over the first two
 * seconds, a frame-by-frame title bar, an animated text title and two overlay images that scale
 * and fade. All timings are fixed millisecond pairs where first is the start and second the end,
 * and each animation's duration is the difference of its pair. buildFilters puts these filters
 * into effectList in a fixed order and keeps the title filter in textFilter. createFilters then
 * reuses that stored filter as the start filter and builds a fresh title filter for the end, so it
 * needs buildFilters to have run first; otherwise startFilters is null.
 */
package com.video.master.function.edit.keytheme.theme.christmas

import android.graphics.Color
import android.view.Gravity
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import com.video.master.function.edit.keytheme.frame.TextBitmapRenderer
import com.video.master.function.edit.keytheme.theme.HeadComponent
import com.video.master.function.edit.keytheme.theme.ThemeModel
import com.video.master.gpuimage.animation.AnimationSet2
import com.video.master.gpuimage.animation.FloatAnimation
import com.video.master.gpuimage.animation.GLImageView
import com.video.master.gpuimage.animation.ParamSetter
import com.video.master.gpuimage.animation.ScaleAnimation2
import com.video.master.gpuimage.animation.TranslateAnimation2
import com.video.master.gpuimage.animation.VectorAnimation
import com.video.master.gpuimage.filter.AnimatedRectFilter
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.BlurGroupFilter
import com.video.master.gpuimage.filter.FrameAnimationFilter
import com.video.master.gpuimage.filter.TextureSourceFilter
import com.video.master.gpuimage.scale.GPUImageScaleType

/**
 * @description : 圣诞节功能 - 片头
 */
class ChristmasIntroTheme(componentId: Int, model: ThemeModel) : HeadComponent(componentId, model) {
    /**
     * Rebuilt on every buildFilters call; the list is cleared first so repeated builds do not
     * stack filters.
     */
    private val effectList = mutableListOf<BaseFilter>()
    /**
     * Set only by buildFilters, so createFilters reports no text filters until a build has run.
     */
    private var textFilter: BaseFilter? = null

    // 创建 标题
    private fun createTitleFilter(): BaseFilter {
        // The title enters between 333 and 666 ms and leaves between 2500 and 3000 ms; the view
        // and filter time ranges below span from the first value to the last.
        val textTime = (333L to 666L)
        val textEndTime = (2500L to 3000L)
        // The text bitmap is rendered at two thirds of the output size, for example 720x1280 for a
        // 1080x1920 output, using the AlexBrush-Regular.ttf font.
        val textBitmap = TextBitmapRenderer.createTextBitmap(text,
                (getOutputWidth() * (2f / 3)).toInt(),
                (getOutputHeight() * (2f / 3)).toInt(),
                50, 25, Color.WHITE,
                Color.WHITE, "AlexBrush-Regular.ttf", null)

        // Slides the title up from a quarter of the output height to 0 over 333 ms with an
        // overshoot; fillAfter holds it at 0 until the exit slide starts.
        val startTextAI = TranslateAnimation2().apply {
            fromY = getOutputHeight() * 0.25f
            toY = 0f
            fillAfter = true
            startTime = textTime.first
            endTime = textTime.second
            setInterpolator(OvershootInterpolator())
            duration = textTime.second - textTime.first
        }
        // Reverses the entry slide, moving the title back down by a quarter of the output height
        // between 2500 and 3000 ms.
        val endTextAI = TranslateAnimation2().apply {
            fromY = 0f
            toY = getOutputHeight() * 0.25f
            fillAfter = true
            startTime = textEndTime.first
            endTime = textEndTime.second
            duration = textEndTime.second - textEndTime.first
            setInterpolator(AccelerateDecelerateInterpolator())
        }

        // Fades from 1 to 0 between 2500 and 2700 ms, 300 ms before the exit slide ends, so the
        // text is fully transparent for the last part of the slide.
        val alphaAI = FloatAnimation().apply {
            startValue = 1f
            endValue = 0f
            startTime = textEndTime.first
            endTime = textEndTime.second - 300L

            duration = endTime - startTime
        }
        // Holds alpha at an absolute 1 from 333 ms until alphaAI ends at 2700 ms; it reads
        // alphaAI.endTime, so alphaAI must be built first.
        val alphaOneAI = FloatAnimation().apply {
            startValue = 1f
            endValue = 1f
            setAbsolute(true)
            startTime = textTime.first
            endTime = alphaAI.endTime
        }

        // The view spans the full output size and is centred horizontally, and it is only shown
        // between 333 and 3000 ms.
        val title = GLImageView().apply {
            startTime = textTime.first
            endTime = textEndTime.second
            bitmap = textBitmap
            path = "textGpuImage"
            gravity = Gravity.CENTER_HORIZONTAL.toFloat()
            width = this@ChristmasIntroTheme.getOutputWidth().toFloat()
            height = this@ChristmasIntroTheme.getOutputHeight().toFloat()
            animation = AnimationSet2().apply {
                addAnimation(startTextAI)
                addAnimation(endTextAI)
                addAnimation(alphaAI)
                addAnimation(alphaOneAI)
            }
        }
        // The returned filter is limited to 333–3000 ms by addTimeRange, matching the view's own
        // start and end.
        return AnimatedRectFilter().apply {
            addItem(title)
            textureTransform = VectorAnimation(0.0f, 1f, 0.35f, 0.65f)
            addTimeRange(textTime.first, textEndTime.second)
        }
    }

    // 标题条出现
    private fun createTitleBarFilters(): BaseFilter {
        // The bar plays in over 0–666 ms and fades out over 2500–3000 ms.
        val titleBarShowTime = 0L to 666L
        val titleBarHideTime = 2500L to 3000L
        // Loads 15 frames with the "title_bar_" prefix; the per-frame time is (666 - 0) / 15,
        // which is 44 ms in integer division, so the sequence runs about 660 ms from 0.
        val animationList = generateGifGlImageView(
                "title_bar_",
                15,
                (titleBarShowTime.second - titleBarShowTime.first).div(15).toInt(),
                GPUImageScaleType.FIT,
                titleBarShowTime.first,
                false)
        // Only the first frame is kept alive until 3000 ms, through both its endTime and its first
        // time span; if no frames were loaded, the bar gets no fade animations.
        animationList.firstOrNull()?.let { item ->
            item.endTime = titleBarHideTime.second
            item.timeSpans[0] = titleBarHideTime.second
            // A zero-length animation with fillAfter pins the frame's alpha at 1 from time 0 until
            // the fade takes over.
            val titleBarAIAlpha = FloatAnimation().apply {
                startValue = 1f
                endValue = 1f
                duration = 0L
                startTime = 0L
                endTime = 0L
                fillAfter = true
            }
            item.addAnimation(titleBarAIAlpha)
            // Fades the lingering frame from 1 to 0 over the hide span, 2500–3000 ms.
            val titleBarAI = FloatAnimation().apply {
                startValue = 1f
                endValue = 0f
                duration = titleBarHideTime.second - titleBarHideTime.first
                startTime = titleBarHideTime.first
                endTime = titleBarHideTime.second
            }
            item.addAnimation(titleBarAI)
        }
        return FrameAnimationFilter().apply { addItems(animationList) }
    }

    /**
     * Adds the first overlay image for 0–3400 ms. It scales in three stages, 1.2→1.05 decelerating
     * over 0–1500 ms, 1.0→1.15 accelerating over 1500–2800 ms and 1.0→2.0 over 2800–3400 ms. It
     * also fades in over the first second and out over the last 400 ms.
     */
    private fun addFrontAnimations(t: FrameAnimationFilter) {
        val frontAIFirstSpan = 0L to 3400L
        val frontAIStage1 = 0L to 1500L
        val frontAIScale1 = 1.2f to 1.05f
        val frontAIStage2 = 1500L to 2800L
        val frontAIScale2 = 1.0f to 1.15f
        val frontAIStage3 = 2800L to 3400L
        val frontAIScale3 = 1.0f to 2.0f
        val frontAIShowAlphaSpan = 0L to 1000L
        val frontAIHideAlphaSpan = 3000L to 3400L
        val frontAIStageScale1 = ScaleAnimation2().apply {
            fromScaleX = frontAIScale1.first
            fromScaleY = frontAIScale1.first
            toScaleX = frontAIScale1.second
            toScaleY = frontAIScale1.second
            duration = frontAIStage1.second - frontAIStage1.first
            startTime = frontAIStage1.first
            endTime = frontAIStage1.second
            fillAfter = true
            setInterpolator(DecelerateInterpolator(2f))
        }
        val frontAIStageScale2 = ScaleAnimation2().apply {
            fromScaleX = frontAIScale2.first
            fromScaleY = frontAIScale2.first
            toScaleX = frontAIScale2.second
            toScaleY = frontAIScale2.second
            duration = frontAIStage2.second - frontAIStage2.first
            startTime = frontAIStage2.first
            endTime = frontAIStage2.second
            fillAfter = true
            setInterpolator(AccelerateInterpolator(2f))
        }
        val frontAIStageScale3 = ScaleAnimation2().apply {
            fromScaleX = frontAIScale3.first
            fromScaleY = frontAIScale3.first
            toScaleX = frontAIScale3.second
            toScaleY = frontAIScale3.second
            duration = frontAIStage3.second - frontAIStage3.first
            startTime = frontAIStage3.first
            endTime = frontAIStage3.second
            fillAfter = true
            setInterpolator(AccelerateInterpolator(0.8f))
        }
        val frontAIShowAlpha = FloatAnimation().apply {
            startValue = 0f
            endValue = 1f
            duration = frontAIShowAlphaSpan.second - frontAIShowAlphaSpan.first
            startTime = frontAIShowAlphaSpan.first
            endTime = frontAIShowAlphaSpan.second
            fillAfter = true
        }
        val frontAIHideAlpha = FloatAnimation().apply {
            startValue = 1f
            endValue = 0f
            duration = frontAIHideAlphaSpan.second - frontAIHideAlphaSpan.first
            startTime = frontAIHideAlphaSpan.first
            endTime = frontAIHideAlphaSpan.second
            fillAfter = true
        }
        // The image is stretched to the output width and its height keeps the bitmap's aspect
        // ratio. For example, a 500x250 bitmap on a 1080-wide output gives a scale of 0.5 and a
        // height of 540. If the bitmap is null, the view is not added to the filter at all.
        loadGlImageView("fornt_01.png").apply {
            startTime = frontAIFirstSpan.first
            endTime = frontAIFirstSpan.second
            bitmap?.let { bmp ->
                val scale = bmp.height / bmp.width.toFloat()
                this.width = this@ChristmasIntroTheme.getOutputWidth().toFloat()
                this.height = this.width * scale
                this.animation = AnimationSet2().apply {
                    addAnimation(frontAIStageScale1)
                    addAnimation(frontAIStageScale2)
                    addAnimation(frontAIStageScale3)
                    addAnimation(frontAIShowAlpha)
                    addAnimation(frontAIHideAlpha)
                }
                t.addItem(this)
            }
        }
    }

    /**
     * Adds the second overlay for a slightly longer 0–3600 ms. Its scale runs continuously,
     * 1.2→1.05→1.2→2.4, with texture cropping on every stage. It fades in over 0–1000 ms and out
     * over 3200–3600 ms.
     */
    private fun addSecondFrontAnimations(t: FrameAnimationFilter) {
        val frontAIFirstSpan = 0L to 3600L
        val frontAIStage1 = 0L to 1500L
        val frontAIScale1 = 1.2f to 1.05f
        val frontAIStage2 = 1500L to 3000L
        val frontAIScale2 = 1.05f to 1.2f
        val frontAIStage3 = 3000L to 3600L
        val frontAIScale3 = 1.2f to 2.4f
        val frontAIShowAlphaSpan = 0L to 1000L
        val frontAIHideAlphaSpan = 3200L to 3600L
        val frontAIStageScale1 = ScaleAnimation2().apply {
            fromScaleX = frontAIScale1.first
            fromScaleY = frontAIScale1.first
            toScaleX = frontAIScale1.second
            toScaleY = frontAIScale1.second
            duration = frontAIStage1.second - frontAIStage1.first
            startTime = frontAIStage1.first
            endTime = frontAIStage1.second
            fillAfter = true
            setTextureCrop(true)
            setInterpolator(DecelerateInterpolator(2f))
        }
        val frontAIStageScale2 = ScaleAnimation2().apply {
            fromScaleX = frontAIScale2.first
            fromScaleY = frontAIScale2.first
            toScaleX = frontAIScale2.second
            toScaleY = frontAIScale2.second
            duration = frontAIStage2.second - frontAIStage2.first
            startTime = frontAIStage2.first
            endTime = frontAIStage2.second
            fillAfter = true
            setTextureCrop(true)
            setInterpolator(AccelerateInterpolator(2f))
        }
        val frontAIStageScale3 = ScaleAnimation2().apply {
            fromScaleX = frontAIScale3.first
            fromScaleY = frontAIScale3.first
            toScaleX = frontAIScale3.second
            toScaleY = frontAIScale3.second
            duration = frontAIStage3.second - frontAIStage3.first
            startTime = frontAIStage3.first
            endTime = frontAIStage3.second
            fillAfter = true
            setTextureCrop(true)
            setInterpolator(AccelerateInterpolator(0.8f))
        }
        val frontAIShowAlpha = FloatAnimation().apply {
            startValue = 0f
            endValue = 1f
            duration = frontAIShowAlphaSpan.second - frontAIShowAlphaSpan.first
            startTime = frontAIShowAlphaSpan.first
            endTime = frontAIShowAlphaSpan.second
            fillAfter = true
        }
        val frontAIHideAlpha = FloatAnimation().apply {
            startValue = 1f
            endValue = 0f
            duration = frontAIHideAlphaSpan.second - frontAIHideAlphaSpan.first
            startTime = frontAIHideAlphaSpan.first
            endTime = frontAIHideAlphaSpan.second
            fillAfter = true
        }
        loadGlImageView("fornt_02.png").apply {
            startTime = frontAIFirstSpan.first
            endTime = frontAIFirstSpan.second
            bitmap?.let { bmp ->
                val scale = bmp.height / bmp.width.toFloat()
                this.width = this@ChristmasIntroTheme.getOutputWidth().toFloat()
                this.height = this.width * scale
                this.animation = AnimationSet2().apply {
                    addAnimation(frontAIStageScale1)
                    addAnimation(frontAIStageScale2)
                    addAnimation(frontAIStageScale3)
                    addAnimation(frontAIShowAlpha)
                    addAnimation(frontAIHideAlpha)
                }
                t.addItem(this)
            }
        }
    }

    /**
     * Both overlays share one FrameAnimationFilter, with the first overlay added before the
     * second.
     */
    private fun createFrameAnimationGroup(): BaseFilter {
        return FrameAnimationFilter().apply {
            addFrontAnimations(this)
            addSecondFrontAnimations(this)
        }
    }

    /**
     * The blur runs only during 0–2000 ms, and its progress is animated from 100 down to 0.
     */
    private fun createBlurFilters(): List<BaseFilter> {
        val imageBlurAnimationSpan = 0L to 2000L
        val imageBlurAnimationStartAndEndBlurVale = 100.0f to 0.0f
        val textBlurFilter = BlurGroupFilter().apply {
            addTimeRange(imageBlurAnimationSpan.first, imageBlurAnimationSpan.second)
        }
        // The same blur filter is passed as both constructor arguments, so the interpolated value
        // is written into that filter's progress.
        val startBlurAI = FloatFilterAnimation(imageBlurAnimationStartAndEndBlurVale, textBlurFilter, textBlurFilter).apply {
            duration = imageBlurAnimationSpan.second - imageBlurAnimationSpan.first
            startTime = imageBlurAnimationSpan.first
            endTime = imageBlurAnimationSpan.second
            fillAfter = true
        }
        // The result is the blur filter followed by a TextureSourceFilter that wraps the blur
        // animation.
        return mutableListOf(textBlurFilter, TextureSourceFilter(startBlurAI))
    }

    /**
     * Clearing first keeps repeated builds from stacking filters. The order is blur filters, title
     * bar, title, then overlays.
     */
    override fun buildFilters(): MutableList<BaseFilter> {
        effectList.clear()
        effectList.addAll(createBlurFilters())
        effectList.add(createTitleBarFilters())
        // The title filter is kept in textFilter as well as added to the list, so createFilters
        // can return this same instance.
        textFilter = createTitleFilter().apply {
            effectList.add(this)
        }
        effectList.add(createFrameAnimationGroup())
        return effectList
    }

    override fun createFilters(): HeadFilters {
        // The start filter is the one made by the last buildFilters call, while the end filter is
        // a new title filter built on every call.
        return HeadFilters(startFilters = textFilter?.let { listOf(it) }, endFilters = listOf(createTitleFilter()))
    }


    /**
     * Maps an animation value linearly onto range. For example, with range 100 to 0 and a value of
     * 0.25, the result is 100 + (0 - 100) * 0.25 = 75, which is written to the target's progress.
     */
    class FloatFilterAnimation(private val range: Pair<Float, Float>, blur: BlurGroupFilter, target: BlurGroupFilter) : ParamSetter<BlurGroupFilter>(target) {
        override fun setValue(value: Float, target: BlurGroupFilter) {
            val c = (range.first + (range.second - range.first) * value)
            target.progress = c
        }
    }
}
