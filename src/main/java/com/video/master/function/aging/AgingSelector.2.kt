/*
 * Holds one selectable age choice; only isSelected can change.
 */
package com.video.master.function.aging

data class AgingSelector(
    val text: String,
    val thumbId: Int,
    val age: Int,
    var isSelected: Boolean
)
