/*
 * Base class for theme parts. At construction it resolves the theme's asset directory from
 * OneKeyThemeDataManager by themeId. It sizes images against the theme frame and turns numbered
 * PNG files into timed GLImageView sequences, decoding their bitmaps into the shared BitmapCache.
 * It also tracks the filters a subclass supplies: attachFilters appends them, setFilters replaces
 * them, and detachFilters hands them back and empties the list.
 */
package com.video.master.function.edit.keytheme.theme

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.video.master.function.edit.BitmapCache
import com.video.master.function.edit.keytheme.onekey.OneKeyThemeDataManager
import com.video.master.function.edit.keytheme.frame.BitmapLoader
import com.video.master.function.edit.keytheme.frame.ClipTimings
import com.video.master.function.edit.keytheme.theme.easter.LayoutUtils
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.animation.GLImageView
import com.video.master.gpuimage.scale.GPUImageScaleType
import java.io.File

open class ThemeComponent(val themeId: Int, val themeModel: ThemeModel) {
    /**
     * Resolved once when the component is constructed, so later changes for this themeId are not
     * picked up.
     */
    private val picPath: String = OneKeyThemeDataManager.getInstance().getZipDirectoryByKey(themeId)
    /**
     * Holds the filters from attachFilters or setFilters until detachFilters empties it.
     */
    private val filters = mutableListOf<BaseFilter>()

    /**
     * Size of the frame the theme draws into, as the player gives it through ThemeController.setOffset.
     */
    fun getOutputWidth() = themeModel.offsetX
    fun getOutputHeight() = themeModel.offsetY

    /**
     * themeWidth reads offsetY and themeHeight reads offsetX, the reverse of getOutputWidth and
     * getOutputHeight. fitSize works in these swapped terms.
     */
    val themeWidth get() = themeModel.offsetY
    val themeHeight get() = themeModel.offsetX

    /**
     * Returns Pair(height, width), height first. ratioSource is themeWidth/themeHeight, while
     * ratioItem is imageHeight/imageWidth. Example with theme 720x1280 and image 1000x500:
     * ratioSource is 0.5625 and ratioItem is 0.5. FULL gives (1280/0.5*0.5625=1440, 720). FIT
     * gives (1280, 720*0.5/0.5625=640). Any other scale type gives (1280, 720).
     * generateGlImageViews skips zero-sized images before this is reached.
     */
    fun fitSize(imageWidth: Number, imageHeight: Number, scaleType: GPUImageScaleType): Pair<Float, Float> {
        val widthScreen: Float
        val heightScreen: Float
        val ratioSource = themeWidth / themeHeight.toFloat()
        val ratioItem = imageHeight.toFloat() / imageWidth.toFloat()
        when (scaleType) {
            GPUImageScaleType.FULL -> {
                if (ratioSource > ratioItem) {
                    heightScreen = themeHeight / ratioItem * ratioSource
                    widthScreen = themeWidth.toFloat()
                } else {
                    heightScreen = themeHeight.toFloat()
                    widthScreen = themeWidth * ratioItem / ratioSource
                }
            }
            GPUImageScaleType.FIT -> {
                if (ratioSource > ratioItem) {
                    heightScreen = themeHeight.toFloat()
                    widthScreen = themeWidth * ratioItem / ratioSource
                } else {
                    heightScreen = themeHeight / ratioItem * ratioSource
                    widthScreen = themeWidth.toFloat()
                }
            }
            else -> {
                heightScreen = themeHeight.toFloat()
                widthScreen = themeWidth.toFloat()
            }
        }
        return Pair(heightScreen, widthScreen)
    }

    /**
     * Hook for subclasses. The default contributes no filters.
     */
    protected open fun buildFilters(): List<BaseFilter> = listOf()

    /**
     * Builds a fresh list on every call and appends it, so calling twice keeps both sets until
     * detach or setFilters.
     */
    fun attachFilters(): List<BaseFilter> {
        val filters = buildFilters()
        this.filters.addAll(filters)
        return filters
    }

    /**
     * Returns a copy and then clears the stored list, so a second call returns an empty list.
     */
    fun detachFilters(): List<BaseFilter> {
        val filters: MutableList<BaseFilter> = ArrayList()
        filters.addAll(this.filters)
        this.filters.clear()
        return filters
    }

    /**
     * Sizes every frame with fitSize under the given scale type. The pair's first element, the
     * height, becomes the view's width.
     */
    protected fun generateGifGlImageView(name: String, pictureCount: Int,
                                         pictureDuration: Number, scaleType: GPUImageScaleType,
                                         startTime: Number, lock: Boolean): List<GLImageView> {
        return generateGlImageViews(name, pictureCount, pictureDuration, startTime, lock, { options -> fitSize(options.outWidth, options.outHeight, scaleType) })
    }

    /**
     * Lays frames end to end from startTime. Example with start 1000, duration 200 and count 3:
     * 1000-1200 (span 1199), 1200-1400 (span 1399), 1400-1600 (span 1600).
     */
    protected fun generateGlImageViews(name: String, pictureCount: Int,
                         pictureDuration: Number, startTime: Number, lock: Boolean,
                         calculatePicSize: (options: BitmapFactory.Options) -> Pair<Float, Float>): List<GLImageView> {
        var startTimestamp = startTime.toLong()
        val glImageViewList = arrayListOf<GLImageView>()
        // Sums the durations of the frames actually kept. It is used only when lock is true.
        var lastTimestamp=0L
        for (i in 0 until pictureCount) {
            // The start comes from the index, not the previous frame, so a skipped frame leaves a
            // gap in time instead of shifting later frames.
            startTimestamp = startTime.toLong() + i * pictureDuration.toLong()
            // Frame files are numbered with at least two digits: name00.png, name01.png, ...
            val closingZero = if (i < 10) "0" else ""
            val path = picPath + File.separator + name + closingZero + "${i}.png"
            val options = BitmapLoader.readBounds(path)
            val width = options.outWidth
            // A file whose bounds read as zero width or height produces no view.
            if (width == 0) {
                continue
            }
            val height = options.outHeight
            if (height == 0) {
                continue
            }
            val allocateCount = (width * height * 4).toLong()
            val trimToSize = BitmapCache.getInstance().trimToSize(allocateCount)
            // The bitmap is decoded and cached only when trimToSize returns false and the path is
            // not cached yet. Otherwise the view is still built without decoding here. A failed
            // decode drops the frame.
            if (!trimToSize && BitmapCache.getInstance().get(path) == null) {
                val bitmap = BitmapLoader.decodeBitmapRgb(path)
                if (bitmap == null) {
                    continue
                }
                BitmapCache.getInstance().put(path, bitmap)
            }
            val glImageView = GLImageView()
            glImageView.startTime = startTimestamp
            glImageView.endTime = startTimestamp + pictureDuration.toLong()
            glImageView.timeStamps = longArrayOf(glImageView.startTime)
            // Every frame but the last ends its span one unit early, so adjacent spans don't share
            // a boundary value.
            glImageView.timeSpans = longArrayOf(if (i == pictureCount - 1) glImageView.endTime else glImageView.endTime - 1)
            startTimestamp += pictureDuration.toLong()
            val sizeArray = calculatePicSize.invoke(options)
            glImageView.width = sizeArray.first.toFloat()
            glImageView.height = sizeArray.second.toFloat()
            glImageView.posX = 0f
            glImageView.posY = 0f
            glImageView.gravity = 1f
            glImageView.path = path
            glImageViewList.add(glImageView)
            glImageView.isLocked = lock
            lastTimestamp += glImageView.endTime - glImageView.startTime
        }
        // Every kept view gets the total kept duration as its timestamp. Three kept 200-long
        // frames give 600.
        if (lock) {
            for (item in glImageViewList) {
                item.timestamp = lastTimestamp
            }
        }
        return glImageViewList
    }

    /**
     * Accepts the name with or without ".png", because every ".png" is stripped and one is
     * appended. The bitmap field is set only when decoded here, and stays null if the image was
     * already cached or trimToSize returned true. Width and height are the raw file bounds, with
     * no fitSize and no zero check.
     */
    protected fun loadGlImageView(name: String): GLImageView {
        val path = picPath + File.separator + name.replace(".png", "") + ".png"
        val options = BitmapLoader.readBounds(path)
        val imageBitmap = (options.outWidth * options.outHeight * 4).toLong()
        val bitmapCache = BitmapCache.getInstance()
        var bitmap: Bitmap? = null
        val trimToSize = bitmapCache.trimToSize(imageBitmap)
        if (!trimToSize && bitmapCache.get(path) == null) {
            bitmap = BitmapLoader.decodeBitmapRgb(path)
            if (bitmap != null) {
                bitmapCache.put(path, bitmap)
            }
        }
        val glImageView = GLImageView()
        glImageView.path = path
        glImageView.bitmap = bitmap
        glImageView.width = options.outWidth.toFloat()
        glImageView.height = options.outHeight.toFloat()
        return glImageView
    }

    /**
     * Both helpers read themeModel.videoInfoList at call time, so they follow later changes to the
     * list.
     */
    fun sumTrimDuration(index: Int) = ClipTimings.sumTrimDurationInclusive(themeModel.videoInfoList, index)

    fun offsetOf(index: Int) = LayoutUtils.getSplitStart(themeModel.videoInfoList, index, themeModel)

    /**
     * Gives subclasses the asset directory resolved at construction.
     */
    protected val itemPath get() = picPath

    /**
     * Replaces the stored list rather than appending like attachFilters.
     */
    fun setFilters(attachFilters: List<BaseFilter>) {
        filters.clear()
        filters.addAll(attachFilters)
    }

}
