/*
 * Decodes image files into ARGB_8888 bitmaps, or reads only their size, through BitmapFactory.
 * Each method builds its own Options. The decoders catch any Throwable, including out-of-memory
 * errors, and return BitmapUtils.getEmptyBitmap() instead. A file that BitmapFactory cannot decode
 * returns null rather than the empty bitmap. The variants differ in density scaling and in whether
 * pixels are written into a bitmap taken from BitmapPool.
 */
package com.video.master.function.edit.keytheme.frame

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.video.master.gpuimage.BitmapPool
import com.video.master.utils.BitmapUtils

class BitmapLoader {
    companion object {
        @JvmStatic
        fun decodeBitmap(path: String): Bitmap? {
            val options = BitmapFactory.Options().apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
                inJustDecodeBounds = false
                inScaled = true
                // Density 1080 with target 720 scales the decoded size by two thirds, so a 1620 by
                // 1080 image comes out about 1080 by 720.
                inDensity = 1080
                inTargetDensity = 720
                inMutable = false
            }
            var bmp: Bitmap?
            try {
                bmp = BitmapFactory.decodeFile(path, options)
            } catch (e: Throwable) {
                e.printStackTrace()
                bmp = BitmapUtils.getEmptyBitmap()
            }
            return bmp
        }

        @JvmStatic
        fun decodeBitmapRgb(path: String): Bitmap? {
            val options = BitmapFactory.Options().apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
                inJustDecodeBounds = false
                // No densities are set, so the image decodes at its stored size.
                inScaled = true
                inMutable = false
            }
            var bmp: Bitmap?
            try {
                bmp = BitmapFactory.decodeFile(path, options)
            } catch (e: Throwable) {
                e.printStackTrace()
                bmp = BitmapUtils.getEmptyBitmap()
            }
            return bmp

        }

        @JvmStatic
        fun decodeBitmapInBitmap(path: String, width: Int, height: Int): Bitmap? {
            var bmp: Bitmap?
            val options = BitmapFactory.Options().apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
                inJustDecodeBounds = false
                inScaled = true
                inMutable = true
                // The pooled bitmap of the given size receives the pixels, which is why inMutable
                // is true. If it cannot be reused, decodeFile throws and the catch returns the
                // empty bitmap.
                inBitmap = BitmapPool.obtain(width, height)
            }
            try {
                bmp = BitmapFactory.decodeFile(path, options)
            } catch (e: Throwable) {
                e.printStackTrace()
                bmp = BitmapUtils.getEmptyBitmap()
            }
            return bmp
        }

        @JvmStatic
        fun decodeBounds(path: String): BitmapFactory.Options {
            val options = BitmapFactory.Options().apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
                inJustDecodeBounds = true
                inScaled = true
                inDensity = 1080
                inTargetDensity = 720
                inMutable = false
            }
            // In bounds mode decodeFile returns null and only fills outWidth, outHeight and
            // outMimeType, so the options object is the result.
            BitmapFactory.decodeFile(path, options)
            return options
        }

        @JvmStatic
        fun readBounds(path: String): BitmapFactory.Options {
            val options = BitmapFactory.Options().apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
                inJustDecodeBounds = true
                inScaled = true
                inMutable = false
            }
            BitmapFactory.decodeFile(path, options)
            return options
        }
    }
}
