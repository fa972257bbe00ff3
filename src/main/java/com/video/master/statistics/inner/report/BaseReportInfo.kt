/*
 * Holds the fields of one internal report and joins them into a single "||"-separated line, with
 * subclasses supplying only the source ID. Each public field reads back as an empty string when it
 * is set to null, so those slots never print as "null".
 */
package com.video.master.statistics.inner.report

/**
 * @describe 内部平台数据上报参数基类
 */
abstract class BaseReportInfo {

    //产品id
    abstract fun getSourceId(): String?

    //版本号
    var versionName: String? = ""
        get() = if (field == null) "" else field
    //设备id
    var deviceId: String? = ""
        get() = if (field == null) "" else field

    //接口版本号
    private var protocolVersion: String?="1"

    //产品基本信息（例如包名、apkName；manifes中）
    var appName: String? = ""
        get() = if (field == null) "" else field
    var osVersion: String? = ""
        get() = if (field == null) "" else field
    var channelCode: String? = ""
        get() = if (field == null) "" else field
    var extra: String? = ""
        get() = if (field == null) "" else field
    var model: String?=""
        get() = if (field == null) "" else field

    /**
     * The order is fixed: source ID, version, device ID, protocol version, app name, OS version,
     * channel, extra, an empty slot from the "||||", then model.
     */
    open fun buildReportString(): String {
        return "${getSourceId()}||$versionName||$deviceId||" +
                "$protocolVersion||" +
                "$appName||" +
                "$osVersion||" +
                "$channelCode||" + "$extra||||$model"
    }

}
