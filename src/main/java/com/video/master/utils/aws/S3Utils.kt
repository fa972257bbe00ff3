package com.video.master.utils.aws

/**
 * Addresses of uploaded photos. OssUploader puts them public-read in its bucket, so an object is
 * read at the bucket's host followed by its key.
 */
object S3Utils {
    private const val BUCKET_HOST = "face-genius-art-cn-com.oss-cn-shenzhen.aliyuncs.com"

    /** Throws for a missing key, as no object can be named without one. */
    fun getUrl(key: String?): String {
        require(!key.isNullOrEmpty()) { "no key" }
        return getCloudUrl(key)
    }

    /** Empty for a missing key. */
    fun getCloudUrl(key: String?): String = if (key.isNullOrEmpty()) "" else "http://$BUCKET_HOST/$key"
}
