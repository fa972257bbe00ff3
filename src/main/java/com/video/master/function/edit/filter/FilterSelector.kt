/*
 * Single shared object whose select method takes an integer index.
 */
package com.video.master.function.edit.filter

object FilterSelector {
    fun select(index: Int) {
    }
}
