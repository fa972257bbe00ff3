/*
 * Upload result: stored object key, ETag, pixel size and numeric tag.
 */
package com.video.master.utils.aws

import androidx.annotation.Keep

@Keep
data class S3ImageInfo(
    var key: String? = null,
    var etag: String? = null,
    var image_height: Int = 0,
    var image_width: Int = 0,
    var clound_tag: Int = 0
)
