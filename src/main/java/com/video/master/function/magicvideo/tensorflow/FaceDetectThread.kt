/*
 * Decodes an image file on its own thread, runs face feature detection on it through
 * FaceSdkWrapper, and reports the face count and face rectangles once to a DetectCallback. The
 * callback is called on this worker thread. Callers build an instance with create and then call
 * startDetection.
 */
package com.video.master.function.magicvideo.tensorflow

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect

import com.video.master.application.WowApplication

class FaceDetectThread private constructor(private val filePath: String?,
                                           private var callback: DetectCallback?) :
    Thread() {

    private var bitmap: Bitmap? = null

    fun startDetection() {
        start()
    }

    override fun run() {
        if (filePath != null) {
            val application = WowApplication.getApp()
            val res = application.resources
            val dm = res.displayMetrics

            val opts = BitmapFactory.Options()
            // Setting the target density equal to the source density keeps the decode from scaling
            // the pixels.
            opts.inDensity = dm.densityDpi
            opts.inTargetDensity = opts.inDensity

            try {
                bitmap = BitmapFactory.decodeFile(filePath, opts)
            } catch (ignore: Throwable) {
                callback?.onDetected(filePath, 0, null)
                callback = null
                return
            }

        }
        // A null path, or a decode that returns null, is reported as a count of 0 with null rects.
        val decoded = bitmap
        if (decoded == null) {
            callback?.onDetected(filePath, 0, null)
            callback = null
            return
        }
        val features = FaceSdkWrapper.detectFeatures(decoded)
        val rects = ArrayList<Rect>()
        for (feature in features) {
            rects.add(
                Rect(feature.rect.left, feature.rect.top, feature.rect.right, feature.rect.bottom)
            )
        }

        // Clearing callback after each report keeps it from being held or called again.
        callback?.onDetected(filePath, features.size, rects)
        callback = null
    }

    interface DetectCallback {
        fun onDetected(path: String?, count: Int, rects: java.util.ArrayList<android.graphics.Rect>?)
    }

    companion object {
        @JvmStatic
        fun create(filePath: String, callback: DetectCallback?): FaceDetectThread {
            return FaceDetectThread(filePath, callback)
        }
    }
}
