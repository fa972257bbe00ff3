/*
 * Gives every media item a Christmas function type and returns copies of the items. The type
 * cycles through three picture types or three video types, depending on whether the item holds a
 * VideoInfo. mergeEditInfo continues the cycle after the items already present. expandEditInfo
 * starts the cycle at zero. applyTheme only defers to the interface's own implementation.
 */
package com.video.master.function.edit.keytheme.theme.christmas

import com.video.master.function.edit.data.EditMediaItem
import com.video.master.function.edit.data.VideoInfo
import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType
import com.video.master.function.edit.keytheme.theme.ThemeDataConverter
import com.video.master.utils.logging.DebugLog

class ChristmasDataConverter : ThemeDataConverter {

    /**
     * Picture types in cycle order: for an item at full index n, entry n % 3 is used.
     */
    private val picFunctionTypes = arrayOf(
        KeyThemeFunctionType.ChristmasPicFunctionSnow,
        KeyThemeFunctionType.ChristmasPicFunctionStart,
        KeyThemeFunctionType.ChristmasPicFunctionHalo
    )
    private val videoFunctionTypes = arrayOf(
        KeyThemeFunctionType.ChristmasVideoSnow,
        KeyThemeFunctionType.ChristmasVideoStart,
        KeyThemeFunctionType.ChristmasVideoHalo
    )

    override fun applyTheme(oldInfoList: List<EditMediaItem>): List<EditMediaItem> {
        return super.applyTheme(oldInfoList)
    }

    override fun mergeEditInfo(
        oldEditInfoList: List<EditMediaItem>,
        newEditInfo: List<EditMediaItem>
    ): List<EditMediaItem> {
        return createChristmasExpandData(oldEditInfoList, newEditInfo)
    }

    override fun expandEditInfo(originalEditInfo: List<EditMediaItem>): List<EditMediaItem> {
        return createChristmasExpandData(null, originalEditInfo)
    }

    // Function types cycle by the item's position after the already existing items
    private fun createChristmasExpandData(
        oldList: List<EditMediaItem>?, newList: List<EditMediaItem>
    ): List<EditMediaItem> {
        val picTotalCount = picFunctionTypes.size
        val videoTotalCount = videoFunctionTypes.size
        return newList.mapIndexed { index, editMediaItem ->
            editMediaItem.speedInfo.reset()
            // The offset keeps a merge going where the earlier list stopped. With 2 old items, the
            // new item at index 1 gets full index 3, and 3 % 3 = 0 selects the Snow type.
            val fullIndex = (oldList?.size ?: 0) + index
            editMediaItem.functionType = if (editMediaItem.mediaInfo is VideoInfo) {
                // The Default types apply only if an array is empty, which guards the modulo
                // against a zero divisor.
                if (videoFunctionTypes.isEmpty()) KeyThemeFunctionType.DefaultVideo
                else videoFunctionTypes[fullIndex % videoTotalCount]
            } else {
                if (picFunctionTypes.isEmpty()) KeyThemeFunctionType.DefaultPic
                else picFunctionTypes[fullIndex % picTotalCount]
            }
            // The speed reset and the function type are written onto the incoming item before it
            // is copied, so the caller's objects change as well.
            EditMediaItem.copy(editMediaItem)
        }.toList().apply {
            // This logs the resulting type sequence under a fixed tag.
            DebugLog.verbose(
                "ChristmasThemeEffect",
                "FunctionTypeList:${joinToString { it.functionType.toString() }}"
            )
        }
    }
}
