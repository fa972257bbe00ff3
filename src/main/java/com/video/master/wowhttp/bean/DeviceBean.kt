package com.video.master.wowhttp.bean

import android.content.Context
import androidx.annotation.Keep
import com.base.http.util.DeviceIdProvider
import com.video.master.application.WowApplication
import com.video.master.utils.AppInfo
import com.video.master.utils.getCountryOrDefault
import com.video.master.utils.ifEmpty
import com.video.master.utils.toJson
import com.video.master.wowhttp.signature.RequestSigner
import java.util.Locale

class DeviceBean {

    @Keep
    class DeviceInfo {
        var pkgname: String? = ""
        var cversion: Int? = 1
        var country: String? = ""
        var zone_id: String? = ""
        var lang: String? = ""
        var did: String? = ""
        var platform: Int? = 1
    }

    // Does nothing: DeviceBean holds no fields of its own.
    fun applyInfo(info: DeviceInfo?) {

    }

    companion object {
        /**
         * The DeviceBean passed to toJson has no fields of its own, so the string that gets
         * signed comes from that empty object, not from the DeviceInfo.
         */
        fun buildEncodedDevice(context: Context): String {
            return DeviceBean().apply {
                applyInfo(createDeviceInfo(context))
            }.toJson().let {
                RequestSigner.sign(it)
            }
        }

        fun createDeviceInfo(context: Context): DeviceInfo {
            return DeviceInfo().apply {
                pkgname = context.packageName
                // A version code above Int.MAX_VALUE wraps around when converted with toInt.
                cversion = AppInfo.getVersionCode(context).toInt()
                // An empty country falls back to "US", so the field is never sent blank.
                country = getCountryOrDefault().ifEmpty("US")
                zone_id = AppInfo.getTimezoneGmtString()
                val locale: Locale = WowApplication.getCurrentLocale()
                    // Only the language part is sent, for example "en" for en_GB; an empty value
                    // becomes "en".
                    lang = locale.language.ifEmpty("en")

                did = DeviceIdProvider.getDeviceId(context)
                // Always 1 here, whatever default the field holds.
                platform = 1
            }
        }
    }
}
