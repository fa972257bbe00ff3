/*
 * Turns the template's glitch entries into time-limited effect filters. Each entry's frame range
 * is converted to milliseconds, its name is mapped to a new filter instance, and the filter is
 * given that time range before being appended. Entries are kept in list order, and each entry gets
 * its own filter.
 */
package com.video.master.function.template.editpage.filter

import com.video.master.function.template.editpage.base.TemplateEditState
import com.video.master.function.template.editpage.output.OutputSizeConfig
import com.video.master.gpuimage.effect.shader.BlockGlitchFilter
import com.video.master.gpuimage.effect.shader.BlockGlitchFilter2
import com.video.master.gpuimage.filter.effect.CGAColorspaceFilter
import com.video.master.gpuimage.effect.shader.ChromaticLensFilter
import com.video.master.gpuimage.effect.shader.ChromaticPulseBlueFilter
import com.video.master.gpuimage.effect.shader.ChromaticPulseGreenFilter
import com.video.master.gpuimage.effect.shader.ChromaticPulseRedFilter
import com.video.master.gpuimage.effect.shader.ChromaticPulseSplitFilter
import com.video.master.gpuimage.effect.shader.ChromaticSpectrumFilter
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
import com.video.master.gpuimage.filter.BaseFilter

class EffectFilterProvider(dataModel: TemplateEditState, videoConfig: OutputSizeConfig) :
    FilterProvider(dataModel, videoConfig) {

    override fun applyFilters(attachFilters: MutableList<BaseFilter>) {
        // With no template config, or no glitch list, nothing is appended.
        val templateConfig = dataModel.templateConfig ?: return
        val glitchList = templateConfig.glitcheData
        if (glitchList != null) {
            for (data in glitchList) {
                // Only entries with both frames zero are skipped; a range such as 0 to 10 is kept.
                if (data.startFrame == 0 && data.endFrame == 0) continue

                // Frames are converted to milliseconds at 40 ms per frame
                val startTime = data.startFrame * 40
                // Example: startFrame 25 and endFrame 50 give 1000 ms to 2000 ms.
                val endTime = data.endFrame * 40

                // Null or unrecognised names are skipped without adding anything.
                val filter = createFilter(data.name) ?: continue
                filter.addTimeRange(startTime.toLong(), endTime.toLong())
                attachFilters.add(filter)
            }
        }
    }

    /**
     * Maps an effect name to a freshly built filter. Matching is exact and case-sensitive, and any
     * other name returns null. Because a new instance is made per call, duplicate names in the
     * glitch list still yield separate filters.
     */
    private fun createFilter(effectName: String?): BaseFilter? {
        if (effectName == null) return null
        var filter: BaseFilter? = null
        when (effectName) {
            "Gb" -> {
                filter = ChromaticPulseRedFilter()
            }
            "Rb" -> {
                filter = ChromaticPulseGreenFilter()
            }
            "Rg" -> {
                filter = ChromaticPulseBlueFilter()
            }
            "Rgb" -> {
                filter = ChromaticPulseSplitFilter()
            }
            "Spectrum" -> {
                filter = ChromaticSpectrumFilter()
            }
            "Crt1" -> {
                filter = Crt1Filter()
            }
            "Lens" -> {
                filter = ChromaticLensFilter()
            }
            "Line" -> {
                filter = LineGlitchFilter()
            }
            "ColorInvert" -> {
                filter = InvertFlashFilter()
            }

            "Ripple" -> {
                filter = RippleFilter()
            }
            "Artifacts" -> {
                filter = BlockGlitchFilter()
            }
            "ShamPain" -> {
                filter = BlockGlitchFilter2()
            }
            "Colorize" -> {
                filter = ColorLineGlitchFilter()
            }
            "SinWave" -> {
                filter = WaveFilter()
            }
            "Posterize" -> {
                filter = PosterizeFilter()
            }
            "HotLine" -> {
                filter = WaveDistortionFilter()
            }


            "Chaos" -> {
                filter = FadeLayer()
            }
            "Swirl" -> {
                filter = FilterGroup()
            }
            "Vapor" -> {
                filter = RgbTearFilter()
            }

            "CGAColorspace" -> {
                filter = CGAColorspaceFilter()
            }
            "Interference" -> {
                filter = LineNoiseFilter()
            }
            "SobelEdgeDetection" -> {
                filter = SobelEdgeFilter()
            }

            "Glitch2" -> {
                filter = RgbNoiseFilter()
            }
            "Glitch" -> {
                filter = ScanlineGlitchFilter()
            }

            else -> {}
        }
        return filter
    }
}
