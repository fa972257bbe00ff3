/*
 * Lists the statuses a chain or a batch reports: success stages first, then failure codes, with
 * helpers that group the failures; isFailed depends on this order.
 */
package com.video.master.function.template.repo.entity

enum class Status {

    CODE_STAGE_UPLOAD_FINISH, // 图片上传S3成功
    CODE_STAGE_DETECT_FINISH, // 本地检脸成功
    CODE_STAGE_EFFECT_FINISH, // 接口返回image url
    CODE_STAGE_DOWNLOAD_FINISH, // 下载效果图到本地成功
    CODE_STAGE_ALL_FINISH, // 全流程结束

    CODE_IMAGE_UPLOAD_FAILED,
    CODE_FACE_DETECT_FAILED_LOCAL,
    CODE_FACE_DETECT_FAILED_SERVER,
    CODE_FACE_CARTOON_FAILED,
    CODE_FACE_STYLE_TRANSFER_FAILED,
    CODE_IMAGE_DOWNLOAD_FAILED,
    CODE_FAILED_OTHER_REASON,
    CODE_REQUEST_TIME_OUT,
    ;

    /**
     * 是否网络方面的原因失败
     */
    fun isNetworkError() = this in arrayOf(
        CODE_IMAGE_UPLOAD_FAILED,
        CODE_FACE_CARTOON_FAILED,
        CODE_FACE_STYLE_TRANSFER_FAILED,
        CODE_REQUEST_TIME_OUT,
        CODE_IMAGE_DOWNLOAD_FAILED
    )

    /**
     * 是否检脸相关方面的原因失败
     */
    fun isFaceDetectError() = this in arrayOf(
        CODE_FACE_DETECT_FAILED_LOCAL,
        CODE_FACE_DETECT_FAILED_SERVER
    )

    /**
     * Every entry from CODE_IMAGE_UPLOAD_FAILED onward counts as failed, so new failure codes must
     * be added after it and new success stages before it.
     */
    fun isFailed() = this.ordinal >= CODE_IMAGE_UPLOAD_FAILED.ordinal

}
