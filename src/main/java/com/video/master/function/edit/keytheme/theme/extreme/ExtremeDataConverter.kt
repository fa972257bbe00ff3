/*
 * Assigns Extreme-theme function types to a list of media items, with separate rotating sets of
 * types for videos, single pictures and merged picture pairs. Both converter entry points hand the
 * new items to one routine that walks them in order. It changes each item in place (speed reset,
 * function type, trim end, child image) and then appends a copy to a new list. In a run of
 * pictures, the second picture is joined with the next picture into a single double-picture clip,
 * so the result can be shorter than the input. The rotation indices are local to one call, so
 * every call starts each set at its first type.
 */
package com.video.master.function.edit.keytheme.theme.extreme

import com.video.master.av.edit.VideoEditDataManager
import com.video.master.function.edit.data.EditMediaItem
import com.video.master.function.edit.data.ImageInfo
import com.video.master.function.edit.data.VideoInfo
import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType
import com.video.master.function.edit.keytheme.theme.ThemeDataConverter
import com.video.master.utils.logging.DebugLog
import kotlin.math.abs

class ExtremeDataConverter : ThemeDataConverter {

    /**
     * Rotation sets that are cycled by index. An empty video or picture set falls back to
     * DefaultVideo or DefaultPic, and an empty double-picture set turns off pairing.
     */
    private var pictureFunctionTypes: Array<KeyThemeFunctionType?> = emptyArray()
    private var videoFunctionTypes: Array<KeyThemeFunctionType?> = emptyArray()
    private var doublePicFunctionTypes: Array<KeyThemeFunctionType?> = emptyArray()

    init {
        pictureFunctionTypes = arrayOf(
            KeyThemeFunctionType.ExtremePicFunctionOne,
            KeyThemeFunctionType.ExtremePicFunctionTwo,
            KeyThemeFunctionType.ExtremePicFunctionThree,
            KeyThemeFunctionType.ExtremePicFunctionFour
        )

        videoFunctionTypes = arrayOf(
            KeyThemeFunctionType.ExtremeVideoFunctionOne,
            KeyThemeFunctionType.ExtremeVideoFunctionTwo
        )

        doublePicFunctionTypes = arrayOf(
            KeyThemeFunctionType.ExtremeDoublePicFunctionOne,
            KeyThemeFunctionType.ExtremeDoublePicFunctionTwo
        )
    }

    override fun expandEditInfo(originalEditInfo: List<EditMediaItem>): MutableList<EditMediaItem> {
        return createExtremeExpandData(null, originalEditInfo)
    }

    override fun mergeEditInfo(
        oldEditInfoList: List<EditMediaItem>,
        newEditInfo: List<EditMediaItem>
    ): MutableList<EditMediaItem> {
        return createExtremeExpandData(oldEditInfoList.toMutableList(), newEditInfo)
    }

    /**
     * The input must hold at least one item, because index 0 is read before the loop condition is
     * first checked. The loop ends exactly at the list size because a pair is only formed when a
     * following item exists, so a jump of two never passes the end.
     */
    private fun createExtremeExpandData(
        oldEditInfoList: List<EditMediaItem>?,
        newEditInfo: List<EditMediaItem>
    ): MutableList<EditMediaItem> {
        val newEditInfoList = mutableListOf<EditMediaItem>()
        var conPicIndex = 0
        var pictureFunctionTypeIndex = 0
        var videoFunctionTypeIndex = 0
        var doublePicFunctionTypeIndex = 0
        // Position within the current run of pictures. At 1 and 3 the picture stays single. At 2
        // it pairs with the next picture if that one is an image. At 4 it stays single and the
        // count resets. Example with five pictures: p1 single, p2 and p3 one double clip, p4
        // single and reset, p5 single, which gives four output items.
        var doublePicCount = 0

        do {
            newEditInfo[conPicIndex].speedInfo.reset()

            // Videos keep their trim times and only receive a function type from the video
            // rotation.
            if (newEditInfo[conPicIndex].mediaInfo is VideoInfo) {

                if (videoFunctionTypes.isEmpty()) {
                    newEditInfo[conPicIndex].functionType = KeyThemeFunctionType.DefaultVideo
                } else {
                    newEditInfo[conPicIndex].functionType = videoFunctionTypes[videoFunctionTypeIndex]
                }
                videoFunctionTypeIndex++
                if (videoFunctionTypeIndex >= videoFunctionTypes.size) {
                    videoFunctionTypeIndex = 0
                }
                newEditInfoList.add(EditMediaItem.copy(newEditInfo[conPicIndex]))
                conPicIndex++
                // A video interrupts the picture sequence
                doublePicCount = 0
            } else {
                doublePicCount++

                // The second picture of a sequence is merged with the following picture into one double-picture clip
                if (doublePicCount == 2 && conPicIndex + 1 <= newEditInfo.size - 1 && newEditInfo[conPicIndex + 1].mediaInfo is ImageInfo) {
                    if (doublePicFunctionTypes.isNotEmpty()) {
                        (newEditInfo[conPicIndex].mediaInfo as ImageInfo).children = arrayOf(newEditInfo[conPicIndex + 1].mediaInfo as ImageInfo)
                        newEditInfo[conPicIndex].functionType = doublePicFunctionTypes[doublePicFunctionTypeIndex]

                        val width = newEditInfo[conPicIndex].mediaInfo.correctedWidth
                        val height = newEditInfo[conPicIndex].mediaInfo.correctedHeight
                        val pic1Ratio = width / height
                        val width2 = newEditInfo[conPicIndex + 1].mediaInfo.correctedWidth
                        val height2 = newEditInfo[conPicIndex + 1].mediaInfo.correctedHeight
                        val pic2Ratio = width2 / height2
                        // The export crop ratio overrides the rotated choice. Near 16:9, 9:16 or
                        // 4:5 it forces the second layout. Otherwise, when one picture is
                        // landscape and the other portrait, a chosen second layout is replaced by
                        // the first.
                        val export169Ratio = VideoEditDataManager.getInstance().mergeParams.cropRatio.ratio
                        // 16:9, 9:16 and 4:5 exports always use the second double-picture layout
                        if (abs(export169Ratio - 1.7777778f) <= 0.01f || abs(export169Ratio - 0.5625f) <= 0.01f || abs(export169Ratio - 0.8f) <= 0.01f) {
                            newEditInfo[conPicIndex].functionType = KeyThemeFunctionType.ExtremeDoublePicFunctionTwo
                        } else if ((pic1Ratio > 1 && pic2Ratio < 1) || (pic1Ratio < 1 && pic2Ratio > 1)) {
                            if (newEditInfo[conPicIndex].functionType == KeyThemeFunctionType.ExtremeDoublePicFunctionTwo) {
                                newEditInfo[conPicIndex].functionType = KeyThemeFunctionType.ExtremeDoublePicFunctionOne
                            }
                        }

                        // The rotation advances even when the layout above was overridden.
                        doublePicFunctionTypeIndex++
                        if (doublePicFunctionTypeIndex >= doublePicFunctionTypes.size) {
                            doublePicFunctionTypeIndex = 0
                        }
                        // Both pictures get the same trim end, the chosen type's duration
                        // multiplied by 1000.
                        newEditInfo[conPicIndex].trimInfo.endTime = newEditInfo[conPicIndex].functionType.duration * 1000L
                        newEditInfo[conPicIndex + 1].trimInfo.endTime = newEditInfo[conPicIndex].functionType.duration * 1000L
                        newEditInfoList.add(EditMediaItem.copy(newEditInfo[conPicIndex]))
                        conPicIndex += 2
                        // Raises the count from 3 to 4, so the next picture is the fourth step: it
                        // stays single and resets the count.
                        doublePicCount++
                        continue
                    }
                }
                // A single picture takes the next type from the picture rotation, and its trim end
                // comes from that type's duration.
                if (pictureFunctionTypes.isNotEmpty()) {
                    newEditInfo[conPicIndex].functionType = pictureFunctionTypes[pictureFunctionTypeIndex]
                } else {
                    newEditInfo[conPicIndex].functionType = KeyThemeFunctionType.DefaultPic
                }
                newEditInfo[conPicIndex].trimInfo.endTime = newEditInfo[conPicIndex].functionType.duration * 1000L
                pictureFunctionTypeIndex++
                if (pictureFunctionTypeIndex >= pictureFunctionTypes.size) {
                    pictureFunctionTypeIndex = 0
                }
                newEditInfoList.add(EditMediaItem.copy(newEditInfo[conPicIndex]))
                conPicIndex++
                if (doublePicCount == 4) {
                    doublePicCount = 0
                }
            }
        } while (conPicIndex != newEditInfo.size)

        DebugLog.warn("jdoe", "new size = ${newEditInfoList.size}")

        val resultList = newEditInfoList.toMutableList()
        DebugLog.verbose("jdoe", "FunctionTypeList:" + resultList.joinToString {
            "${it.functionType.toString()}, start = ${it.trimInfo.startTime} , end = ${it.trimInfo.endTime}"
        })

        return resultList
    }
}
