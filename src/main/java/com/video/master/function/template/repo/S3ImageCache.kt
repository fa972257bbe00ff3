/*
 * Builds cache keys that last one day for a source photo. Each key joins the photo path, a fixed
 * 101 and today's yyyyMMdd date in the default time zone, so the same photo maps to new keys after
 * local midnight. File names are the MD5 of that key plus the operation's parameters, with .jpg
 * added, and the upload info is stored as JSON under the bare key.
 */
package com.video.master.function.template.repo

import com.video.master.utils.JsonUtils
import com.video.master.utils.Md5Util
import com.video.master.utils.StoreUtils
import com.video.master.utils.aws.S3ImageInfo
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal object S3ImageCache {

    /**
     * e.g. cartoonType 2 appends cartoon2 before hashing, so each type gets its own file name for
     * the day.
     */
    fun buildCartoonFileName(sourcePhotoPath: String, cartoonType: Int): String {
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
        val key = "${sourcePhotoPath}101${sdf.format(Calendar.getInstance().time)}cartoon$cartoonType"
        return Md5Util.md5(key) + ".jpg"
    }

    fun buildStyleFileName(sourcePhotoPath: String, style: Pair<Boolean, String>): String {
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
        val key = "${sourcePhotoPath}101${sdf.format(Calendar.getInstance().time)}style_transfer${style.first}${style.second}"
        return Md5Util.md5(key) + ".jpg"
    }

    /**
     * Returns null when nothing was stored for this photo today.
     */
    fun getCachedS3Info(sourcePhotoPath: String): S3ImageInfo? {
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
        val key = "${sourcePhotoPath}101${sdf.format(Calendar.getInstance().time)}"
        val jsonString = StoreUtils.getString(key)
        return jsonString?.let { JsonUtils.fromJson(it, S3ImageInfo::class.java) }
    }

    fun cacheS3Info(sourcePhotoPath: String, s3ImageInfo: S3ImageInfo?) {
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
        val key = "${sourcePhotoPath}101${sdf.format(Calendar.getInstance().time)}"
        StoreUtils.putString(key, JsonUtils.toJson(s3ImageInfo))
    }
}
