/*
 * Appends one GPUEmptyFilter to the chain, so when it runs first in CompositeFilterProvider the
 * chain starts with that filter.
 */
package com.video.master.function.template.editpage.filter

import com.video.master.function.template.editpage.base.TemplateEditState
import com.video.master.function.template.editpage.output.OutputSizeConfig
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.GPUEmptyFilter

class DefaultFilterProvider(
    dataModel: TemplateEditState,
    videoConfig: OutputSizeConfig
) : FilterProvider(dataModel, videoConfig) {
    override fun applyFilters(attachFilters: MutableList<BaseFilter>) {
        attachFilters.add(GPUEmptyFilter())
    }
}
