/*
 * Base live data that carries a photo through upload, subclass processing and result download,
 * publishing a Status code for each stage. uploadUserPhoto reuses an S3ImageCache record for
 * sourcePhotoPath if one exists. Otherwise it uploads compressPhotoPath via OssUploader to the
 * subclass's uploadClient path and caches the record. Either way it sets CODE_STAGE_UPLOAD_FINISH
 * on the main thread and calls onPhotoReady, where the subclass makes its request and later calls
 * downloadResult. Main-thread steps use setValue, and background steps use postValue.
 */
package com.video.master.function.template.repo.entity

import android.content.Context
import android.os.AsyncTask
import android.os.Looper
import androidx.annotation.UiThread
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.bumptech.glide.Glide
import com.video.master.application.WorkerThreads
import com.video.master.application.WowApplication
import com.video.master.function.template.editpage.arch.ActiveLiveData
import com.video.master.function.template.repo.S3ImageCache
import com.video.master.utils.aws.S3ImageInfo
import com.video.master.utils.file.FileUtils
import com.video.master.utils.logging.DebugLog
import com.video.master.utils.report.ReportPathProvider
import com.video.master.utils.upload.OssUploader
import com.video.master.utils.upload.UploadCallback
import java.io.File

abstract class EffectRequestChain(
    val sourcePhotoPath: String,
    private val compressPhotoPath: String
) : ActiveLiveData<Status>() {

    abstract val resultFilePath: String
    /**
     * Reading the abstract path lazily keeps it out of construction. The value is fixed on first
     * use, so every download writes the same file.
     */
    private val resultPathLazy = lazy { resultFilePath }

    abstract val uploadClient: ReportPathProvider

    private val contextLazy: Lazy<Context> = lazy { WowApplication.getApp() }
    val context: Context
        get() = contextLazy.value

    val resultPath: String
        get() = resultPathLazy.value
    /**
     * This is null until an upload succeeds or a cached record is found. Subclasses read it to
     * build their requests.
     */
    var uploadedImageInfo: S3ImageInfo? = null
    /**
     * This is true only when the cached record was reused instead of uploading.
     */
    var isCacheHit: Boolean = false
        private set

    /**
     * This may be called from any thread, because the check is moved onto the main thread.
     */
    fun uploadUserPhoto() {
        runOnMainThread { checkCacheThenUpload() }
    }

    /**
     * The main thread is required because both branches lead to setValue.
     */
    @UiThread
    private fun checkCacheThenUpload() {
        val cachedS3Image = S3ImageCache.getCachedS3Info(sourcePhotoPath)
        if (cachedS3Image != null) {
            isCacheHit = true
            this.uploadedImageInfo = cachedS3Image
            logMessage("上传图片Key存在缓存, 不再上传")
            setValue(Status.CODE_STAGE_UPLOAD_FINISH)
            onPhotoReady()
        } else {
            uploadPhotoToOss()
        }
    }

    abstract fun onPhotoReady()
    
    /**
     * On failure onPhotoReady is never called, so the chain stops at CODE_IMAGE_UPLOAD_FAILED.
     */
    private fun uploadPhotoToOss() {
        logMessage("开始上传图片至阿里云...")
        OssUploader.upload(
            File(compressPhotoPath),
            uploadClient,
            object : UploadCallback {
                override fun onFailure(clientEx: ClientException?, serverEx: ServiceException?) {
                    logMessage("上传阿里云失败, clientEx:$clientEx, serverEx:$serverEx")
                    postValue(Status.CODE_IMAGE_UPLOAD_FAILED)
                }

                override fun onSuccess(uploadedImage: S3ImageInfo) {
                    uploadedImageInfo = uploadedImage
                    logMessage("图片上传至阿里云成功, key=${uploadedImageInfo?.key}")
                    // The record is cached before the stage is published, so a later chain for the
                    // same source photo skips the upload.
                    S3ImageCache.cacheS3Info(sourcePhotoPath, uploadedImageInfo)
                    runOnMainThread {
                        setValue(Status.CODE_STAGE_UPLOAD_FINISH)
                        onPhotoReady()
                    }
                }
            })
    }

    fun downloadResult(url: String) {
        // Glide's submit().get() blocks until the file is ready, so it runs on a pool thread. Any
        // exception, from the download or the copy, becomes CODE_IMAGE_DOWNLOAD_FAILED.
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            try {
                logMessage("开始下载效果图:$url")
                val file = Glide.with(context).download(url).submit().get()
                // The file Glide returns is copied to resultPath, which gives the result a stable
                // location.
                FileUtils.copyFile(file.path, resultPath)
                logMessage("效果图片下载成功, 保存路径:$resultPath")
                this.postValue(Status.CODE_STAGE_DOWNLOAD_FINISH)
            } catch (e: Exception) {
                logMessage("效果图片下载失败:$e")
                postValue(Status.CODE_IMAGE_DOWNLOAD_FAILED)
            }
        }
    }

    open fun logMessage(msg:String) {
        DebugLog.v("EffectRequestChain",msg)
    }
    
    /**
     * The block runs inline when the caller is already on the main looper. Otherwise it is handed
     * to WorkerThreads.runOnMain.
     */
    fun runOnMainThread(block: () -> Unit) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            block()
        } else {
            WorkerThreads.runOnMain(block)
        }
    }
}
