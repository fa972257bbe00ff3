/*
 * Turns the model's media items into GLImageView instances that subclasses collect into their
 * filters list. For images, it makes sure a decoded bitmap is cached before the view is built.
 * Each view is then sized through fitSize with the requested scale type and given a time window
 * from the items' trim-duration sums. generateFrameGlImageView handles an item itself, and
 * generateFrameChildGlImageView handles each child image of a picture item. Both read editInfos
 * live from the shared model, so indices must match the current item list.
 */
package com.video.master.function.edit.keytheme.theme

import com.video.master.function.edit.BitmapCache
import com.video.master.function.edit.VideoEditBitmapManager
import com.video.master.function.edit.data.EditMediaItem
import com.video.master.function.edit.data.ImageInfo
import com.video.master.function.edit.keytheme.frame.ClipTimings
import com.video.master.gpuimage.animation.GLImageView
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.scale.GPUImageScaleType
import com.video.master.gpuimage.util.Rotation
import com.video.master.utils.MediaUtil

open class FrameComponent(itemId: Int, themeModel: ThemeModel) : ThemeComponent(itemId, themeModel) {
    /**
     * Filled and returned by subclasses; this class never writes it.
     */
    val filters = mutableListOf<BaseFilter>()
    /**
     * Java callers get an overload without scaleType. An index outside editInfos throws
     * IndexOutOfBoundsException.
     */
    @JvmOverloads
    fun generateFrameGlImageView(
        index: Int,
        scaleType: GPUImageScaleType = GPUImageScaleType.FIT
    ): GLImageView {
        return GLImageView().also {
            val editInfo = editInfos[index]
            val mediaInfo = editInfo.mediaInfo

            // Only images missing from VideoEditBitmapManager are decoded; videos skip this block.
            val needReDecodePic = (mediaInfo is ImageInfo
                    && VideoEditBitmapManager.Instance.get(mediaInfo.path) == null)
            if (needReDecodePic) {
                val width = (mediaInfo as ImageInfo).originalWidth
                val height = mediaInfo.originalHeight
                // Estimated at four bytes per pixel of the corrected size: 1080x1920 gives
                // 8,294,400.
                val bitmapSize = (mediaInfo.correctedWidth * mediaInfo.correctedHeight * 4).toLong()

                // Decoding is skipped when the manager reports that the new bitmap would exceed
                // its limit, or when BitmapCache already holds the path. The view is built either
                // way.
                if (!VideoEditBitmapManager.Instance.isOverIfPut(bitmapSize)) {
                    if (BitmapCache.getInstance().get(
                            mediaInfo.path
                        ) == null
                    ) {

                        // Decoded at the original size with the item's rotation applied, then
                        // stored under its path for later lookup.
                        val bitmap = MediaUtil.decodeBitmapRotated(
                            mediaInfo.path,
                            width.toFloat(),
                            height.toFloat(),
                            mediaInfo.rotationDegrees
                        )
                        VideoEditBitmapManager.Instance.put(
                            mediaInfo.path,
                            bitmap
                        )
                    }
                }
            }
            // Images keep their original size as the texture size and fit their own width and
            // height. Videos fit the corrected size and carry a rotation instead.
            if (mediaInfo is ImageInfo) {
                it.textureWidth = mediaInfo.originalWidth
                it.textureHeight = mediaInfo.originalHeight
                val from = fitSize(
                    mediaInfo.width.toFloat(),
                    mediaInfo.height.toFloat(),
                    scaleType
                )
                it.width = from.first
                it.height = from.second
            } else {
                val from = fitSize(
                    mediaInfo.correctedWidth.toFloat(),
                    mediaInfo.correctedHeight.toFloat(),
                    scaleType
                )
                it.width = from.first
                it.height = from.second
                it.rotation = Rotation.fromInt(mediaInfo.degrees)
            }
            // The window runs from the sum of trim durations before this item to the sum that
            // includes it.
            it.startTime = ClipTimings.ClipTimeCalc.sumTrimDurationBefore(editInfos, index)
            it.endTime = ClipTimings.ClipTimeCalc.sumTrimDurationInclusive(editInfos, index)
            it.path = mediaInfo.path
            it.degree = mediaInfo.degrees
            it.gravity = 1f
        }
    }

    /**
     * Returns one view per child image, or an empty list for videos and for images without
     * children. Unlike the single-item method, it checks only BitmapCache before decoding. All
     * views share the parent item's time window.
     */
    fun generateFrameChildGlImageView(
        index: Int,
        scaleType: GPUImageScaleType = GPUImageScaleType.FIT
    ): List<GLImageView> {
        val editInfo = editInfos[index]
        val mediaInfo = editInfo.mediaInfo

        if (mediaInfo is ImageInfo && mediaInfo.children.isNotEmpty()) {
            val size = mediaInfo.children.size
            val list = ArrayList<GLImageView>(size)

            mediaInfo.children.forEach {
                // Uses the same four-bytes-per-pixel estimate and limit check as the single-item
                // method, per child.
                val bitmapSize = (it.correctedWidth * it.correctedHeight * 4).toLong()

                if (!VideoEditBitmapManager.Instance.isOverIfPut(bitmapSize)) {
                    if (BitmapCache.getInstance().get(
                            it.path
                        ) == null
                    ) {

                        val bitmap = MediaUtil.decodeBitmapRotated(
                            it.path,
                            it.originalWidth.toFloat(),
                            it.originalHeight.toFloat(),
                            it.rotationDegrees
                        )
                        VideoEditBitmapManager.Instance.put(
                            it.path,
                            bitmap
                        )
                    }
                }

                // Child views use the child's own sizes, path and degrees, with no rotation set.
                val glImageView = GLImageView()
                glImageView.textureWidth = it.originalWidth
                glImageView.textureHeight = it.originalHeight
                val from = fitSize(
                    it.width.toFloat(),
                    it.height.toFloat(),
                    scaleType
                )
                glImageView.width = from.first
                glImageView.height = from.second
                glImageView.startTime =
                    ClipTimings.ClipTimeCalc.sumTrimDurationBefore(editInfos, index)
                glImageView.endTime =
                    ClipTimings.ClipTimeCalc.sumTrimDurationInclusive(editInfos, index)
                glImageView.path = it.path
                glImageView.degree = it.degrees
                glImageView.gravity = 1f
                list.add(glImageView)
            }
            return list
        }
        return emptyList()
    }

    /**
     * Read from the shared model on every access, so changes to the edited items show up here.
     */
    val editInfos: List<EditMediaItem>
        get() {
            return themeModel.videoInfoList
        }

    /**
     * The model's total set at construction by ThemeFactory, not derived from the items.
     */
    val totalDuration: Long
        get() {
            return themeModel.totalDuration
        }
}
