/*
 * Runs the style-transfer variant of an effect chain. Once the uploaded photo's key is turned into
 * a URL, it calls the render service with the style path and flag taken from styleInfo. It reports
 * statistics events, and on success it marks the effect stage and downloads the returned image.
 * Failures are posted as statuses rather than thrown. shouldRequest gates both the upload on first
 * activation and the render call, so a chain left with it false does neither.
 */
package com.video.master.function.template.repo.entity

import app.stats.StatReporter
import com.video.master.function.template.repo.S3ImageCache
import com.video.master.utils.aws.S3Utils
import com.video.master.utils.report.ReportPaths
import com.video.master.utils.report.ReportPathProvider
import com.video.master.utils.logging.DebugLog
import com.video.master.wowhttp.bean.RenderDataBean
import com.video.master.wowhttp.okhttp.HttpClient
import com.video.master.wowhttp.okhttp.callback.Result
import com.video.master.wowhttp.okhttp.callback.ResultCallback

/**
 * 马卡龙风格化特效链
 */
class StyleTransferEffectChain(
    sourcePhotoPath: String,
    private val styleInfo: Pair<Boolean, String>,
    var shouldRequest: Boolean,
    private val analyticsId: String?,
    compressPhotoPath: String
) : EffectRequestChain(sourcePhotoPath, compressPhotoPath) {

    /**
     * Posts CODE_FACE_STYLE_TRANSFER_FAILED on a service error or on a null or empty image URL; on
     * success it hands off to the main thread to set the effect stage and start the download.
     */
    private fun requestRender(imagePath: String) {
        reportStartEvent()
        logMessage("开始请求马卡龙接口...")
        val startTs = System.currentTimeMillis()
        HttpClient.getInstance().renderStyle(
            context = context,
            imagePath = imagePath,
            isVip = true,
            stylePath = styleInfo.second,
            isGoToStagingFraude = styleInfo.first,
            callback = object : ResultCallback<RenderDataBean>() {
                override fun onError(errorMsg: Result.ErrorMsg) {
                    logMessage("请求马卡龙接口失败, $errorMsg")
                    reportFailedEvent()
                    postValue(Status.CODE_FACE_STYLE_TRANSFER_FAILED)
                }

                override fun onSuccess(response: RenderDataBean?) {
                    if (response?.image.isNullOrEmpty()) {
                        logMessage("请求马卡龙接口失败, 返回url为空:$response")
                        reportFailedEvent()
                        postValue(Status.CODE_FACE_STYLE_TRANSFER_FAILED)
                    } else {
                        reportSucceededEvent()
                        // The success path sets value on the main thread, while the failure paths
                        // use postValue instead.
                        runOnMainThread {
                            logMessage("马卡龙接口请求成功, 耗时:${System.currentTimeMillis() - startTs}")
                            value = Status.CODE_STAGE_EFFECT_FINISH
                            downloadResult(response?.image!!)
                        }
                    }
                }
            })
    }

    /**
     * The success and failure result events differ only in their third argument.
     */
    private fun reportFailedEvent() {
        StatReporter.uploadEvent("t000_funny_service_result", "1", "2", analyticsId, "")
    }

    private fun reportSucceededEvent() {
        StatReporter.uploadEvent("t000_funny_service_result", "1", "1", analyticsId, "")
    }

    private fun reportStartEvent() {
        StatReporter.uploadEvent("t000_funny_service_begin", "1", "", analyticsId, "")
    }

    override fun onFirstActivated() {
        if (shouldRequest) {
            uploadUserPhoto()
        }
    }

    /**
     * The result file is named from the source photo path and the style info and stored under the
     * external cache dir, so each pair of photo and style gets its own file.
     */
    override val resultFilePath: String get() {
        val fileName = S3ImageCache.buildStyleFileName(sourcePhotoPath, styleInfo)
        return "${context.externalCacheDir}/$fileName"
    }

    override val uploadClient: ReportPathProvider get() {
        return ReportPaths.getReportPath()
    }

    override fun onPhotoReady() {
        // A clound_tag of 0 selects S3Utils.getUrl, and any exception it throws becomes an empty
        // URL; any other tag uses getCloudUrl.
        val url = if (uploadedImageInfo?.clound_tag == 0) {
            try {
                S3Utils.getUrl(uploadedImageInfo?.key)
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        } else {
            S3Utils.getCloudUrl(uploadedImageInfo?.key)
        }
        // An empty URL ends the chain with CODE_FAILED_OTHER_REASON before any render request is
        // made.
        if (url.isEmpty()) {
            postValue(Status.CODE_FAILED_OTHER_REASON)
            return
        }
        if (shouldRequest) {
            requestRender(url)
        }
    }

    /**
     * Each log line is prefixed with the style path so that chains running at the same time can be
     * told apart.
     */
    override fun logMessage(msg: String) = DebugLog.verbose("EffectRequestChain", "[${styleInfo.second}] - $msg")
}
