package com.video.master.utils.report

import android.content.Context

/** 路径提供者
 *  @param  context  引用
 *  @returns  构造好的路径
 **/
fun interface ReportPathProvider {
    /**
     * Builds a relative path for a report file from the given context.
     */
    fun getReportPath(context: Context): String
}
