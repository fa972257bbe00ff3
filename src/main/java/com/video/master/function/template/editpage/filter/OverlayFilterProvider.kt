/*
 * Appends a logo filter sized to the output, but only when the output config's visible flag is
 * set.
 */
package com.video.master.function.template.editpage.filter

import com.video.master.function.joke.helper.FilterFactory
import com.video.master.function.template.editpage.base.TemplateEditState
import com.video.master.function.template.editpage.output.OutputSizeConfig
import com.video.master.gpuimage.filter.BaseFilter

class OverlayFilterProvider(dataModel: TemplateEditState, videoConfig: OutputSizeConfig) :
    FilterProvider(dataModel, videoConfig) {

    override fun applyFilters(attachFilters: MutableList<BaseFilter>) {
        if (!videoConfig.visible) return

        // Each call builds a new logo filter; the 0.9f argument is passed through unchanged.
        val logoFilter = FilterFactory.createLogoFilter(videoConfig.width, videoConfig.height, 0.9f)
        attachFilters.add(logoFilter)
    }
}
