/*
 * Wraps a face SDK as a process-wide singleton. initAsync loads the face box and feature models on
 * a new thread, and every detection entry point first calls awaitInit, which blocks on a one-shot
 * latch until that load has finished. Detection turns a bitmap's pixels into a packed RGB byte
 * array, then either asks FaceApp for face features or feeds the frame to the SDK's box
 * interpreter to read a face count. Model state is read from the SDK's private fields by
 * reflection, and models are loaded again when those reads find them missing.
 */
package com.video.master.function.magicvideo.tensorflow

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.SystemClock

import androidx.annotation.WorkerThread

import faceapp.api.FaceApp

import com.velvotec.bean.FaceFeatures
import com.velvotec.face.NativeFaceApi
import com.velvotec.face.OptimizationRecognize
import com.velvotec.tilite.CutInterpreter
import com.video.master.utils.BitmapUtils
import com.video.master.utils.application
import com.video.master.utils.logInfo

import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

object FaceSdkWrapper {

    /**
     * initialized lets awaitInit skip the latch once init is done, and the latch releases any
     * threads already waiting when ModelInitTask finishes.
     */
    private val initialized = AtomicBoolean()
    private val initLatch = CountDownLatch(1)

    // Reads the SDK's private model fields to see whether both models are loaded
    private fun hasLoadedModels(): Boolean {
        // Any missing field, access failure or other exception prints its stack trace and is
        // reported as not loaded.
        try {
            val faceAppClazz = FaceApp::class.java
            val recognizerField = faceAppClazz.getDeclaredField("a")
            val featureModelField = OptimizationRecognize::class.java.getDeclaredField("b")
            val faceBoxModelField = OptimizationRecognize::class.java.getDeclaredField("a")
            featureModelField.isAccessible = true
            faceBoxModelField.isAccessible = true
            recognizerField.isAccessible = true
            val recognizer = recognizerField.get(faceAppClazz)
            val featureModel = featureModelField.get(recognizer)
            val faceBoxModel = faceBoxModelField.get(recognizer)
            logInfo("FaceSdkWrapper", "check load, feature:$featureModel, faceBox:$faceBoxModel")
            return (featureModel != null && faceBoxModel != null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    // Reads the native handle and the face box classifier from the SDK's private fields
    private fun getClassifierState(): Pair<Long, CutInterpreter?> {
        try {
            val faceAppClazz = FaceApp::class.java
            val recognizerField = faceAppClazz.getDeclaredField("a")
            val faceBoxModelField = OptimizationRecognize::class.java.getDeclaredField("a")
            val nativeHandleField = OptimizationRecognize::class.java.getDeclaredField("c")
            faceBoxModelField.isAccessible = true
            nativeHandleField.isAccessible = true
            recognizerField.isAccessible = true
            val recognizer = recognizerField.get(faceAppClazz)
            // If the box model field holds null, this cast throws and the catch returns (-1,
            // null), so a null second element covers every failure.
            val faceBoxModel = faceBoxModelField.get(recognizer) as CutInterpreter
            val nativeHandle = nativeHandleField.get(recognizer) as Long

            return Pair(nativeHandle, faceBoxModel)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return Pair(-1L, null)
    }

    private fun loadModels() {
        FaceApp.init(application, ModelInitListener())
        FaceApp.initModels(202, OptimizationRecognize.Model.FACE_BOXES, OptimizationRecognize.Model.FACE_FEATRUE)
        // The result of this check is only logged, not returned to callers.
        hasLoadedModels()
    }

    /**
     * Both callbacks only log the code they receive, and no state here depends on them.
     */
    private class ModelInitListener : OptimizationRecognize.ResultListener {

        override fun onSuccess(p0: Int) {
            logInfo("FaceSdkWrapper", "init model success:$p0")
        }

        override fun onError(p0: Int) {
            logInfo("FaceSdkWrapper", "init model failed:$p0")
        }
    }

    fun loadEncryptedModel(fileName: String?, assetManager: AssetManager?): ByteArray {
        // awaitInit returns only after ModelInitTask has run, so initAsync must have been started
        // or this call blocks.
        awaitInit()
        return NativeFaceApi.decryptModel(
            NativeFaceApi.init(application),
            fileName,
            assetManager
        )
    }

    @WorkerThread
    fun countFaces(bitmap: Bitmap): Int {
        awaitInit()
        // When the box model is missing it is loaded once more and the state is read again, and a
        // second miss returns 0 faces.
        var state = getClassifierState()
        if (state.second == null) {
            FaceApp.initModels(202, OptimizationRecognize.Model.FACE_BOXES)
            state = getClassifierState()
        }
        if (state.second == null) {
            logInfo("FaceSdkWrapper", "detect face module error")
            return 0
        }
        val handle = state.first
        val cut = state.second!!
        val buffer = ByteBuffer.allocate(bitmap.byteCount)
        bitmap.copyPixelsToBuffer(buffer)
        val byteArray = buffer.array()
        // Drop the alpha channel: RGBA -> RGB
        val data = ByteArray(byteArray.size / 4 * 3)
        // Four bytes per pixel are read and three are written: a 2x1 bitmap of 8 bytes yields 6
        // bytes, taken from indices 0,1,2 and 4,5,6.
        for (i in 0 until byteArray.size / 4) {
            data[i * 3] = byteArray[i * 4]
            data[i * 3 + 1] = byteArray[i * 4 + 1]
            data[i * 3 + 2] = byteArray[i * 4 + 2]
        }
        NativeFaceApi.writeFrameInputBuffer(
            handle,
            cut.getFrameHandle(),
            data,
            bitmap.width,
            bitmap.height,
            OptimizationRecognize.rotation
        )
        val res = cut.recognizeMap()
        // Output index 2 of the recognition map is read as a byte buffer, and its first byte is
        // taken as the face count, so the count comes from a single signed byte.
        val boxes = (res[2] as ByteBuffer?)!!
        val count = boxes.get(0)
        logInfo("FaceSdkWrapper", "detect face count:$count")
        return count.toInt()
    }

    fun detectFeatures(bitmap: Bitmap): Array<FaceFeatures> {
        awaitInit()
        // The models are loaded again before detecting only when reflection does not find both of
        // them.
        if (!hasLoadedModels()) {
            FaceApp.initModels(
                202,
                OptimizationRecognize.Model.FACE_BOXES,
                OptimizationRecognize.Model.FACE_FEATRUE
            )
        }
        val buffer = ByteBuffer.allocate(bitmap.byteCount)
        bitmap.copyPixelsToBuffer(buffer)
        val byteArray = buffer.array()
        // Drop the alpha channel: RGBA -> RGB
        val data = ByteArray(byteArray.size / 4 * 3)
        for (i in 0 until byteArray.size / 4) {
            data[i * 3] = byteArray[i * 4]
            data[i * 3 + 1] = byteArray[i * 4 + 1]
            data[i * 3 + 2] = byteArray[i * 4 + 2]
        }
        return FaceApp.detectFeatures(data, bitmap.width, bitmap.height)
    }

    fun detectFeaturesAsync(photoPath: String, callBack: (Array<FaceFeatures>) -> Unit) {
        // Runs on the shared AsyncTask pool, so callBack is called on a pool thread, not on the
        // caller's thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(FeatureDetectTask(photoPath, callBack))
    }

    private class FeatureDetectTask(
        private val photoPath: String,
        private val callBack: (Array<FaceFeatures>) -> Unit
    ) : Runnable {

        override fun run() {
            val bitmap = BitmapUtils.loadBitmap(photoPath)
            // A path that fails to decode is reported as no face.
            val features = if (bitmap == null) emptyArray() else detectFeatures(bitmap)
            callBack(features)
        }
    }

    fun initAsync() {
        Thread(ModelInitTask).start()
    }

    private object ModelInitTask : Runnable {
        override fun run() {
            val start = SystemClock.uptimeMillis()
            loadModels()
            logInfo("FaceSdkWrapper", "init cost:${SystemClock.uptimeMillis() - start}ms")
            // These lines run only if loadModels returns without throwing, and an error reported
            // to ModelInitListener is only logged, so waiters resume either way.
            initialized.set(true)
            initLatch.countDown()
        }
    }

    fun awaitInit() {
        // An interrupt ends the wait early, and the method returns with the interrupt swallowed
        // even if the models are not loaded yet.
        if (!initialized.get()) {
            try {
                initLatch.await()
            } catch (ignore: InterruptedException) {
            }
        }
    }
}
