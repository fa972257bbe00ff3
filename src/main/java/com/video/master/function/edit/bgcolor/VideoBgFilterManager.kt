/*
 * Builds and swaps the background layers drawn behind a video in the editor's GPU preview.
 * Background settings live in a VideoBgParams that the inner VideoBgBuilder edits and apply()
 * hands to the manager. buildFilterMap turns those settings into a slot map: keys 0–2 hold
 * background filters this class creates, and keys 3–4 hold filters taken from the caller's
 * FilterGroup. applyBackground releases the previous slots 0–2, then either rebuilds them for a
 * blur background or sets the player's background colour, and reports the filter count to
 * FilterSelector; commitFilters then pushes the group to the player. Call setVideoSize before
 * applyBackground, because the map is sized from the stored dimensions.
 */
package com.video.master.function.edit.bgcolor

import android.graphics.Bitmap
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.FloatRange
import com.cs.bd.commerce.util.DrawUtils
import com.video.master.av.edit.VideoEditDataManager
import com.video.master.function.edit.data.EditMediaItem
import com.video.master.function.edit.filter.FilterSelector
import com.video.master.function.edit.fragment.VideoPlayerFragment
import com.video.master.function.joke.helper.FilterFactory
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.BlurGroupFilter
import com.video.master.gpuimage.filter.DefaultFilterGroup
import com.video.master.gpuimage.filter.ExternalOesAlphaFilter
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.scale.GPUImageScaleType
import com.video.master.utils.BitmapUtils
import com.video.master.utils.blur.BlurBitmapUtils

class VideoBgFilterManager(private val playerFragment: VideoPlayerFragment, editInfoList: List<EditMediaItem>) {

    private val bgBuilder: VideoBgBuilder = VideoBgBuilder(editInfoList)
    /**
     * Starts as the very same object as the builder's defaultParams, so builder setters change the
     * manager's settings even before apply() while that instance is selected.
     */
    private var bgParams: VideoBgParams = bgBuilder.currentParams
    /**
     * Slots 0–4 from the last applyBackground; only keys 0–2 are removed and destroyed when the
     * map is rebuilt.
     */
    private val filterMap = LinkedHashMap<Int, BaseFilter?>()
    private var videoWidth = 0f
    private var videoHeight = 0f

    /**
     * Cached preview bitmaps for the photo background, filled lazily by bgBitmaps and recycled by
     * release().
     */
    private var sourceBitmap: Bitmap? = null
    private var blurredBitmap: Bitmap? = null
    private var thumbnailBitmap: Bitmap? = null

    // ==================== Public API ====================

    /** Build filter map from the filter group and video dimensions. */
    fun buildFilterMap(videoWidth: Number, videoHeight: Number, filterGroup: FilterGroup): HashMap<Int, BaseFilter?> {
        // Keys go in ascending order in every branch, so iterating the map lists background slots
        // before the video slots 3 and 4.
        val map: HashMap<Int, BaseFilter?> = LinkedHashMap()
        val bgType = bgParams.bgType
        val w = videoWidth.toFloat()
        val h = videoHeight.toFloat()

        // A colour background has no filter layers of its own; only the video slots are collected,
        // with slot 4 falling back to the first merged filter when the second is not a
        // DefaultFilterGroup.
        if (bgType === VideoBgParams.BgType.ColorBg) {
            map[3] = filterGroup.mergedFilters.getOrNull(0) as? ExternalOesAlphaFilter
            map[4] = filterGroup.mergedFilters.getOrNull(1) as? DefaultFilterGroup
                ?: filterGroup.mergedFilters.getOrNull(0) as? DefaultFilterGroup
            return map
        }

        val blurLevel = bgParams.blurLevel

        // The photo filter is sized with FULL so the image covers the whole video frame.
        if (hasPhotoBg) {
            // Photo background
            val imageFilter = FilterFactory.createFileFilter(bgParams.imagePath)
            val targetSize = computeScaledSize(
                GPUImageScaleType.FULL, imageFilter.textureWidth.toFloat(), imageFilter.textureHeight.toFloat(), w, h)
            imageFilter.width = targetSize.first
            imageFilter.height = targetSize.second

            val imageGroup = DefaultFilterGroup()
            imageGroup.addItem(imageFilter)

            // The blur check comes first, so an edit list with both images and videos takes this
            // branch even though it also contains an image.
            if (bgBuilder.hasBlurEditInfo()) {
                // Blur + photo
                map[0] = ExternalOesAlphaFilter()
                map[1] = imageGroup
                // blurLevel is kept in 0..1 and turned into a percentage, e.g. 0.35 gives progress
                // 35; a level of exactly 0 leaves slot 2 null, and filterNotNull later skips it.
                map[2] = if (blurLevel != 0f) BlurGroupFilter().apply { progress = blurLevel * 100 } else null
                map[3] = filterGroup.mergedFilters.getOrNull(0) as? ExternalOesAlphaFilter
                map[4] = filterGroup.mergedFilters.getOrNull(1) as? DefaultFilterGroup
            } else if (bgBuilder.hasColorEditInfo()) {
                // Color + photo
                map[1] = imageGroup
                map[2] = if (blurLevel != 0f) BlurGroupFilter().apply { progress = blurLevel * 100 } else null
                map[3] = filterGroup.mergedFilters.getOrNull(0) as? ExternalOesAlphaFilter
                map[4] = filterGroup.mergedFilters.getOrNull(1) as? DefaultFilterGroup
                    ?: filterGroup.mergedFilters.getOrNull(0) as? DefaultFilterGroup
            } else {
                // Photo only
                map[0] = ExternalOesAlphaFilter()
                map[1] = imageGroup
                map[2] = if (blurLevel != 0f) BlurGroupFilter().apply { progress = blurLevel * 100 } else null
                map[3] = filterGroup.mergedFilters.getOrNull(0) as? ExternalOesAlphaFilter
            }
        } else {
            // No photo background
            when {
                bgBuilder.hasBlurEditInfo() -> {
                    map[0] = ExternalOesAlphaFilter()
                    map[1] = DefaultFilterGroup()
                    map[2] = if (blurLevel != 0f) BlurGroupFilter().apply { progress = blurLevel * 100 } else null
                    map[3] = filterGroup.mergedFilters.getOrNull(0) as? ExternalOesAlphaFilter
                    map[4] = filterGroup.mergedFilters.getOrNull(1) as? DefaultFilterGroup
                }
                bgBuilder.hasColorEditInfo() -> {
                    map[1] = DefaultFilterGroup()
                    map[2] = if (blurLevel != 0f) BlurGroupFilter().apply { progress = blurLevel * 100 } else null
                    map[3] = filterGroup.mergedFilters.getOrNull(0) as? ExternalOesAlphaFilter
                    map[4] = filterGroup.mergedFilters.getOrNull(1) as? DefaultFilterGroup
                        ?: filterGroup.mergedFilters.getOrNull(0) as? DefaultFilterGroup
                }
                else -> {
                    // This branch sets neither slot 1 nor slot 4, so the group copy below does
                    // nothing here.
                    map[0] = ExternalOesAlphaFilter()
                    map[2] = if (blurLevel != 0f) BlurGroupFilter().apply { progress = blurLevel * 100 } else null
                    map[3] = filterGroup.mergedFilters.getOrNull(0) as? ExternalOesAlphaFilter
                }
            }

            // Copy the scaled image views of filter 3 into filter 0
            val main2Filter = map[3] as? ExternalOesAlphaFilter
            // Slot 0 is rebuilt as resized copies of the video's own images, each scaled to cover
            // the frame and kept at the same index, so the background shows the video content
            // behind it.
            if (main2Filter != null) {
                val main1Filter = map[0] as? ExternalOesAlphaFilter
                // Clearing first keeps a rebuild from stacking a second set of copies on top of
                // the first.
                main1Filter?.items?.clear()
                main2Filter.items?.forEachIndexed { index, filter ->
                    val newFilter = filter.copyImageView()
                    val size = computeScaledSize(GPUImageScaleType.FULL, filter.textureWidth.toFloat(), filter.textureHeight.toFloat(), w, h)
                    newFilter.width = size.first
                    newFilter.height = size.second
                    main1Filter?.items?.add(index, newFilter)
                }
            }

            // Copy the scaled image views of filter group 4 into filter group 1
            val main2Group = map[4] as? DefaultFilterGroup
            // Same copy step for the grouped items: slot 4's images are copied into slot 1 at the
            // frame-covering size.
            if (main2Group != null) {
                val main1Group = map[1] as? DefaultFilterGroup
                main1Group?.items?.clear()
                main2Group.items?.forEachIndexed { index, filter ->
                    val newFilter = filter.copyImageView()
                    val size = computeScaledSize(GPUImageScaleType.FULL, filter.textureWidth.toFloat(), filter.textureHeight.toFloat(), w, h)
                    newFilter.width = size.first
                    newFilter.height = size.second
                    main1Group?.items?.add(index, newFilter)
                }
            }
        }
        return map
    }

    /** Scales the destination size to the source aspect ratio, filling it (FULL, 2px smaller) or fitting into it (FIT). */
    private fun computeScaledSize(scaleType: GPUImageScaleType, srcW: Float, srcH: Float, dstW: Float, dstH: Float): Pair<Float, Float> {
        // Ratios are height over width. Example: a 1920x1080 source into a 1080x1920 frame gives
        // videoRatio 0.5625 and frameRatio about 1.778.
        val videoRatio = srcH / srcW
        // A zero destination side gives frameRatio 0, which sends both scale types to their else
        // branch.
        val frameRatio = if (dstW != 0f && dstH != 0f) dstH / dstW else 0f
        return when {
            scaleType === GPUImageScaleType.FULL -> {
                // In the example frameRatio is larger, so FULL gives 1920 / 0.5625 ≈ 3413 − 2 by
                // 1918. The source aspect is kept and the height fills the frame while the width
                // overflows.
                if (frameRatio > videoRatio) {
                    (dstW / videoRatio * frameRatio) - 2f to dstH - 2f
                } else {
                    dstW - 2f to (dstH * videoRatio / frameRatio) - 2f
                }
            }
            // FIT takes the opposite side: in the example it gives 1080 by 1080 × 0.5625 = 607.5,
            // so the whole source fits inside the frame.
            scaleType === GPUImageScaleType.FIT -> {
                if (frameRatio > videoRatio) {
                    dstW to (dstH * videoRatio / frameRatio)
                } else {
                    (dstW / videoRatio * frameRatio) to dstH
                }
            }
            else -> srcW to srcH
        }
    }

    /** Attach the given display filters for the current background and report the filter count. */
    fun applyDisplayFilter(displayFilter: HashMap<Int, BaseFilter?>, filterGroup: FilterGroup): VideoBgFilterManager {
        // A NoBg type attaches nothing here and only reports the count.
        when {
            bgParams.bgType === VideoBgParams.BgType.BlurBg -> {
                attachForBlur(displayFilter, filterGroup)
            }
            bgParams.bgType === VideoBgParams.BgType.ColorBg -> {
                applyColorBg()
            }
        }
        // The count covers only non-null slots, so a null blur slot or missing merged filters
        // lower it.
        FilterSelector.select(displayFilter.values.filterNotNull().size)
        return this
    }

    /** Build filter map and attach filters. */
    fun applyBackground(filterGroup: FilterGroup): VideoBgFilterManager {
        val bgType = bgParams.bgType
        // The old background filters are detached and the map is emptied first, so colour and
        // no-background modes report a count of 0.
        attachAndReleaseOld(filterMap, filterGroup)
        when {
            bgType === VideoBgParams.BgType.BlurBg -> {
                // putAll into the freshly cleared LinkedHashMap keeps the built map's key order.
                filterMap.putAll(buildFilterMap(videoWidth, videoHeight, filterGroup))
                attachForBlur(filterMap, filterGroup)
            }
            bgType === VideoBgParams.BgType.ColorBg -> {
                applyColorBg()
            }
        }
        FilterSelector.select(filterMap.values.filterNotNull().size)
        return this
    }

    /**
     * Call this after applyBackground or applyDisplayFilter so the player renders the updated
     * group.
     */
    fun commitFilters(filterGroup: FilterGroup) {
        playerFragment.gpuImage.setFilter(filterGroup)
        playerFragment.gpuImage.requestRender()
    }

    /**
     * Detaches and releases the current slots 0–2 without building new ones, leaving only the
     * video filters in the group.
     */
    fun attachFilterGroup(filterGroup: FilterGroup) {
        attachAndReleaseOld(filterMap, filterGroup)
    }

    /**
     * Stored only for applyBackground; both values start at 0 until this is called.
     */
    fun setVideoSize(videoWidth: Number, videoHeight: Number) {
        this.videoWidth = videoWidth.toFloat()
        this.videoHeight = videoHeight.toFloat()
    }

    val bgBlurLevel: Float get() = bgParams.blurLevel
    val bgColor: Int get() = bgParams.color
    val bgType: VideoBgParams.BgType get() = bgParams.bgType
    val builder: VideoBgBuilder get() = bgBuilder
    /**
     * An empty imagePath means no photo background; release() relies on this by clearing the path.
     */
    val hasPhotoBg: Boolean get() = "" != bgParams.imagePath
    val bgBitmaps: List<Bitmap?>
        get() = if (bgParams.imagePath == "") {
            ArrayList()
        } else {
            // The three bitmaps are decoded again only when the cached ones fail the areUsable
            // check, so repeated reads reuse the same objects.
            if (!BitmapUtils.areUsable(sourceBitmap, blurredBitmap, thumbnailBitmap)) {
                val targetSize = DrawUtils.dip2px(38f)
                sourceBitmap = BitmapUtils.decodeBitmap(bgParams.imagePath, targetSize)
                blurredBitmap = BlurBitmapUtils.blur(sourceBitmap, 5, 1)
                thumbnailBitmap = BlurBitmapUtils.blur(sourceBitmap, 10, 2)
            }
            // The order is fixed: decoded source first, then the two blurred variants.
            listOf(sourceBitmap, blurredBitmap, thumbnailBitmap)
        }

    /**
     * Only changes which params instance the builder edits; the manager keeps its current settings
     * until apply() is called.
     */
    fun selectNoBlur(): VideoBgBuilder {
        bgBuilder.selectParams(false)
        return bgBuilder
    }

    /**
     * The builder keeps two separate params instances, so values set on one survive a switch to
     * the other and back.
     */
    fun selectBlur(): VideoBgBuilder {
        bgBuilder.selectParams(true)
        return bgBuilder
    }

    fun release() {
        // The path is cleared on the current params, which may also be the builder's instance.
        // After this, bgBitmaps returns an empty list, and filters in filterMap are not destroyed
        // here.
        bgParams.imagePath = ""
        BitmapUtils.recycle(sourceBitmap)
        BitmapUtils.recycle(blurredBitmap)
        BitmapUtils.recycle(thumbnailBitmap)
        sourceBitmap = null
        blurredBitmap = null
        thumbnailBitmap = null
    }

    // ==================== Internal ====================

    private fun attachForBlur(filterMap: Map<Int, BaseFilter?>, filterGroup: FilterGroup) {
        // Slots 3 and 4 are removed first so that the full list below adds them again after the
        // background slots, in map order.
        filterGroup.removeFilter(filterMap[3])
        filterGroup.removeFilter(filterMap[4])
        filterGroup.addFilters(filterMap.values.filterNotNull().toMutableList())
    }

    private fun applyColorBg() {
        val color = bgParams.color
        // Each channel is scaled to 0..1 and alpha is dropped, e.g. 0xFF336699 gives 0.2, 0.4,
        // 0.6.
        val r = Color.red(color) / 255.0f
        val g = Color.green(color) / 255.0f
        val b = Color.blue(color) / 255.0f
        playerFragment.gpuImage.setBackgroundColor(r, g, b)
    }

    private fun attachAndReleaseOld(filterMap: HashMap<Int, BaseFilter?>, filterGroup: FilterGroup) {
        // The old slots are captured before filterMap.clear() so they can still be destroyed
        // afterwards.
        val oldFilters = arrayOf(
            filterMap[0],
            filterMap[1],
            filterMap[2]
        )
        filterGroup.removeFilter(oldFilters[0])
        filterGroup.removeFilter(oldFilters[1])
        filterGroup.removeFilter(oldFilters[2])
        // The filters leave the group before their destroy calls are queued on gpuImage.runOnDraw.
        playerFragment.gpuImage.runOnDraw(FilterReleaseTask(oldFilters))
        filterMap.clear()
    }

    // ==================== Builder ====================

    inner class VideoBgBuilder(private val editInfoList: List<EditMediaItem>) {

        /**
         * Both params instances start as NoBg; they differ only through later setter calls.
         */
        private val noBgParams: VideoBgParams = VideoBgParams(VideoBgParams.BgType.NoBg)
        private val defaultParams: VideoBgParams = VideoBgParams(VideoBgParams.BgType.NoBg)
        var currentParams: VideoBgParams = defaultParams
            private set

        /**
         * This is true when VideoEditDataManager finds both an image and a video in the edit list.
         */
        fun hasBlurEditInfo(): Boolean {
            return VideoEditDataManager.hasImageAndVideo(editInfoList)
        }

        fun hasColorEditInfo(): Boolean {
            return VideoEditDataManager.hasImage(editInfoList)
        }

        /**
         * Each setter changes the selected params in place and returns the builder for chaining.
         */
        fun setBlurLevel(@FloatRange(from = 0.0, to = 1.0) blurLevel: Float): VideoBgBuilder {
            currentParams.blurLevel = blurLevel
            return this
        }

        fun setColor(@ColorInt color: Int): VideoBgBuilder {
            currentParams.color = color
            return this
        }

        fun setPhotoPath(path: String): VideoBgBuilder {
            currentParams.imagePath = path
            return this
        }

        fun setBgType(type: VideoBgParams.BgType): VideoBgBuilder {
            currentParams.bgType = type
            return this
        }

        fun selectParams(select: Boolean) {
            currentParams = if (select) noBgParams else defaultParams
        }

        fun apply(): VideoBgFilterManager {
            // The reference itself is handed over, not a copy, so later setter calls on the
            // builder still change the manager's params.
            this@VideoBgFilterManager.bgParams = currentParams
            return this@VideoBgFilterManager
        }
    }

    private class FilterReleaseTask(
        private val filterArray: Array<BaseFilter?>
    ) : Runnable {
        override fun run() {
            for (filter in filterArray) {
                // Null slots, such as an unset blur slot, are skipped.
                filter?.destroy()
            }
        }
    }
}
