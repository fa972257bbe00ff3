package com.video.master.utils.upload

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.video.master.utils.aws.S3ImageInfo

interface UploadCallback {
    fun onSuccess(s3ImageInfo: S3ImageInfo)
    /**
     * Either argument may be null; an interrupted wait for the client passes only a
     * ClientException.
     */
    fun onFailure(clientException: ClientException?, serviceException: ServiceException?)
}
