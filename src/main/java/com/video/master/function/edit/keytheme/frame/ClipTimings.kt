/*
 * Static helpers that turn a list of edit clips into timeline positions: running sums of trimmed,
 * speed-scaled lengths or of raw media lengths up to a clip, plus two small ratio helpers. Each
 * sum returns 0 for an empty list and reads indices from 0 upward, so position must not run past
 * the list.
 */
package com.video.master.function.edit.keytheme.frame

import com.video.master.function.edit.data.EditMediaItem

class ClipTimings {

    companion object ClipTimeCalc {
        /**
         * Start time of clip position. Example: scaled durations 1000, 2000, 3000 with position 2
         * give 3000, and position 0 gives 0.
         */
        @JvmStatic
        fun sumTrimDurationBefore(list: List<EditMediaItem>, position: Int): Long {
            var time: Long = 0
            if (list.isNullOrEmpty()) {
                return 0L
            }
            for (i in 0 until position) {
                val trim = list[i].trimInfo
                time += trim.scaledDuration
            }
            return time
        }

        @JvmStatic
        fun getTrimDuration(list: List<EditMediaItem>, index: Int): Long {
            if (list.isNullOrEmpty()) {
                return 0L
            }
            if (index >= list.size) {
                return 0L
            }
            val trim = list[index].trimInfo
            return trim.scaledDuration
        }

        /**
         * End time of clip position. Example: 1000, 2000, 3000 with position 1 give 2999, and
         * position 2, the last, gives 6000.
         */
        @JvmStatic
        fun sumTrimDurationInclusive(list: List<EditMediaItem>, position: Int): Long {
            var sum: Long = 0
            if (list.isNullOrEmpty()) {
                return 0L
            }
            if (position >= 0) {
                for (i in 0..position) {
                    val trim = list[i].trimInfo
                    sum += trim.scaledDuration
                }
            }
            // every clip but the last ends one unit early
            var flag = 1
            if (position == list.size - 1) {
                flag = 0
            }
            return sum - flag
        }

        /**
         * Sums untrimmed source lengths, with position included.
         */
        @JvmStatic
        fun sumVideoDuration(list: List<EditMediaItem>, position: Int): Long {
            var sum: Long = 0
            if (list.isNullOrEmpty()) {
                return 0L
            }
            for (i in 0 until position + 1) {
                val media = list[i].mediaInfo
                sum += media.duration
            }
            return sum
        }

        /**
         * Example: desired 500, times 4, limit 1000, current 2000 gives 2000 > 1000, so the result
         * is 1000 / 2000 * 500 = 250.
         */
        @JvmStatic
        fun clampOffset(desired: Long, current: Long, limit: Long, times: Int): Long {
            if (desired * times > limit) {
                return (limit.toFloat() / current * desired).toLong()
            }
            return desired
        }

        /**
         * Example: adjusted 50 and original 100 give 50 / 200 = 0.25 at speed 0.5, and 0.5 at
         * speed 2.
         */
        @JvmStatic
        fun computeScale(speed: Float, adjusted: Float, original: Float): Float {
            return adjusted / if (speed >= 1.0f) original else (original / speed).toFloat()
        }
    }

}
