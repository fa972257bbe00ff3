package com.video.master.function.edit.keytheme.theme

import com.video.master.function.edit.data.EditMediaItem
import com.video.master.gpuimage.filter.BaseFilter

/**
 * Base for overlay components. Its getters read live values from the shared model.
 */
open class OverlayComponent(itemId: Int, themeModel: ThemeModel) : ThemeComponent(itemId, themeModel) {
    val filters = mutableListOf<BaseFilter>()

    protected val editInfos: List<EditMediaItem>
        get() {
            return themeModel.videoInfoList
        }

    protected val totalDuration: Long
        get() {
            return themeModel.totalDuration
        }
    protected val duration: Long
        get() {
            return themeModel.duration
        }
}
