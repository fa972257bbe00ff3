/*
 * Turns a GlitchType into a newly constructed GPU filter, so each call returns its own object and
 * no filter instance is shared between callers. The mapping is fixed by the when table, and the
 * enum names do not always spell out the filter chosen, so read the table rather than the names.
 */
package com.video.master.function.edit.glitch

import com.video.master.function.edit.glitch.data.GlitchType
import com.video.master.function.edit.glitch.data.GlitchType.*
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.effect.shader.BlockGlitchFilter
import com.video.master.gpuimage.effect.shader.BlockGlitchFilter2
import com.video.master.gpuimage.effect.shader.ChromaticLensFilter
import com.video.master.gpuimage.effect.shader.ChromaticPulseBlueFilter
import com.video.master.gpuimage.effect.shader.ChromaticPulseGreenFilter
import com.video.master.gpuimage.effect.shader.ChromaticPulseRedFilter
import com.video.master.gpuimage.effect.shader.ChromaticPulseSplitFilter
import com.video.master.gpuimage.effect.shader.ChromaticSpectrumFilter
import com.video.master.gpuimage.filter.effect.CGAColorspaceFilter
import com.video.master.gpuimage.effect.shader.ColorLineGlitchFilter
import com.video.master.gpuimage.filter.effect.Crt1Filter
import com.video.master.gpuimage.effect.shader.FadeLayer
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.effect.shader.InvertFlashFilter
import com.video.master.gpuimage.effect.shader.LineGlitchFilter
import com.video.master.gpuimage.effect.shader.LineNoiseFilter
import com.video.master.gpuimage.filter.PosterizeFilter
import com.video.master.gpuimage.effect.shader.RgbNoiseFilter
import com.video.master.gpuimage.effect.shader.RgbTearFilter
import com.video.master.gpuimage.filter.effect.RippleFilter
import com.video.master.gpuimage.effect.shader.ScanlineGlitchFilter
import com.video.master.gpuimage.filter.SobelEdgeFilter
import com.video.master.gpuimage.effect.shader.WaveDistortionFilter
import com.video.master.gpuimage.effect.shader.WaveFilter

/**
 * 魔法效果工厂
 * 创建新的效果
 */
class GlitchFilterFactory {
    /**
     * 返回新的滤镜
     */
    fun createFilter(glitchType: GlitchType): BaseFilter {
        // Declared without a value so the compiler checks that each branch assigns it before the
        // return.
        val gpuFilter: BaseFilter
        // Every listed branch assigns gpuFilter exactly once; any other GlitchType reaches the
        // else branch and throws IllegalAccessException carrying the type's name, so a new enum
        // value needs its own line here before it can be created.
        when (glitchType) {
            GPUImageCGAColorspaceFilter -> gpuFilter = CGAColorspaceFilter()
            GPUImagePosterizeFilter -> gpuFilter = PosterizeFilter()
            // The color invert type maps to InvertFlashFilter.
            GPUImageColorInvertFilter -> gpuFilter = InvertFlashFilter()
            GPUImageSobelEdgeDetection -> gpuFilter = SobelEdgeFilter()
            GlitchVaporFilter -> gpuFilter = RgbTearFilter()
            GlitchShamPainFilter -> gpuFilter = BlockGlitchFilter2()
            GlitchLensFilter -> gpuFilter = ChromaticLensFilter()
            GlitchSpectrumFilter -> gpuFilter = ChromaticSpectrumFilter()
            GlitchArtifacts -> gpuFilter = BlockGlitchFilter()
            GlitchHotLineFilter -> gpuFilter = WaveDistortionFilter()
            GlitchInterferenceFilter -> gpuFilter = LineNoiseFilter()
            GlitchLinesFilter -> gpuFilter = LineGlitchFilter()
            GlitchPlazaFilter -> gpuFilter = FadeLayer()
            GlitchCrt1 -> gpuFilter = Crt1Filter()
            GlitchColorize -> gpuFilter = ColorLineGlitchFilter()
            GlitchSinWaveFilter -> gpuFilter = WaveFilter()
            GlitchRippleFilter -> gpuFilter = RippleFilter()
            GlitchGlitchFilter -> gpuFilter = ScanlineGlitchFilter()
            GlitchGlitch2Filter -> gpuFilter = RgbNoiseFilter()
            // The four channel types map to pulse filters by this table: GlitchRg to blue,
            // GlitchGb to red, GlitchRgb to split and GlitchRb to green.
            GlitchRg -> gpuFilter = ChromaticPulseBlueFilter()
            GlitchGb -> gpuFilter = ChromaticPulseRedFilter()
            GlitchRgb -> gpuFilter = ChromaticPulseSplitFilter()
            GlitchRb -> gpuFilter = ChromaticPulseGreenFilter()
            // The swirl type gets a bare FilterGroup; no child filters are added to it here.
            GPUImageSwirlFilter -> gpuFilter = FilterGroup()
            else -> throw IllegalAccessException("没有滤镜: " + glitchType.name)
        }
        return gpuFilter
    }
}
