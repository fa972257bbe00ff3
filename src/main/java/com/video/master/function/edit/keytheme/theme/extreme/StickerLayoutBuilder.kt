/*
 * Creates positioned, timed GLImageView layers and TranslateAnimation2 motions for a theme, sized
 * against the screen passed to the constructor. Layers tied to a clip take their time window from
 * the two ClipTimings sums for that clip index. Frame sequences and sticker images are read from
 * the theme directory that OneKeyThemeDataManager returns for themeId, and bitmaps are decoded
 * ahead of time when the memory checks allow. The sticker builders place one layer per fixed
 * interval across a clip, each at a random on-screen offset with a rise-then-fall FloatAnimation
 * pair.
 */
package com.video.master.function.edit.keytheme.theme.extreme

import android.text.TextUtils
import android.view.animation.LinearInterpolator
import com.video.master.function.edit.BitmapCache
import com.video.master.function.edit.VideoEditBitmapManager
import com.video.master.function.edit.data.EditMediaItem
import com.video.master.function.edit.data.MediaInfo
import com.video.master.function.edit.data.ImageInfo
import com.video.master.function.edit.keytheme.frame.BitmapLoader
import com.video.master.function.edit.keytheme.frame.ClipTimings
import com.video.master.function.edit.keytheme.onekey.OneKeyThemeDataManager
import com.video.master.gpuimage.animation.Animation2
import com.video.master.gpuimage.animation.FloatAnimation
import com.video.master.gpuimage.animation.GLImageView
import com.video.master.gpuimage.animation.GLView
import com.video.master.gpuimage.animation.TranslateAnimation2
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.scale.GPUImageScaleType
import com.video.master.gpuimage.util.Rotation
import com.video.master.utils.MediaUtil
import java.io.File
import java.util.Random

/**
 * Asset sizes and slide offsets scale by screenWidth / 1080f, so assets keep their file pixel size
 * on a 1080-wide screen and shrink to two thirds on a 720-wide one.
 */
open class StickerLayoutBuilder(val themeId: Int, val screenWidth: Int, val screenHeight: Int) {
    /**
     * Adds this animation's items for the picture clip at index to the theme's filter list;
     * the base adds nothing.
     */
    open fun applyAnimation(filterList: List<BaseFilter>, list: List<EditMediaItem>, index: Int) {
    }

    /**
     * Adds this animation's items for the video clip at index to the theme's filter list; the
     * base adds nothing.
     */
    open fun applyOverlay(filterList: List<BaseFilter>, list: List<EditMediaItem>, index: Int) {
    }

    /**
     * Pictures take texture size from originalWidth/originalHeight and aspect from height/width,
     * while other media take aspect from the corrected size and rotation from degrees. Before
     * that, a picture not yet in VideoEditBitmapManager is decoded and stored there, but only when
     * isOverIfPut reports room and BitmapCache does not already hold it.
     */
    private fun createFittedFrame(mediaInfo: MediaInfo, start: Long, end: Long, scaleType: GPUImageScaleType): GLImageView {
        // preload the picture bitmap if it is not cached yet and fits into the memory budget
        if (mediaInfo is ImageInfo && VideoEditBitmapManager.Instance.get(mediaInfo.path) == null) {
            val width = mediaInfo.originalWidth
            val height = mediaInfo.originalHeight
            // The estimate uses 4 bytes per pixel of the corrected size, so 1080 x 1920 gives
            // 8294400, while the decode below uses the original size and rotationDegrees.
            val bytesSize = (mediaInfo.correctedWidth * mediaInfo.correctedHeight * 4).toLong()
            if (!VideoEditBitmapManager.Instance.isOverIfPut(bytesSize)) {
                if (BitmapCache.getInstance().get(mediaInfo.path) == null) {
                    val bitmap = MediaUtil.decodeBitmapRotated(mediaInfo.path, width.toFloat(), height.toFloat(), mediaInfo.rotationDegrees)
                    VideoEditBitmapManager.Instance.put(mediaInfo.path, bitmap)
                }
            }
        }
        val item = GLImageView()

        // Screen height over width, for example 1920 / 1080 = 1.778, is compared with the media's
        // height-over-width ratio to decide which side fills the screen.
        val screenRatio = screenHeight.toFloat() / screenWidth
        var ratio: Float
        if (mediaInfo is ImageInfo) {
            item.textureWidth = mediaInfo.originalWidth
            item.textureHeight = mediaInfo.originalHeight

            ratio = mediaInfo.height.toFloat() / mediaInfo.width
        } else {
            ratio = mediaInfo.correctedHeight.toFloat() / mediaInfo.correctedWidth

            item.rotation = Rotation.fromInt(mediaInfo.degrees)
            item.degree = mediaInfo.degrees
        }
        // Scale types other than NONE, FULL and FIT leave width and height at the values
        // GLImageView starts with.
        when (scaleType) {
            // NONE and FULL cover the screen. A square picture on a 1080 x 1920 screen has ratio
            // 1.0, which is below 1.778, so it becomes 1080 / 1.0 * 1.778 = 1920 wide and 1920
            // high.
            GPUImageScaleType.NONE, GPUImageScaleType.FULL -> if (screenRatio > ratio) {
                item.width = screenWidth / ratio * screenRatio
                item.height = screenHeight.toFloat()
            } else {
                item.width = screenWidth.toFloat()
                item.height = screenHeight * ratio / screenRatio
            }
            // FIT keeps all of the media on screen, so the same square becomes 1080 wide and 1920
            // * 1.0 / 1.778 = 1080 high.
            GPUImageScaleType.FIT -> if (screenRatio > ratio) {
                item.width = screenWidth.toFloat()
                item.height = screenHeight * ratio / screenRatio
            } else {
                item.width = screenWidth / ratio * screenRatio
                item.height = screenHeight.toFloat()
            }
            else -> {
            }
        }

        item.startTime = start
        item.path = mediaInfo.path
        item.gravity = 1f
        item.endTime = end
        return item
    }

    /**
     * Builds one layer per PNG frame, placed back to back from beginTime with each lasting
     * duration ms. With beginTime 1000 and duration 34, the first frames cover 1000 to 1034 and
     * 1034 to 1068. The result is an empty list when the theme directory is missing or is not a
     * directory.
     */
    fun loadFrameSequence(path: String, beginIdx: Int, count: Int, duration: Int, scaleType: GPUImageScaleType, beginTime: Long, locked: Boolean): List<GLImageView> {
        val result: MutableList<GLImageView> = ArrayList()
        val name = OneKeyThemeDataManager.getInstance().getZipDirectoryByKey(themeId)
        if (TextUtils.isEmpty(name)) {
            return result
        }
        val file = File(name)
        if (!file.exists() || !file.isDirectory) {
            return result
        }
        var time = beginTime
        var totalDuration: Long = 0
        for (j in beginIdx until beginIdx + count) {
            val item = GLImageView()
            // Indices below 10 get a leading zero, so path "a_" yields a_07.png and a_12.png.
            val filepath = if (j < 10) {
                name + File.separator + path + "0" + j + ".png"
            } else {
                name + File.separator + path + j + ".png"
            }
            val options = BitmapLoader.readBounds(filepath)
            val bytesTotal = options.outWidth * options.outHeight * 4
            // frames that cannot be decoded are skipped
            if (!BitmapCache.getInstance().trimToSize(bytesTotal.toLong())) {
                if (BitmapCache.getInstance().get(filepath) == null) {
                    val bitmap = BitmapLoader.decodeBitmapRgb(filepath)
                    if (bitmap == null) {
                        // This continue runs before time advances, so the later frames move up
                        // into the skipped frame's slot.
                        continue
                    }
                    BitmapCache.getInstance().put(filepath, bitmap)
                }
            }
            // The span ends 1 ms before endTime, for example 1000 to 1033, so it stops short of
            // the next frame's start. The exception is when j equals count - 1, where the span
            // keeps endTime.
            val timestamp = LongArray(1)
            val timespan = LongArray(1)
            item.startTime = time
            time += duration.toLong()
            item.endTime = time
            timestamp[0] = item.startTime
            if (j == count - 1) {
                timespan[0] = item.endTime
            } else {
                timespan[0] = item.endTime - 1
            }
            item.timeStamps = timestamp
            item.timeSpans = timespan
            val w: Float
            val h: Float
            // FIT and FULL size the frame as createFittedFrame does, using the PNG bounds. Any
            // other scale type stretches the frame to exactly screenWidth x screenHeight.
            val screenRatio = screenHeight.toFloat() / screenWidth
            val imageRatio = options.outHeight.toFloat() / options.outWidth
            when (scaleType) {
                GPUImageScaleType.FIT -> if (screenRatio > imageRatio) {
                    w = screenWidth.toFloat()
                    h = screenHeight * imageRatio / screenRatio
                } else {
                    w = screenRatio * (screenWidth / imageRatio)
                    h = screenHeight.toFloat()
                }
                GPUImageScaleType.FULL -> if (screenRatio > imageRatio) {
                    w = screenRatio * (screenWidth / imageRatio)
                    h = screenHeight.toFloat()
                } else {
                    w = screenWidth.toFloat()
                    h = screenHeight * imageRatio / screenRatio
                }
                else -> {
                    w = screenWidth.toFloat()
                    h = screenHeight.toFloat()
                }
            }
            item.width = w
            item.height = h
            item.posX = 0f
            item.posY = 0f
            item.gravity = 1f

            item.path = filepath
            result.add(item)
            item.isLocked = locked
            totalDuration += item.endTime - item.startTime
        }
        // Locked frames all share a timestamp equal to the summed duration of the frames actually
        // added, so 33 frames of 34 ms give 1122 and skipped frames are not counted.
        if (locked) {
            for (item in result) {
                item.timestamp = totalDuration
            }
        }
        return result
    }

    /**
     * The child picture is timed to the whole clip at which. The clip's videoInfo must be a
     * ImageInfo, or the cast throws ClassCastException.
     */
    fun createChildFrame(list: List<EditMediaItem>, which: Int, childIdx: Int, scaleType: GPUImageScaleType): GLImageView {
        // The child spans from the sum before which to the sum through which. childIdx must be a
        // valid index into children.
        val start = ClipTimings.sumTrimDurationBefore(list, which)
        val end = ClipTimings.sumTrimDurationInclusive(list, which)
        val mediaInfo = (list[which].mediaInfo as ImageInfo).children[childIdx]
        return createFittedFrame(mediaInfo, start, end, scaleType)
    }

    /**
     * Sizes an image file the way createFittedFrame does, reading its bounds only. It preloads
     * nothing, sets no texture size or rotation, and uses start and end as given.
     */
    fun createImageFrame(path: String, start: Long, end: Long, scaleType: GPUImageScaleType): GLImageView {
        val options = BitmapLoader.readBounds(path)
        val item = GLImageView()
        val screenRatio = screenHeight.toFloat() / screenWidth
        val ratio = options.outHeight.toFloat() / options.outWidth
        when (scaleType) {
            GPUImageScaleType.NONE, GPUImageScaleType.FULL -> if (screenRatio > ratio) {
                item.width = screenWidth / ratio * screenRatio
                item.height = screenHeight.toFloat()
            } else {
                item.width = screenWidth.toFloat()
                item.height = screenHeight * ratio / screenRatio
            }
            GPUImageScaleType.FIT -> if (screenRatio > ratio) {
                item.width = screenWidth.toFloat()
                item.height = screenHeight * ratio / screenRatio
            } else {
                item.width = screenWidth / ratio * screenRatio
                item.height = screenHeight.toFloat()
            }
            else -> {
            }
        }

        item.startTime = start
        item.path = path
        item.gravity = 1f
        item.endTime = end
        return item
    }

    fun createFrameAt(list: List<EditMediaItem>, which: Int, scaleType: GPUImageScaleType): GLImageView {
        return createFittedFrame(list[which].mediaInfo,
                ClipTimings.sumTrimDurationBefore(list, which),
                ClipTimings.sumTrimDurationInclusive(list, which),
                scaleType)
    }

    /**
     * The layer starts leftOffset px from the left, unscaled, and bottomOffset * rate * 1.6 above
     * the bottom edge. It then moves 720 * rate right and down in absolute coordinates. On a 720 x
     * 1280 screen, bottomOffset 300 starts at y = 960 and the move spans 480 px.
     */
    protected fun createBottomSlideIn(leftOffset: Float, bottomOffset: Float, start: Long, duration: Long): TranslateAnimation2 {
        val rate = screenWidth / 1080f
        val trans = TranslateAnimation2()
        trans.fromX = leftOffset
        trans.fromY = -bottomOffset * rate * 1.6f + screenHeight
        trans.toX = trans.fromX + 720 * rate
        trans.toY = trans.fromY + 720 * rate

        trans.relative = false
        trans.fillAfter = false
        trans.setInterpolator(LinearInterpolator())
        trans.startTime = start
        trans.duration = duration
        return trans
    }

    /**
     * This mirrors createBottomSlideIn on the x axis, starting rightOffset * rate * 1.6 left of
     * the right edge with topOffset unscaled. On a 1080-wide screen, rightOffset 200 starts at x =
     * 760 and ends at 1480.
     */
    protected fun createRightSlideIn(rightOffset: Float, topOffset: Float, start: Long, duration: Long): TranslateAnimation2 {
        val rate = screenWidth / 1080f
        val trans = TranslateAnimation2()
        trans.fromX = -rightOffset * rate * 1.6f + screenWidth
        trans.fromY = topOffset
        trans.toX = trans.fromX + 720 * rate
        trans.toY = trans.fromY + 720 * rate

        trans.relative = false
        trans.fillAfter = false
        trans.setInterpolator(LinearInterpolator())
        trans.startTime = start
        trans.duration = duration
        return trans
    }

    /**
     * The asset keeps its file size scaled by rate instead of being fitted to the screen.
     */
    protected fun createPlainFrame(list: List<EditMediaItem>, which: Int, path: String): GLImageView {
        val item = GLImageView()
        val rate = screenWidth / 1080f
        val options = BitmapLoader.readBounds(path)
        item.width = options.outWidth * rate
        item.height = options.outHeight * rate
        item.startTime = ClipTimings.sumTrimDurationBefore(list, which)
        item.endTime = ClipTimings.sumTrimDurationInclusive(list, which)
        item.path = path
        item.gravity = 1f
        return item
    }

    /**
     * Returns the directory without checking it, whereas loadFrameSequence also tests that it
     * exists. The parameter shadows the themeId property.
     */
    fun getPicPath(themeId: Int): String {
        val name = OneKeyThemeDataManager.getInstance().getZipDirectoryByKey(themeId)
        return name
    }

    fun createTransform(glObject: GLView, deltaX: Float, deltaY: Float): Animation2 {
        return createTransformWithOffset(glObject, deltaX, deltaY, 0)
    }

    /**
     * Copies glObject's startTime and endTime when called, so they must already be set; later
     * changes to the view do not move the animation. The end position is held after endTime.
     */
    fun createTransformWithOffset(glObject: GLView, deltaX: Float, deltaY: Float, startOffset: Long): Animation2 {
        val trans = TranslateAnimation2()
        trans.deltaX = deltaX
        trans.deltaY = deltaY

        trans.startTime = glObject.startTime + startOffset
        trans.endTime = glObject.endTime
        trans.fillAfter = true
        trans.relative = false

        return trans
    }

    /**
     * startTime is an offset into the clip where stickers begin. Results come in the order plus,
     * flash, triangle, and the list is empty when all flags are false. Because positions and sizes
     * are random, repeated calls give different layouts.
     */
    fun createThemeLayers(list: List<EditMediaItem>, which: Int, startTime: Long, highlight: Boolean, flash: Boolean, triangle: Boolean): List<GLImageView> {
        val baselayers = ArrayList<GLImageView>()
        if (highlight) {
            baselayers.addAll(createPlusStickers(list, which, startTime))
        }
        if (flash) {
            baselayers.addAll(createFlashStickers(list, which, startTime))
        }
        if (triangle) {
            baselayers.addAll(createTriangleStickers(list, which, startTime))
        }
        return baselayers
    }

    /**
     * Places one 500 ms sticker every 500 ms, and the last one is cut at the window's end. For a
     * window from 4000 to 5300 with startTime 0, stickers start at 4000, 4500 and 5000, with the
     * last ending at 5300. A startTime at or past the window's length yields no stickers.
     */
    private fun createPlusStickers(items: List<EditMediaItem>, which: Int, startTime: Long): List<GLImageView> {
        val result = ArrayList<GLImageView>()
        val interval = 500L
        var laytime = ClipTimings.sumTrimDurationBefore(items, which) + startTime
        val end = ClipTimings.sumTrimDurationInclusive(items, which)

        val path = getPicPath(themeId)
        val filepath1 = path + File.separator + "plus_s.png"
        val filepath2 = path + File.separator + "plus_m.png"
        val filepath3 = path + File.separator + "plus_l.png"
        val options1 = BitmapLoader.readBounds(filepath1)
        val options2 = BitmapLoader.readBounds(filepath2)
        val options3 = BitmapLoader.readBounds(filepath3)

        var item: GLImageView
        val rate = screenWidth / 1080f
        while (laytime < end) {
            item = GLImageView()
            // pick one of the three sticker sizes at random
            when (Random().nextInt(3)) {
                0 -> {
                    item.path = filepath1
                    item.width = options1.outWidth * rate
                    item.height = options1.outHeight * rate
                }
                1 -> {
                    item.path = filepath2
                    item.width = options2.outWidth * rate
                    item.height = options2.outHeight * rate
                }
                2 -> {
                    item.path = filepath3
                    item.width = options3.outWidth * rate
                    item.height = options3.outHeight * rate
                }
            }

            // random offset from the screen centre that keeps the sticker on screen
            val widthRange = screenWidth - item.width.toInt()
            val heightRange = screenHeight - item.height.toInt()
            // The offset from the centre ranges from -widthRange/2 to widthRange - 1 -
            // widthRange/2, so a 200-wide sticker on a 1080-wide screen gets -440 to 439. The
            // sticker must be smaller than the screen in both directions, because nextInt throws
            // IllegalArgumentException for a bound of zero or less.
            val x = (Random().nextInt(widthRange)) - widthRange / 2
            val y = (Random().nextInt(heightRange)) - heightRange / 2
            item.offsetX = x.toFloat()
            item.offsetY = y.toFloat()
            item.startTime = laytime
            if (item.startTime + interval <= end) {
                item.endTime = laytime + interval
            } else {
                item.endTime = end
            }
            item.gravity = 1f
            val a1 = FloatAnimation()
            a1.startValue = 0f
            a1.endValue = 1f
            a1.startTime = item.startTime
            // The value rises from 0 to 1 over the first 65% and falls back over the rest. A 500
            // ms sticker at 4000 rises until 4325 and falls from 4326 to 4500.
            a1.endTime = item.endTime - ((item.endTime - item.startTime) * 0.35f).toLong()
            a1.fillAfter = false
            val a2 = FloatAnimation()
            a2.startValue = 1f
            a2.endValue = 0f
            a2.startTime = a1.endTime + 1
            a2.endTime = item.endTime
            a2.fillAfter = false
            item.addAnimation(a1)
            item.addAnimation(a2)
            result.add(item)
            laytime += interval
        }
        return result
    }

    /**
     * Works like createPlusStickers, but with the single x.png and a 200 ms interval. A 1000 ms
     * window therefore gets five stickers, each rising for 130 ms and falling from 131 ms to 200
     * ms.
     */
    private fun createFlashStickers(items: List<EditMediaItem>, which: Int, startTime: Long): List<GLImageView> {
        val result = ArrayList<GLImageView>()
        val interval = 200L
        var laytime = ClipTimings.sumTrimDurationBefore(items, which) + startTime
        val end = ClipTimings.sumTrimDurationInclusive(items, which)

        val path = getPicPath(themeId)
        val filepath = path + File.separator + "x.png"
        val options = BitmapLoader.readBounds(filepath)

        var item: GLImageView
        val rate = screenWidth / 1080f
        while (laytime < end) {
            item = GLImageView()
            item.path = filepath
            item.width = options.outWidth * rate
            item.height = options.outHeight * rate

            val widthRange = screenWidth - item.width.toInt()
            val heightRange = screenHeight - item.height.toInt()
            val x = (Random().nextInt(widthRange)) - widthRange / 2
            val y = (Random().nextInt(heightRange)) - heightRange / 2
            item.offsetX = x.toFloat()
            item.offsetY = y.toFloat()

            item.startTime = laytime
            if (item.startTime + interval <= end) {
                item.endTime = laytime + interval
            } else {
                item.endTime = end
            }
            item.gravity = 1f
            val a1 = FloatAnimation()
            a1.startValue = 0f
            a1.endValue = 1f
            a1.startTime = item.startTime
            a1.endTime = item.endTime - ((item.endTime - item.startTime) * 0.35f).toLong()
            a1.fillAfter = false
            val a2 = FloatAnimation()
            a2.startValue = 1f
            a2.endValue = 0f
            a2.startTime = a1.endTime + 1
            a2.endTime = item.endTime
            a2.fillAfter = false
            item.addAnimation(a1)
            item.addAnimation(a2)

            result.add(item)
            laytime += interval
        }
        return result
    }

    /**
     * Works like createFlashStickers with triangle.png, except that both animations set fillAfter
     * to true.
     */
    private fun createTriangleStickers(items: List<EditMediaItem>, which: Int, startTime: Long): List<GLImageView> {
        val result = ArrayList<GLImageView>()
        val interval = 200L
        var laytime = ClipTimings.sumTrimDurationBefore(items, which) + startTime
        val end = ClipTimings.sumTrimDurationInclusive(items, which)

        val path = getPicPath(themeId)
        val filepath = path + File.separator + "triangle.png"
        val options = BitmapLoader.readBounds(filepath)

        var item: GLImageView
        val rate = screenWidth / 1080f
        while (laytime < end) {
            item = GLImageView()
            item.path = filepath
            item.width = options.outWidth * rate
            item.height = options.outHeight * rate

            val widthRange = screenWidth - item.width.toInt()
            val heightRange = screenHeight - item.height.toInt()
            val x = (Random().nextInt(widthRange)) - widthRange / 2
            val y = (Random().nextInt(heightRange)) - heightRange / 2
            item.offsetX = x.toFloat()
            item.offsetY = y.toFloat()
            item.startTime = laytime
            if (item.startTime + interval <= end) {
                item.endTime = laytime + interval
            } else {
                item.endTime = end
            }
            item.gravity = 1f
            val a1 = FloatAnimation()
            a1.startValue = 0f
            a1.endValue = 1f
            a1.startTime = item.startTime
            a1.endTime = item.endTime - ((item.endTime - item.startTime) * 0.35f).toLong()
            a1.fillAfter = true
            val a2 = FloatAnimation()
            a2.startValue = 1f
            a2.endValue = 0f
            a2.startTime = a1.endTime + 1
            a2.endTime = item.endTime
            a2.fillAfter = true
            item.addAnimation(a1)
            item.addAnimation(a2)

            result.add(item)
            laytime += interval
        }
        return result
    }
}
