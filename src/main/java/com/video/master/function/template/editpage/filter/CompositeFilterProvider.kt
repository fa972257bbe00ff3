/*
 * Builds the full filter chain for a template edit by running a fixed list of sub-providers in
 * order over one shared list. All of them get the same edit state and output config. The order
 * matters: PaddingFilterProvider counts what earlier providers added, and the logo overlay ends up
 * last.
 */
package com.video.master.function.template.editpage.filter

import com.video.master.function.template.editpage.base.TemplateEditState
import com.video.master.function.template.editpage.output.OutputSizeConfig
import com.video.master.gpuimage.filter.BaseFilter

class CompositeFilterProvider(
    dataModel: TemplateEditState,
    videoConfig: OutputSizeConfig
) : FilterProvider(dataModel, videoConfig) {

    /**
     * Run order is the insertion order in init, and applyFilters walks it front to back.
     */
    private val filterProviders = mutableListOf<FilterProvider>()

    init {
        filterProviders.add(DefaultFilterProvider(dataModel, videoConfig))
        filterProviders.add(LookupFilterProvider(dataModel, videoConfig))
        filterProviders.add(EffectFilterProvider(dataModel, videoConfig))
        filterProviders.add(ImageSequenceFilterProvider(dataModel, videoConfig))
        filterProviders.add(PaddingFilterProvider(dataModel, videoConfig))
        filterProviders.add(OverlayFilterProvider(dataModel, videoConfig))
    }

    /**
     * Sub-providers only append, so each one's filters follow those of the providers before it.
     */
    override fun applyFilters(attachFilters: MutableList<BaseFilter>) {
        for (provider in filterProviders) {
            provider.applyFilters(attachFilters)
        }
    }
}
