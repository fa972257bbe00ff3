/*
 * Expands edit items for the theme. Each image with children is followed in the output by one new
 * DefaultPic item per child, and each item's trim end and function type are set. expandEditInfo
 * changes the passed items in place, so the caller's objects change as well as the returned list.
 */
package com.video.master.function.edit.keytheme.theme

import com.video.master.function.edit.data.AdjustStore
import com.video.master.function.edit.data.EditMediaItem
import com.video.master.function.edit.data.ImageInfo
import com.video.master.function.edit.data.TrimInfo

interface ThemeDataConverter {
    /**
     * Applying the theme lays the clips out the way the theme expands them.
     */
    fun applyTheme(editInfoList: List<EditMediaItem>): List<EditMediaItem> {
        return expandEditInfo(editInfoList)
    }

    fun mergeEditInfo(oldEditInfoList: List<EditMediaItem>, newEditInfo: List<EditMediaItem>): List<EditMediaItem> {
        return expandEditInfo(newEditInfo)
    }

    /**
     * Output order keeps each original item followed directly by its children.
     */
    fun expandEditInfo(oldInfoList: List<EditMediaItem>): List<EditMediaItem> {
        val list = arrayListOf<EditMediaItem>()
        oldInfoList.forEach {
            list.add(it)
            if (it.mediaInfo is ImageInfo) {
                val mediaInfo = it.mediaInfo as ImageInfo
                val children = mediaInfo.children
                if (children != null && children.isNotEmpty()) {
                    // The parent keeps half its end time, for example 6_000_000 becomes 3_000_000.
                    // Each child gets a TrimInfo built from the parent's duration, read after the
                    // halving.
                    it.trimInfo.endTime = it.trimInfo.endTime / 2
                    children.forEach { info ->
                        list.add(EditMediaItem(info, TrimInfo(it.trimInfo.duration), AdjustStore(), KeyThemeFunctionType.DefaultPic))
                    }
                    (it.mediaInfo as ImageInfo).children = emptyArray()
                } else {
                    // An image without children is set to run 3_000 * 1_000 units from its start.
                    // Expanding the same item again lands here, because its children were emptied
                    // on the first pass.
                    it.trimInfo.endTime = it.trimInfo.startTime + 3_000 * 1_000
                }
                it.functionType = KeyThemeFunctionType.DefaultPic
            } else {
                it.functionType = KeyThemeFunctionType.DefaultVideo
            }
        }

        return list

    }
}
