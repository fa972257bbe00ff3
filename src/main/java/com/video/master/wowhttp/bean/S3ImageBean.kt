/*
 * Describes an image already uploaded to S3, so a request body can reference it by key, digest,
 * pixel size and cloud tag.
 */
package com.video.master.wowhttp.bean

import androidx.annotation.Keep

class S3ImageBean {
    @Keep
    class S3ImageInfoBean {

        //Key 是用户上传到 S3 中的图片路径
        var key: String = ""

        //Etag 是上传 S3 成功后返回的摘要信息
        var etag: String = ""

        //上传图片的宽度，单位为像素
        var image_width: Int = 0

        //上传图片的高度，单位为像素
        var image_height: Int = 0

        //图片归属的云区域
        var clound_tag: Int = 0
    }

    companion object {
        /**
         * Fills every field from the arguments as given, so the zero and empty defaults never
         * survive this path.
         */
        fun createImageInfo(key: String, etag: String, imageWidth: Int, imageHeight: Int, cloundTag: Int): S3ImageInfoBean {
            return S3ImageInfoBean().apply {
                this.key = key
                this.etag = etag
                this.image_width = imageWidth
                this.image_height = imageHeight
                this.clound_tag = cloundTag
            }
        }
    }
}
