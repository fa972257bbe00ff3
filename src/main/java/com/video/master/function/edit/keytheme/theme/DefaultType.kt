/*
 * The three media kinds a theme function can be built for.
 */
package com.video.master.function.edit.keytheme.theme

enum class DefaultType {

    PIC,
    DOUBLE_PIC,
    VIDEO,
}
