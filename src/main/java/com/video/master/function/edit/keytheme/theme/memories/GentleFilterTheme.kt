/*
 * Supplies a single preview filter, created through FilterManager with the argument 4, active from
 * 0 until 3000 before the component's duration.
 */
package com.video.master.function.edit.keytheme.theme.memories

import app.filter.manager.FilterManager
import com.video.master.application.WowApplication
import com.video.master.function.edit.keytheme.theme.OverlayComponent
import com.video.master.function.edit.keytheme.theme.ThemeModel
import com.video.master.gpuimage.filter.BaseFilter

class GentleFilterTheme(themeId: Int, themeModel: ThemeModel):OverlayComponent(themeId,themeModel) {
    override fun buildFilters(): MutableList<BaseFilter> {
        // filters is the inherited list returned to the caller. Clearing it first means repeated
        // builds replace the filter rather than stacking copies.
        filters.clear()
        filters.add(
            createGentleFilter(
                0, duration - 3000
            )
        )
        return filters
    }

    private fun createGentleFilter(startTime: Long, endTime: Long): BaseFilter {
        val gentleFilter = FilterManager.createPreviewFilter(
            WowApplication.getApp(),
            4
        )
        gentleFilter.addTimeRange(startTime, endTime)
        return gentleFilter
    }
}
