/*
 * Uploads a file to an OSS bucket under a path from a ReportPathProvider and reports image info
 * through an UploadCallback. The OSS client is built once, on a background thread started when
 * this object is first used. upload blocks its caller on a latch until that build finishes, then
 * queues an asynchronous put. On success the adapter reads the file's pixel size into an
 * S3ImageInfo; failures pass the raw exceptions through.
 */
package com.video.master.utils.upload

import android.content.Context
import android.graphics.BitmapFactory
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider
import com.alibaba.sdk.android.oss.common.utils.OSSUtils
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.video.master.application.WowApplication
import com.video.master.utils.aws.S3ImageInfo
import com.video.master.utils.report.ReportPathProvider
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

object OssUploader {
    private const val SECRET_ID = "YOUR_ACCESS_KEY_ID"
    private const val SECRET_KEY = "YOUR_ACCESS_KEY_SECRET"

    /**
     * Assigned only in initClient and read only after the latch opens, since reading it earlier
     * would throw.
     */
    private lateinit var ossClient: OSSClient
    private val initialized = AtomicBoolean(false)
    /**
     * Counted down once, so every upload waiting for the client wakes together.
     */
    private val initLatch = CountDownLatch(1)

    private object InitTask : Runnable {
        override fun run() {
            val appContext = WowApplication.getAppContext()
            initClient(appContext)
        }
    }

    init {
        Thread(InitTask).start()
    }

    private class OssRequestSigner : OSSCustomSignerCredentialProvider() {
        override fun signContent(content: String?): String {
            return OSSUtils.sign(
                SECRET_ID,
                SECRET_KEY,
                content
            )
        }
    }

    private fun initClient(context: Context) {
        val credentialProvider = OssRequestSigner()
        val conf = ClientConfiguration()
        // Both timeouts are 15 * 1000 = 15000 ms; at most 5 requests run at once, each retried up
        // to 2 times.
        conf.setConnectionTimeout(15 * 1000)
        conf.setSocketTimeout(15 * 1000)
        conf.setMaxConcurrentRequest(5)
        conf.setMaxErrorRetry(2)
        ossClient = OSSClient(
            context,
            "http://oss-cn-shenzhen.aliyuncs.com",
            credentialProvider,
            conf
        )
        // The flag is set before the countdown, so once the latch opens later uploads skip
        // waiting.
        initialized.set(true)
        initLatch.countDown()
    }

    private class UploadCallbackAdapter(
        private val uploadFile: File,
        private val key: String?,
        private val callBack: UploadCallback
    ) : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
        override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
            callBack.onFailure(clientException, serviceException)
        }

        override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult) {
            val bounds = readImageBounds(uploadFile.path)
            val s3ImageInfo = S3ImageInfo()
            s3ImageInfo.key = key
            s3ImageInfo.etag = result.getETag()
            s3ImageInfo.image_width = bounds.first
            s3ImageInfo.image_height = bounds.second
            s3ImageInfo.clound_tag = 5
            callBack.onSuccess(s3ImageInfo)
        }
    }

    fun upload(uploadFile: File, keyProvider: ReportPathProvider, callBack: UploadCallback) {
        // If interrupted while waiting, nothing is uploaded and the caller gets the interruption
        // wrapped in a ClientException.
        if (!initialized.get()) {
            try {
                initLatch.await()
            } catch (e: InterruptedException) {
                e.printStackTrace()
                callBack.onFailure(ClientException(e), null)
                return
            }
        }
        val appContext = WowApplication.getAppContext()
        val key = keyProvider.getReportPath(appContext)
        val put = PutObjectRequest("face-genius-art-cn-com", key, uploadFile.path)
        val metadata = ObjectMetadata()
        // Stores the object with a public-read ACL.
        metadata.setHeader("x-oss-object-acl", "public-read")
        put.setMetadata(metadata)
        ossClient.asyncPutObject(put, UploadCallbackAdapter(uploadFile, key, callBack))
    }

    private fun readImageBounds(path: String): Pair<Int, Int> {
        val options = BitmapFactory.Options()
        // Only the header sizes are read into options; no bitmap is allocated.
        options.inJustDecodeBounds = true
        return try {
            BitmapFactory.decodeFile(path, options)
            Pair(options.outWidth, options.outHeight)
        } catch (e: FileNotFoundException) {
            Pair(0, 0)
        }
    }
}
