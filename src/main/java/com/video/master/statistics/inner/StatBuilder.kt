/*
 * Collects report fields through chained setters, starting from create with an op code; send packs
 * them into an AppReportInfo and hands it to upload101Stat.
 */
package com.video.master.statistics.inner

import com.video.master.statistics.inner.report.AppReportInfo

class StatBuilder {

    private var opCode: String? = null

    private var type: String? = null
    private var value: String? = null
    private var page: String? = null
    private var source: String? = null

    private var label: String? = null

    private var extra: String? = null

    /**
     * Each setter returns this builder, so calls chain before send.
     */
    fun withLabel(label: String?) = apply { this.label = label }

    fun withType(type: String?) = apply { this.type = type }
    fun withPage(page: String?) = apply { this.page = page }

    fun send() {
        // The builder's fields go into differently named AppReportInfo properties: the op code
        // into deviceId, type into appName, page into osVersion and label into extra.
        val bean = AppReportInfo().apply {
            deviceId = opCode
            appName = type
            osVersion = page
            channelCode = value
            extra = this@StatBuilder.label
            versionName = source
            model = this@StatBuilder.extra
        }
        StatSdkManager.upload101Stat(bean)
    }

    companion object Factory {

        fun create(opCode: String): StatBuilder {
            val builder = StatBuilder()
            builder.opCode = opCode
            return builder
        }
    }
}
