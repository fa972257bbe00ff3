package com.video.master.function

/**
 * Prints only the id and name; parentFunc is not included.
 */
fun WowFunction.str() = "Function[$funcId, $funcName]"
