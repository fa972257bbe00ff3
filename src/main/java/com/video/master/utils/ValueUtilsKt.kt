/*
 * Null-tolerant helpers for lists, strings and numbers. orDefault treats 0 like null, so 0
 * orDefault 5 gives 5.
 */
package com.video.master.utils

fun List<Any>?.isEmptyOrNull() = isNullOrEmpty()

fun <T> List<T>?.getOrNull(position: Int): T? =
    if (this != null && position >= 0 && position <= this.size - 1) this[position] else null

infix fun String?.ifEmpty(value: String): String = if (this.isNullOrEmpty()) value else this

infix fun Int?.orDefault(value: Int): Int {

    return if (this != null && this != 0) this else value
}

infix fun Long?.orDefault(value: Long): Long {

    return if (this != null && this != 0L) this else value
}
