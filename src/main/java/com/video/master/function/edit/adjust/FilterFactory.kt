/*
 * Maps each of ten adjustment types to its filter class and to a progress converter. createFilter
 * returns a fresh filter on every call. mapValue turns a stored progress into a segment value
 * through the converter kept for that type. Both methods throw IllegalAccessException for any
 * other type.
 */
package com.video.master.function.edit.adjust

import com.video.master.function.edit.data.AdjustType
import com.video.master.function.edit.data.AdjustType.*
import com.video.master.gpuimage.filter.AdjustFilter
import com.video.master.gpuimage.filter.BrightnessFilter
import com.video.master.gpuimage.filter.ContrastFilter
import com.video.master.gpuimage.filter.FadeFilter
import com.video.master.gpuimage.filter.HighlightsFilter
import com.video.master.gpuimage.filter.HueFilter
import com.video.master.gpuimage.filter.SaturationFilter
import com.video.master.gpuimage.filter.SharpenFilter
import com.video.master.gpuimage.filter.ShadowsFilter
import com.video.master.gpuimage.filter.VignetteFilter
import com.video.master.gpuimage.filter.WarmthFilter

internal class FilterFactory {

    /**
     * There is one converter per type, created with the factory and reused by every mapValue call.
     */
    private val brightness = AdjustProgressConverter(AdjustType.Brightness)
    private val hue = AdjustProgressConverter(AdjustType.Hue)
    private val fade = AdjustProgressConverter(AdjustType.Fade)
    private val contrast = AdjustProgressConverter(AdjustType.Contrast)
    private val warmth = AdjustProgressConverter(AdjustType.Warmth)
    private val saturation = AdjustProgressConverter(AdjustType.Saturation)
    private val highlights = AdjustProgressConverter(AdjustType.Highlights)
    private val shadows = AdjustProgressConverter(AdjustType.Shadows)
    private val sharpen = AdjustProgressConverter(AdjustType.Sharpen)
    private val vignette = AdjustProgressConverter(AdjustType.Vignette)

    /**
     * Each call builds a new filter, and the caller decides when to destroy it.
     */
    fun createFilter(type: AdjustType): AdjustFilter = when (type) {
        Brightness -> BrightnessFilter()
        Hue -> HueFilter()
        Fade -> FadeFilter()
        Contrast -> ContrastFilter()
        Warmth -> WarmthFilter()
        Saturation -> SaturationFilter()
        Highlights -> HighlightsFilter()
        Shadows -> ShadowsFilter()
        Sharpen -> SharpenFilter()
        Vignette -> VignetteFilter()
        else ->throw  IllegalAccessException("没有这个（${type.name}）滤镜")
    }

    /**
     * progress is the value saved in an edit item's state, and the result is what buildSegments
     * stores in a segment.
     */
    fun mapValue(type: AdjustType, progress: Float): Float {
        return when(type) {
            Hue -> hue.convertProgress(progress)
            Fade -> fade.convertProgress(progress)
            Warmth -> warmth.convertProgress(progress)
            Shadows -> shadows.convertProgress(progress)
            Sharpen -> sharpen.convertProgress(progress)
            Contrast -> contrast.convertProgress(progress)
            Vignette -> vignette.convertProgress(progress)
            Brightness -> brightness.convertProgress(progress)
            Highlights -> highlights.convertProgress(progress)
            Saturation -> saturation.convertProgress(progress)
            else -> throw IllegalAccessException("没有这个（${type.name}）滤镜")
        }
    }
}
