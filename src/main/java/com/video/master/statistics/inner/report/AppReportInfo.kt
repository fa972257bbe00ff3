/*
 * Fills BaseReportInfo's source ID from AppConstants.getAppId() and reports a fixed type of "101".
 */
package com.video.master.statistics.inner.report

import com.video.master.application.user.AppConstants

class AppReportInfo :BaseReportInfo(){
    override fun getSourceId(): String? {
        return AppConstants.getAppId().toString()
    }

    /**
     * 上报类型ID
     */
    fun getReportType():String?{
        return "101"
    }
}
