/*
 * Declares two seekbar modes, FROM_ZERO and FROM_HALF, with no other members.
 */
package com.video.master.function.edit.adjust

enum class SeekbarType {
    FROM_ZERO, FROM_HALF
}
