/*
 * Assembles the cartoon request: uploaded image info, template parameters and device info are
 * gathered into one object and returned as JSON text.
 */
package com.video.master.wowhttp.bean

import android.content.Context
import androidx.annotation.Keep
import com.video.master.utils.toJson

@Keep
class CartoonBody {

    var image: S3ImageBean.S3ImageInfoBean? = null

    var cartoon_param: CartoonBean.CartoonParamBean? = null

    var device: DeviceBean.DeviceInfo? = null

    var time_limit: Boolean = true


    companion object {
        /**
         * Each call builds fresh nested beans, so device info reflects the given context at call
         * time; time_limit is overwritten by timeLimit, so its true default only matters for
         * bodies built elsewhere.
         */
        fun buildBody(
            context: Context,
            key: String,
            etag: String,
            imageWidth: Int,
            imageHeight: Int,
            cloundTag: Int,
            templateId: Int,
            gender: String,
            ethnicity: Int,
            childFlag: Int,
            timeLimit: Boolean
        ): String {
            return CartoonBody().apply {
                image = S3ImageBean.createImageInfo(key, etag, imageWidth, imageHeight, cloundTag)
                cartoon_param = CartoonBean.createParamBean(templateId, gender, ethnicity, childFlag)
                device = DeviceBean.createDeviceInfo(context)
                time_limit = timeLimit
            }.toJson()
        }
    }
}
