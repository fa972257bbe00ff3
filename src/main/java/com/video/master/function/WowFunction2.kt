/*
 * Describes a function by id and name, with an optional parent under which WowFunctionManager
 * records it one level deep.
 */
package com.video.master.function

/**
 * 记录功能调用数据的接口
 */
interface WowFunction2 {

    val funcId: String
    val funcName: String

    val parentFunc : WowFunction2?
}
