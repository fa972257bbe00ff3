/*
 * Defines the shared base for the filter providers: each holds the edit state and output config
 * and appends its filters to a list it is given.
 */
package com.video.master.function.template.editpage.filter

import com.video.master.function.template.editpage.base.TemplateEditState
import com.video.master.function.template.editpage.output.OutputSizeConfig
import com.video.master.gpuimage.filter.BaseFilter

abstract class FilterProvider(
    val dataModel: TemplateEditState,
    val videoConfig: OutputSizeConfig
) {

    /**
     * Shown implementations only append to attachFilters and never remove or reorder entries.
     */
    abstract fun applyFilters(attachFilters: MutableList<BaseFilter>)
}
