@file:JvmName("FlagsKt")

package com.video.master.function

// Debug 开关：当前固定关闭
val isEnabled get() = isAllowed
val isBlocked get() = isDebugOnly
val isAllowed get() = !isDebugOnly
/**
 * Constant false, so isAllowed and isEnabled are always true and isBlocked is always false.
 */
val isDebugOnly get() = false
