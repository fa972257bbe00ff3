/*
 * Gives subclasses the item count and theme duration, read live from themeModel.
 */
package com.video.master.function.edit.keytheme.theme

open class ThemeSubComponent(themeId: Int, themeModel: ThemeModel)
    : ThemeComponent(themeId, themeModel) {
    protected val itemCount get() = themeModel.videoInfoList.size
    protected val itemDuration get() = themeModel.duration
}
