/*
 * Exposes the shared model's media item list to subclasses, reading it fresh on every access.
 */
package com.video.master.function.edit.keytheme.theme

import com.video.master.function.edit.data.EditMediaItem

open class DataListComponent(itemId: Int, themeModel: ThemeModel) : ThemeComponent(itemId, themeModel) {
    protected val editInfos: List<EditMediaItem>
        get() {
            return themeModel.videoInfoList
        }
}
