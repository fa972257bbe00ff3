/*
 * Holds a width and height; level maps a short side of 480, 720 or 1080 to 1, 2 or 3, and any
 * other to 0.
 */
package com.video.master.function.edit.resolution

class ResolutionSize(val width: Int,
		val height: Int,
		private val shortSide: Int) {


	fun level(): Int {
		return when (shortSide) {
			480 -> 1
			720 -> 2
			1080 -> 3
			else -> 0
		}
	}

}
