/*
 * Provides a component for a theme's opening text. Its filters live in a HeadFilters pair of start
 * and end lists, which subclasses supply by overriding createFilters.
 */
package com.video.master.function.edit.keytheme.theme

import com.video.master.gpuimage.GPUImage
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.utils.logging.DebugLog

open class HeadComponent(itemId: Int, model: ThemeModel) : ThemeComponent(itemId, model) {

    protected val text: String
        get() = themeModel.startText

    /**
     * The default holds no filters, so every HeadFilters method on it does nothing.
     */
    open fun createFilters() = HeadFilters()

    inner class HeadFilters(
        private val startFilters: List<BaseFilter>? = null,
        private val endFilters: List<BaseFilter>? = null
    ) {
        // Hands the start filters to destroyFilters on the given GPUImage.
        fun applyStartFilters(gpuImage: GPUImage) {
            startFilters?.let { gpuImage.destroyFilters(it) }
        }

        fun applyEndFilters(gpuImage: GPUImage) {
            // Initialisation is queued to run on draw, sizing each end filter to this component's
            // output size.
            gpuImage.runOnDraw {
                endFilters?.forEach {
                    it.init()
                    it.onOutputSizeChanged(getOutputWidth(), getOutputHeight())
                }
            }
        }

        // Swaps each start filter for the end filter at the same index. Nothing happens if either
        // list is null or their sizes differ. A failed replace stops the loop and leaves earlier
        // swaps in place.
        fun replaceStartTextFilters(filterGroup: FilterGroup) {
            startFilters?.also { s ->
                endFilters?.also { e ->
                    if (s.size != e.size) return
                    s.forEachIndexed { index, filter ->
                        if (!filterGroup.replaceFilter(filter, e[index])) {
                            DebugLog.debug("ThemeHead", "替换开头文字滤镜失败")
                            return
                        }
                    }
                }
            }
        }
    }
}
