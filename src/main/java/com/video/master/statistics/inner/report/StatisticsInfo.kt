/*
 * Holds loading and visibility flags plus an optional path for one item; toInfoString builds a
 * "||"-prefixed line of the device ID and the home package name.
 */
package com.video.master.statistics.inner.report

import com.base.http.util.DeviceIdProvider
import com.video.master.utils.AppInfo
import com.video.master.utils.application

class StatisticsInfo {
    var status:Long = 0
    var isLoaded:Boolean = false
    var path:String? = null
    var isVisible:Boolean = false
    var isFinished: Boolean = false

    fun toInfoString():String{
        return "||${DeviceIdProvider.getDeviceId(application)}||${AppInfo.getHomePackageName(application)}"
    }
}
