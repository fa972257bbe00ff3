/*
 * Assigns a theme function type and trim end time to each media item, then returns copies of the
 * items in order. Videos cycle through videoFunctions. Pictures mostly cycle through picFunctions,
 * but the second picture in a run can absorb the picture after it as a child and take a type from
 * doublePicFunctions. Each array has its own index that wraps independently. The source items are
 * changed in place: speedInfo is reset, and functionType, trimInfo and children are set before
 * each item is copied into the result.
 */
package com.video.master.function.edit.keytheme.theme.memories

import com.video.master.function.edit.data.EditMediaItem
import com.video.master.function.edit.data.ImageInfo
import com.video.master.function.edit.data.VideoInfo
import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType
import com.video.master.function.edit.keytheme.theme.ThemeDataConverter

class EditInfoAssigner : ThemeDataConverter {

    /**
     * Each array is read through its own index in expandEditInfo and wraps back to 0, so three
     * picture types give One, Two, Three, One. Every read is guarded by an emptiness check, with
     * fallback to DefaultPic or DefaultVideo, or no pairing when doublePicFunctions is empty.
     */
    private var picFunctions = arrayOf(
        KeyThemeFunctionType.PicFunctionOne,
        KeyThemeFunctionType.PicFunctionTwo,
        KeyThemeFunctionType.PicFunctionThree
    )
    private var videoFunctions = arrayOf(
        KeyThemeFunctionType.VideoFunctionOne,
        KeyThemeFunctionType.VideoFunctionTwo
    )
    private var doublePicFunctions = arrayOf(
        KeyThemeFunctionType.DoublePicFunctionOne,
        KeyThemeFunctionType.DoublePicFunctionTwo
    )

    /**
     * The do-while reads index 0 before any size check, so an empty list throws instead of
     * returning an empty result. The output can be shorter than the input because each paired
     * picture is dropped as a separate item.
     */
    override fun expandEditInfo(originalEditInfo: List<EditMediaItem>): MutableList<EditMediaItem> {
        val result = mutableListOf<EditMediaItem>()
        var picIndex = 0
        var picDoubleIndex = 0
        var videoIndex = 0

        // Trace of six pictures in a row: P1 gets count 1 and stays single. P2 gets count 2 and
        // pairs with P3, after which the count is 3. P4 gets count 4, stays single, and resets the
        // count to 0. P5 starts the cycle again. A video resets the count at any point.
        var continuositonyPicCount = 0

        var i = 0
        do {
            originalEditInfo[i].speedInfo.reset()
            val isVideo = originalEditInfo[i].mediaInfo is VideoInfo
            if (isVideo) {
                if (videoFunctions.isEmpty()) {
                    originalEditInfo[i].functionType = KeyThemeFunctionType.DefaultVideo
                } else {
                    originalEditInfo[i].functionType = videoFunctions[videoIndex]
                }
                videoIndex++
                if (videoIndex >= videoFunctions.size) {
                    videoIndex = 0
                }
                result.add(EditMediaItem.copy(originalEditInfo[i]))
                i++
                continuositonyPicCount = 0
            } else {
                // Pairing needs all of the following: this is the second picture of the current
                // run, a next item exists, and that next item is also an ImageInfo. Otherwise the
                // picture falls through to the single-picture branch with the count left at 2.
                continuositonyPicCount++
                if (continuositonyPicCount == 2 && i + 1 <= originalEditInfo.size - 1 && originalEditInfo[i + 1].mediaInfo is ImageInfo && doublePicFunctions.isNotEmpty()) {
                    // 双连图
                    (originalEditInfo[i].mediaInfo as ImageInfo).children = arrayOf(originalEditInfo[i + 1].mediaInfo as ImageInfo)
                    // The second picture in a run is paired only when the next item is also a
                    // ImageInfo. The next picture becomes its child and is not emitted as a separate
                    // item.
                    originalEditInfo[i].functionType = doublePicFunctions[picDoubleIndex]
                    //双排时判断高宽并更改对应方式
                    val image1W = originalEditInfo[i].mediaInfo.correctedWidth
                    val image1H = originalEditInfo[i].mediaInfo.correctedHeight
                    // A ratio above 1 means wider than tall. For example, 1920x1080 beside
                    // 1080x1920 is a mixed pair, so a cycled DoublePicFunctionTwo is replaced by
                    // DoublePicFunctionOne. The cycle index still advances as usual.
                    val wh1 = image1W / image1H
                    val image2W = originalEditInfo[i + 1].mediaInfo.correctedWidth
                    val image2H = originalEditInfo[i + 1].mediaInfo.correctedHeight
                    val wh2 = image2W / image2H
                    if ((wh1 > 1 && wh2 < 1) || (wh1 < 1 && wh2 > 1)) {
                        if (originalEditInfo[i].functionType == KeyThemeFunctionType.DoublePicFunctionTwo)
                            originalEditInfo[i].functionType = KeyThemeFunctionType.DoublePicFunctionOne
                    }

                    picDoubleIndex++
                    if (picDoubleIndex >= doublePicFunctions.size) {
                        picDoubleIndex = 0
                    }
                    // Both pictures get the same end time, the chosen pair type's duration times
                    // 1000, so the child lasts as long as its parent.
                    originalEditInfo[i].trimInfo.endTime = originalEditInfo[i].functionType.duration * 1000L
                    originalEditInfo[i + 1].trimInfo.endTime = originalEditInfo[i].functionType.duration * 1000L
                    result.add(EditMediaItem.copy(originalEditInfo[i]))
                    // Stepping by 2 skips the absorbed child. Raising the count to 3 makes the
                    // following picture reach 4 and close the cycle.
                    i += 2
                    continuositonyPicCount++
                } else {
                    if (picFunctions.isNotEmpty()) {
                        originalEditInfo[i].functionType = picFunctions[picIndex]
                    } else {
                        originalEditInfo[i].functionType = KeyThemeFunctionType.DefaultPic
                    }
                    // The fixed 3000 * 1000 end time below applies only when the last item is a
                    // single picture. A picture absorbed as a child at the end keeps the pair
                    // duration.
                    originalEditInfo[i].trimInfo.endTime = originalEditInfo[i].functionType.duration * 1000L
                    // 最后一张图固定时长
                    if (i == originalEditInfo.size - 1) originalEditInfo[i].trimInfo.endTime = 3000 * 1000L
                    picIndex++
                    if (picIndex >= picFunctions.size) {
                        picIndex = 0
                    }
                    result.add(EditMediaItem.copy(originalEditInfo[i]))
                    i++
                    if (continuositonyPicCount == 4) {
                        continuositonyPicCount = 0
                    }
                }
            }

        } while (i != originalEditInfo.size)
        return result
    }

}
