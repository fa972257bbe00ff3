/*
 * Turns a theme's numbered PNG frames into GLImageView layers for playback. Each builder resolves
 * the theme directory through OneKeyThemeDataManager and, in the list builders, returns an empty
 * list when that name is blank or not an existing directory. For each file it then reads the pixel
 * bounds, may decode the image into the shared BitmapCache, sizes the frame to the target by scale
 * type and gives it time windows. The looping builders repeat the whole sequence from baseTime
 * until maxDuration, while the sequential builders lay the frames out once, back to back, and can
 * lock them to a shared total. The Ranged and Range variants differ only in not zero-padding frame
 * numbers, and buildSingleFrame loads one named file with explicit start and end times.
 */
package com.video.master.function.edit.keytheme.frame

import android.text.TextUtils
import com.video.master.function.edit.BitmapCache
import com.video.master.function.edit.keytheme.onekey.OneKeyThemeDataManager
import com.video.master.gpuimage.animation.GLImageView
import com.video.master.gpuimage.scale.GPUImageScaleType
import java.io.File

class FrameListBuilder {

    companion object {

        /**
         * Returns one frame per file numbered start until start + count whose bounds are non-zero.
         * Files that read as zero width or height are left out, so the list can be shorter than
         * count. Each kept frame gets one time window per pass of the loop, indexed by pass.
         */
        @JvmStatic
        fun buildFrameList(
            themeId: Int,
            width: Int,
            height: Int,
            path: String,
            start: Int,
            count: Int,
            duration: Int,
            scaleType: GPUImageScaleType,
            baseTime: Long,
            maxDuration: Long,
            forceGpu: Boolean = false
        ): MutableList<GLImageView> {
            val frames = mutableListOf<GLImageView>()
            val themeName = OneKeyThemeDataManager.getInstance().getZipDirectoryByKey(themeId)
            if (TextUtils.isEmpty(themeName)) return mutableListOf()
            val dir = File(themeName)
            // length of one pass through all frames; the sequence repeats until maxDuration
            val loopDuration = count * duration
            if (!dir.exists() || !dir.isDirectory) return frames
            for (i in start until start + count) {
                val frame = GLImageView()
                // frame numbers below 10 are zero-padded
                val fp = when {
                    i < 10 -> "$themeName${File.separator}$path" + "0$i.png"
                    else -> "$themeName${File.separator}$path$i.png"
                }
                var opts = BitmapLoader.decodeBounds(fp)
                if (opts.outWidth != 0 && opts.outHeight != 0) {
                    // Decoding into the cache happens only when trimToSize, asked about four bytes
                    // per pixel of this frame, returns false, the path is not cached yet and
                    // forceGpu is off. Otherwise only the path, bounds and size are recorded on
                    // the frame.
                    if (!BitmapCache.getInstance().trimToSize((opts.outWidth * opts.outHeight * 4).toLong()) && null == BitmapCache.getInstance()
                            .get(fp) && !forceGpu
                    ) {
                        // A file whose bounds read but whose pixels fail to decode is not cached.
                        BitmapLoader.decodeBitmap(fp)?.let { BitmapCache.getInstance().put(fp, it) }
                    }
                    var targetWidth = width.toFloat()
                    var targetHeight = height.toFloat()
                    // Both ratios are height over width. Example: a 720x1280 target (1.78) and a
                    // 1080x1080 image (1.0): FIT cuts the height to 720, giving 720x720 inside the
                    // target, while FULL grows the width to 1280, giving 1280x1280, which covers
                    // it. Other scale types keep the target size.
                    val scale = targetHeight / targetWidth
                    val bmpScale = opts.outHeight.toFloat() / opts.outWidth.toFloat()
                    when (scaleType) {
                        GPUImageScaleType.FIT -> if (scale > bmpScale) {
                            targetHeight = bmpScale * targetHeight / scale
                        } else {
                            targetWidth = targetWidth / bmpScale * scale
                        }
                        GPUImageScaleType.FULL -> if (scale > bmpScale) {
                            targetWidth = targetWidth / bmpScale * scale
                        } else {
                            targetHeight = bmpScale * targetHeight / scale
                        }
                        else -> {}
                    }
                    frame.setWidth(targetWidth)
                    frame.setHeight(targetHeight)
                    frame.setPosX(0.0f)
                    frame.setPosY(0.0f)
                    frame.setGravity(1f)
                    frame.setPath(fp)
                    frame.setTextureWidth(opts.outWidth)
                    frame.setTextureHeight(opts.outHeight)
                    frames.add(frame)

                    // Counts the passes that may start before maxDuration. Example: count 4,
                    // duration 100 (loop 400), baseTime 0 and maxDuration 1050 give 3 passes.
                    // Offset 0 gets 0-99, 400-499 and 800-899. Offset 200 ends with 1000-1050,
                    // clamped. Offset 300 would start its third pass at 1100, so that pass is
                    // skipped.
                    val times = ((maxDuration - baseTime) / loopDuration).toInt() + 1
                    val tsArr = LongArray(times)
                    val tsSpanArr = LongArray(times)
                    for (t in 0 until times) {
                        val timestamp = baseTime + loopDuration * t + (i - start) * duration
                        // A window ends one unit before the next frame starts, so adjacent frames
                        // never share a time.
                        val timespan = timestamp + duration - 1
                        // A skipped pass leaves its slot in both arrays at zero, so each array
                        // still holds times entries.
                        if (timestamp >= maxDuration) continue
                        tsArr[t] = timestamp
                        if (timespan <= maxDuration) {
                            tsSpanArr[t] = timespan
                        } else {
                            tsSpanArr[t] = maxDuration
                        }
                    }
                    frame.setTimeStamps(tsArr)
                    frame.setTimeSpans(tsSpanArr)
                }
            }
            return frames
        }

        /**
         * Lays frames out once, starting at baseTime, each taking duration units from where the
         * previous added frame ended. count must be non-zero, and its sign picks the direction.
         * Frames are not filtered on zero bounds here; a frame is dropped only when the cache
         * decode is attempted and returns null.
         */
        @JvmStatic
        fun buildSequentialFrames(
            themeId: Int,
            width: Int,
            height: Int,
            path: String,
            start: Int = 0,
            count: Int,
            duration: Int,
            scaleType: GPUImageScaleType,
            baseTime: Long,
            locked: Boolean,
            forceGpu: Boolean = false
        ): MutableList<GLImageView> {
            val frames = mutableListOf<GLImageView>()
            val themeName = OneKeyThemeDataManager.getInstance().getZipDirectoryByKey(themeId)
            if (TextUtils.isEmpty(themeName)) return frames
            val dir = File(themeName)
            if (!dir.exists() || !dir.isDirectory) return frames
            // +1 or -1: frames may be walked forwards or backwards
            val directionVal = count / kotlin.math.abs(count)
            var totalTime = 0L
            var frameTime = baseTime
            var i = start
            // Multiplying both sides by the direction lets one test serve both ways. Example:
            // start 5 and count -3 give direction -1 and visit 5, 4, 3, stopping when -2 < -2
            // fails.
            while (i * directionVal < (start + count) * directionVal) {
                val frame = GLImageView()
                // frame numbers below 10 are zero-padded
                val filePath = when {
                    i < 10 -> "$themeName${File.separator}$path" + "0$i.png"
                    else -> "$themeName${File.separator}$path$i.png"
                }
                val bounds = BitmapLoader.readBounds(filePath)
                if (!BitmapCache.getInstance()
                        .trimToSize((bounds.outWidth * bounds.outHeight * 4).toLong()) && BitmapCache.getInstance().get(filePath) == null && !forceGpu
                ) {
                    // A failed decode here drops the frame before frameTime advances, so the next
                    // frame takes its slot and no gap is left.
                    val bitmap = BitmapLoader.decodeBitmapRgb(filePath)
                    if (bitmap == null) {
                        // skip frames that cannot be decoded
                        i += directionVal
                        continue
                    }
                    BitmapCache.getInstance().put(filePath, bitmap)
                }
                val startTimes = LongArray(1)
                val endTimes = LongArray(1)
                frame.setStartTime(frameTime)
                frameTime += duration
                frame.setEndTime(frameTime)
                startTimes[0] = frame.getStartTime()
                // Only the frame numbered count - 1 keeps its full end time, which is the final
                // frame when start is 0 and counting goes upward. Example: start 0, count 3,
                // duration 100 and baseTime 0 give spans 0-99, 100-199 and 200-300.
                if (i == count - 1) {
                    endTimes[0] = frame.getEndTime()
                } else {
                    endTimes[0] = frame.getEndTime() - 1
                }
                frame.setTimeStamps(startTimes)
                frame.setTimeSpans(endTimes)
                var targetWidth = width.toFloat()
                var targetHeight = height.toFloat()
                val scale = targetHeight / targetWidth
                val bmpScale = bounds.outHeight.toFloat() / bounds.outWidth.toFloat()
                when (scaleType) {
                    GPUImageScaleType.FIT -> if (scale > bmpScale) {
                        targetHeight = bmpScale * targetHeight / scale
                    } else {
                        targetWidth = targetWidth / bmpScale * scale
                    }
                    GPUImageScaleType.FULL -> if (scale > bmpScale) {
                        targetWidth = targetWidth / bmpScale * scale
                    } else {
                        targetHeight = bmpScale * targetHeight / scale
                    }
                    else -> {}
                }
                frame.setTextureWidth(bounds.outWidth)
                frame.setTextureHeight(bounds.outHeight)
                frame.setWidth(targetWidth)
                frame.setHeight(targetHeight)
                frame.setPosX(0.0f)
                frame.setPosY(0.0f)
                frame.setGravity(1f)
                frame.setPath(filePath)
                frames.add(frame)
                frame.setLocked(locked)
                // Adds the full duration of each added frame, ignoring the one-unit trim on spans,
                // so three frames of 100 give 300.
                totalTime += frame.getEndTime() - frame.getStartTime()
                i += directionVal
            }
            // With locked set, every frame receives that same total through setTimestamp.
            if (locked) {
                frames.forEach { it.setTimestamp(totalTime) }
            }
            return frames
        }

        /**
         * Same looping layout as buildFrameList, but file names use the raw frame number with no
         * zero padding, and forceGpu has no default.
         */
        @JvmStatic
        fun buildFrameListRanged(
            themeId: Int,
            width: Int,
            height: Int,
            path: String,
            start: Int,
            count: Int,
            duration: Int,
            scaleType: GPUImageScaleType,
            baseTime: Long,
            maxDuration: Long,
            forceGpu: Boolean
        ): MutableList<GLImageView> {
            val frames = mutableListOf<GLImageView>()
            val themeName = OneKeyThemeDataManager.getInstance().getZipDirectoryByKey(themeId)
            if (TextUtils.isEmpty(themeName)) return mutableListOf()
            val dir = File(themeName)
            // With count 0 the frame loop never runs, so this zero is never divided by.
            val loopDuration = count * duration
            if (!dir.exists() || !dir.isDirectory) return frames
            for (i in start until start + count) {
                val frame = GLImageView()
                val fp = "$themeName${File.separator}$path$i.png"
                var opts = BitmapLoader.decodeBounds(fp)
                if (opts.outWidth != 0 && opts.outHeight != 0) {
                    if (!BitmapCache.getInstance().trimToSize((opts.outWidth * opts.outHeight * 4).toLong()) && null == BitmapCache.getInstance()
                            .get(fp) && !forceGpu
                    ) {
                        BitmapLoader.decodeBitmap(fp)?.let { BitmapCache.getInstance().put(fp, it) }
                    }
                    var targetWidth = width.toFloat()
                    var targetHeight = height.toFloat()
                    val scale = targetHeight / targetWidth
                    val bmpScale = opts.outHeight.toFloat() / opts.outWidth.toFloat()
                    when (scaleType) {
                        GPUImageScaleType.FIT -> if (scale > bmpScale) {
                            targetHeight = bmpScale * targetHeight / scale
                        } else {
                            targetWidth = targetWidth / bmpScale * scale
                        }
                        GPUImageScaleType.FULL -> if (scale > bmpScale) {
                            targetWidth = targetWidth / bmpScale * scale
                        } else {
                            targetHeight = bmpScale * targetHeight / scale
                        }
                        else -> {}
                    }
                    frame.setTextureWidth(opts.outWidth)
                    frame.setTextureHeight(opts.outHeight)
                    frame.setWidth(targetWidth)
                    frame.setHeight(targetHeight)
                    frame.setPosX(0.0f)
                    frame.setPosY(0.0f)
                    frame.setGravity(1f)
                    frame.setPath(fp)
                    frames.add(frame)
                    val times = ((maxDuration - baseTime) / loopDuration).toInt() + 1
                    val tsArr = LongArray(times)
                    val tsSpanArr = LongArray(times)
                    for (t in 0 until times) {
                        val stamp = baseTime + loopDuration * t + (i - start) * duration
                        val span = stamp + duration - 1
                        if (stamp >= maxDuration) continue
                        tsArr[t] = stamp
                        // A window running past maxDuration is cut to end exactly at it.
                        tsSpanArr[t] = if (span <= maxDuration) span else maxDuration
                    }
                    frame.setTimeStamps(tsArr)
                    frame.setTimeSpans(tsSpanArr)
                }
            }
            return frames
        }

        /**
         * Same sequential layout and locking as buildSequentialFrames, but file names use the raw
         * frame number with no zero padding.
         */
        @JvmStatic
        fun buildSequentialFrameRange(
            themeId: Int,
            width: Int,
            height: Int,
            path: String,
            start: Int,
            count: Int,
            duration: Int,
            scaleType: GPUImageScaleType,
            baseTime: Long,
            locked: Boolean,
            forceGpu: Boolean
        ): MutableList<GLImageView> {
            val frames = mutableListOf<GLImageView>()
            val themeName = OneKeyThemeDataManager.getInstance().getZipDirectoryByKey(themeId)
            if (TextUtils.isEmpty(themeName)) return frames
            val dir = File(themeName)
            if (!dir.exists() || !dir.isDirectory) return frames
            val directionVal = count / kotlin.math.abs(count)
            var totalTime = 0L
            var frameTime = baseTime
            var i = start
            while (i * directionVal < (start + count) * directionVal) {
                val frame = GLImageView()
                // Frame 5 with prefix p resolves to p5.png here, while the padded builders use
                // p05.png.
                val filePath = "$themeName${File.separator}$path$i.png"
                val bounds = BitmapLoader.readBounds(filePath)
                if (!BitmapCache.getInstance()
                        .trimToSize((bounds.outWidth * bounds.outHeight * 4).toLong()) && BitmapCache.getInstance().get(filePath) == null && !forceGpu
                ) {
                    val bitmap = BitmapLoader.decodeBitmapRgb(filePath)
                    if (bitmap == null) {
                        // skip frames that cannot be decoded
                        i += directionVal
                        continue
                    }
                    BitmapCache.getInstance().put(filePath, bitmap)
                }
                val startTimes = LongArray(1)
                val endTimes = LongArray(1)
                frame.setStartTime(frameTime)
                frameTime += duration
                frame.setEndTime(frameTime)
                startTimes[0] = frame.getStartTime()
                // As in buildSequentialFrames, only frame number count - 1 keeps its full end
                // time.
                if (i == count - 1) {
                    endTimes[0] = frame.getEndTime()
                } else {
                    endTimes[0] = frame.getEndTime() - 1
                }
                frame.setTimeStamps(startTimes)
                frame.setTimeSpans(endTimes)
                var targetWidth = width.toFloat()
                var targetHeight = height.toFloat()
                val scale = targetHeight / targetWidth
                val imgScale = bounds.outHeight.toFloat() / bounds.outWidth.toFloat()
                when (scaleType) {
                    GPUImageScaleType.FIT -> if (scale > imgScale) {
                        targetHeight = imgScale * targetHeight / scale
                    } else {
                        targetWidth = targetWidth / imgScale * scale
                    }
                    GPUImageScaleType.FULL -> if (scale > imgScale) {
                        targetWidth = targetWidth / imgScale * scale
                    } else {
                        targetHeight = imgScale * targetHeight / scale
                    }
                    else -> {}
                }
                frame.setTextureWidth(bounds.outWidth)
                frame.setTextureHeight(bounds.outHeight)
                frame.setWidth(targetWidth)
                frame.setHeight(targetHeight)
                frame.setPosX(0.0f)
                frame.setPosY(0.0f)
                frame.setGravity(1f)
                frame.setPath(filePath)
                frames.add(frame)
                frame.setLocked(locked)
                totalTime += frame.getEndTime() - frame.getStartTime()
                i += directionVal
            }
            if (locked) {
                frames.forEach { it.setTimestamp(totalTime) }
            }
            return frames
        }

        /**
         * Builds one frame from the file called name inside the theme directory, with the given
         * start and end times and no timestamp arrays. If the directory is missing, it returns an
         * unconfigured GLImageView. There is no blank-name check and no check on the bounds.
         */
        @JvmStatic
        fun buildSingleFrame(
            themeId: Int,
            width: Int,
            height: Int,
            name: String,
            scaleType: GPUImageScaleType,
            startTime: Long,
            endTime: Long,
            forceGpu: Boolean
        ): GLImageView {
            val themeName = OneKeyThemeDataManager.getInstance().getZipDirectoryByKey(themeId)
            val dir = File(themeName)
            val frame = GLImageView()
            if (!dir.exists() || !dir.isDirectory) return frame
            val fp = "$themeName${File.separator}$name"
            val bounds = BitmapLoader.decodeBounds(fp)
            if (!BitmapCache.getInstance().trimToSize((bounds.outWidth * bounds.outHeight * 4).toLong()) && null == BitmapCache.getInstance()
                    .get(fp) && !forceGpu
            ) {
                BitmapLoader.decodeBitmap(fp)?.let { BitmapCache.getInstance().put(fp, it) }
            }
            var targetWidth = width.toFloat()
            var targetHeight = height.toFloat()
            val scale = targetHeight / targetWidth
            val bmpScale = bounds.outHeight.toFloat() / bounds.outWidth.toFloat()
            when (scaleType) {
                GPUImageScaleType.FIT -> if (scale > bmpScale) {
                    targetHeight = bmpScale * targetHeight / scale
                } else {
                    targetWidth = targetWidth / bmpScale * scale
                }
                GPUImageScaleType.FULL -> if (scale > bmpScale) {
                    targetWidth = targetWidth / bmpScale * scale
                } else {
                    targetHeight = bmpScale * targetHeight / scale
                }
                // NONE ignores the target and uses the image's own pixel size. The list builders
                // fall into their else branch for it and keep the target size.
                GPUImageScaleType.NONE -> {
                    targetWidth = bounds.outWidth.toFloat()
                    targetHeight = bounds.outHeight.toFloat()
                }
            }
            frame.setTextureWidth(bounds.outWidth)
            frame.setTextureHeight(bounds.outHeight)
            frame.setWidth(targetWidth)
            frame.setHeight(targetHeight)
            frame.setPosX(0.0f)
            frame.setPosY(0.0f)
            frame.setGravity(1f)
            frame.setPath(fp)
            // Times are taken as given, not derived from a duration.
            frame.setStartTime(startTime)
            frame.setEndTime(endTime)
            return frame
        }
    }
}
