/*
 * Holds a theme's editable settings and exposes the edited items, which are read from the
 * VideoEditDataManager singleton on each access.
 */
package com.video.master.function.edit.keytheme.theme

import com.video.master.av.edit.VideoEditDataManager
import com.video.master.function.edit.data.EditMediaItem

class ThemeModel(var offsetX: Int, var offsetY: Int, var duration: Long, var startText: String, val totalDuration: Long) {

    var layer = 0
    val videoInfoList: List<EditMediaItem>
        get() {
            return VideoEditDataManager.getInstance().editItems
        }
    fun reset(l: Int){
    }
}
