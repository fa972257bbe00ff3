/*
 * When the output config is locked, pads the chain to an even length and then appends a
 * BlurGroupFilter, so the blur always sits at an even zero-based index.
 */
package com.video.master.function.template.editpage.filter

import com.video.master.function.template.editpage.base.TemplateEditState
import com.video.master.function.template.editpage.output.OutputSizeConfig
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.BlurGroupFilter

class PaddingFilterProvider(dataModel: TemplateEditState, videoConfig: OutputSizeConfig) :
    FilterProvider(dataModel, videoConfig) {

    override fun applyFilters(attachFilters: MutableList<BaseFilter>) {
        // Unlocked configs leave the list untouched.
        if (!videoConfig.locked) return

        // Pad to an even number of filters
        if (attachFilters.size % 2 != 0) {
            // Example: with 3 filters a plain BaseFilter becomes the fourth, and the blur lands at
            // index 4.
            attachFilters.add(BaseFilter())
        }
        attachFilters.add(BlurGroupFilter())
    }
}
