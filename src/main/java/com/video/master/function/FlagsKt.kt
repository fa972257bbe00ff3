/*
 * Three debug flags all derive from isDebugOnly, which returns false, so isEnabled and isAllowed
 * return true.
 */
@file:JvmName("FlagsKt")

package com.video.master.function

// Debug 开关：当前固定关闭
fun isEnabled() = isAllowed()
fun isBlocked() = isDebugOnly()
fun isAllowed() = !isDebugOnly()
fun isDebugOnly() = false
