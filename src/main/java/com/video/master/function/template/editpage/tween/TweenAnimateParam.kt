/*
 * Carries the inputs for tweening one clip: its frame range, per-frame transforms, surface size,
 * move offset and thresholds.
 */
package com.video.master.function.template.editpage.tween

import com.video.master.function.template.entity.LayerTransform

data class TweenAnimateParam(
        private val frameFps: Int,
        val startFrame: Int,
        val endFrame: Int,
        val frameData: List<LayerTransform>?,
        val surfaceWidth: Int,
        val surfaceHeight: Int,
        val moveOffsetX: Int,
        val moveOffsetY: Int,
        val scaleThreshold: Float,
        val positionThreshold: Float
) {
    /**
     * Integer milliseconds per frame, e.g. 25 fps gives 40; an fps of 0 throws
     * ArithmeticException.
     */
    val frameDuration: Int
        get() = 1000 / frameFps
}
