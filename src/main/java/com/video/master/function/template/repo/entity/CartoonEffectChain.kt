/*
 * Runs the cartoon-template effect for one photo on top of EffectRequestChain. It starts only when
 * needsUpload is set. The inherited upload step stores an image record or reuses a cached one.
 * Face attributes from faceInputData are turned into gender, race and child arguments, and the
 * cartoon API is called with the uploaded image's key, etag, size and tag. The returned image URL
 * is handed to downloadResult. Progress and failures are published as Status values, and stat
 * events mark begin, success and failure under templateTag.
 */
package com.video.master.function.template.repo.entity

import app.stats.StatReporter
import com.velvotec.bean.FaceFeatures
import com.video.master.function.template.entity.InputFaceData
import com.video.master.function.template.repo.S3ImageCache
import com.video.master.utils.logging.DebugLog
import com.video.master.utils.report.ReportPathProvider
import com.video.master.utils.report.ReportPaths
import com.video.master.wowhttp.bean.CartoonDataBean
import com.video.master.wowhttp.okhttp.HttpClient
import com.video.master.wowhttp.okhttp.callback.Result
import com.video.master.wowhttp.okhttp.callback.ResultCallback

class CartoonEffectChain(
    sourcePhotoPath: String,
    val templateId: Int,
    private var needsUpload: Boolean,
    private val templateTag: String?,
    compressPhotoPath: String,
    private val faceInputData: InputFaceData
) : EffectRequestChain(sourcePhotoPath, compressPhotoPath) {


    override val uploadClient: ReportPathProvider
        get() = ReportPaths.getCartoonReportPath()

    override val resultFilePath: String
        get() {
            // The name comes from the source path and templateId, so each template gets its own
            // cached result file. The base class reads this getter once, lazily, and keeps the
            // result.
            val fileName = S3ImageCache.buildCartoonFileName(sourcePhotoPath, templateId)
            return "${context.externalCacheDir}/$fileName"
        }

    /**
     * The flag is checked both in onFirstActivated and in onPhotoReady. A change made after
     * activation affects only the checks that have not yet run.
     */
    fun setNeedsUpload(needsUpload: Boolean) {
        this.needsUpload = needsUpload
    }

    /**
     * When needsUpload is false, activation starts nothing and no Status is published.
     */
    override fun onFirstActivated() {
        if (needsUpload) {
            uploadUserPhoto()
        }
    }

    /**
     * The base class calls this after an upload succeeds or a cached upload record is reused.
     */
    override fun onPhotoReady() {
        if (needsUpload) {
            detectUserFaceProperty()
        }
    }

    override fun logMessage(msg: String) {
        DebugLog.v("EffectRequestChain", "[$templateId] - $msg")
    }

    private fun reportServiceResult() {
        StatReporter.report("t000_funny_service_result", "2", "1", templateTag, "")
    }
    private fun reportServiceBegin() {
        StatReporter.report("t000_funny_service_begin", "2", "", templateTag, "")
    }

    private fun reportServiceFailed() {
        StatReporter.report("t000_funny_service_result", "2", "2", templateTag, "")
    }

    private fun detectUserFaceProperty() {
        logMessage("开始检测人脸属性...")
        // setValue is used inside this block, so the block must run on the main thread.
        runOnMainThread {
            // 检测人种
            val gender = if (faceInputData.gender == FaceFeatures.Gender.Male) "M" else "F"
            // This exhaustive when has no else branch, so adding a Race constant stops it
            // compiling until a code is given here. For example, Asian maps to 2.
            val raceSign = when (faceInputData.race) {
                FaceFeatures.Race.Whites -> 1
                FaceFeatures.Race.Black -> 5
                FaceFeatures.Race.Asian -> 2
                FaceFeatures.Race.Indian -> 7
                FaceFeatures.Race.Other -> 6
            }
            // Age 17 gives 1, and age 18 gives 0.
            val isChild = if (faceInputData.age < 18) 1 else 0
            // The detect stage is published before the API call starts, so observers see it even
            // if the request fails.
            setValue(Status.CODE_STAGE_DETECT_FINISH)
            logMessage("人脸属性检测完成:性别=$gender, 种族=$raceSign, 儿童=$isChild")
            requestCartoonApi(templateId, gender, raceSign, isChild)
        }
    }

    private fun requestCartoonApi(
        templateId: Int,
        gender: String,
        raceSign: Int,
        isChild: Int
    ) {
        reportServiceBegin()
        logMessage("开始请求人脸卡通模板接口...")
        // These values come from uploadedImageInfo, which the base class fills from an upload or
        // the cache. Missing width, height or tag fall back to 0.
        HttpClient.getInstance().requestCartoon(
            context,
            uploadedImageInfo?.key.toString(),
            uploadedImageInfo?.etag.toString(),
            uploadedImageInfo?.image_width ?: 0,
            uploadedImageInfo?.image_height ?: 0,
            uploadedImageInfo?.clound_tag ?: 0,
            templateId,
            gender,
            raceSign,
            isChild,
            false,
            object : ResultCallback<CartoonDataBean>() {

                // Callback threads are not assumed to be the main thread, so results are published
                // with postValue.
                override fun onError(errorMsg: Result.ErrorMsg) {
                    reportServiceFailed()
                    logMessage("请求人脸卡通模板接口失败, ${errorMsg}")
                    postValue(Status.CODE_FACE_CARTOON_FAILED)
                }

                override fun onSuccess(cartoonDataBean: CartoonDataBean?) {
                    val code = cartoonDataBean?.status_result?.status_code
                    // The call succeeds only when the bean is non-null and status_code is exactly
                    // "SUCCESS". Any other code, including null, takes the failure branch.
                    if (cartoonDataBean != null && code == "SUCCESS") {
                        // 成功, 显示结果图
                        val url = cartoonDataBean.cartoon_report?.cartoon_image_url
                        // A success status with no image URL is still reported as a cartoon
                        // failure.
                        if (url.isNullOrEmpty()) {
                            logMessage("请求人脸卡通模板接口失败, 返回url为空")
                            reportServiceFailed()
                            postValue(Status.CODE_FACE_CARTOON_FAILED)
                        } else {
                            runOnMainThread {
                                logMessage(
                                    "人脸卡通模板接口请求成功, url:${
                                        cartoonDataBean.cartoon_report?.cartoon_image_url
                                    }"
                                )
                                reportServiceResult()
                                // The URL was checked as non-empty above. downloadResult moves the
                                // work off the main thread itself.
                                downloadResult(cartoonDataBean.cartoon_report?.cartoon_image_url!!)
                            }
                        }
                    } else {
                        logMessage("请求人脸卡通模板接口失败, code:$code")
                        reportServiceFailed()
                        // The two face codes become a face-detect failure so observers can tell a
                        // face problem apart from other service errors.
                        if (code == "FACE_NOT_FOUND" || code == "MORE_THAN_ONE_FACE") {
                            // 人脸识别失败
                            postValue(Status.CODE_FACE_DETECT_FAILED_SERVER)
                        } else {
                            postValue(Status.CODE_FACE_CARTOON_FAILED)
                        }
                    }
                }
            })
    }
}
