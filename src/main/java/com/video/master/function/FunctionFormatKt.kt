/*
 * Builds a short text label for a function from its id and name, used by WowFunctionManager in its
 * log messages.
 */
package com.video.master.function

fun WowFunction2.str() = "Function[$funcId, $funcName]"
