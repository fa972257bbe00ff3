/*
 * Plays a keyframed layer animation on a GLView by blending position, rotation, scale and alpha
 * between the two keyframes around the current time. applyFrame maps elapsed time to a keyframe
 * pair and a fraction, then calls the four apply helpers in a fixed order. The first three
 * post-multiply view.matrix, so a vertex is scaled, then rotated, then translated. Position and
 * scale changes within their thresholds are held still.
 */
package com.video.master.function.template.editpage.output

import android.opengl.Matrix
import com.video.master.function.template.editpage.tween.TweenAnimateParam
import com.video.master.gpuimage.animation.Animation2
import com.video.master.gpuimage.animation.GLView
import kotlin.math.abs

class KeyframeTransformFilter(private val params: TweenAnimateParam) : Animation2() {
    init {
        fillAfter = true
    }

    private fun applyTranslation(
        view: GLView,
        sx: Float,
        sy: Float,
        ex: Float,
        ey: Float,
        percent: Float
    ) {
        var ex = ex
        var ey = ey
        // When both axes move no more than positionThreshold, the end is pinned to the start, so
        // the layer stays put instead of shifting by that small amount.
        if (abs(sx - ex) <= params.positionThreshold && abs(sy - ey) <= params.positionThreshold) {
            ey = sy
            ex = sx
        }
        // Positions arrive centred on 0 because applyFrame subtracts 0.5. For example, positionX
        // 0.75 gives sx 0.25, which on a 1000-px-wide surface is 250 px plus moveOffsetX before
        // toGlX.
        val x = (sx + percent * (ex - sx)) * params.surfaceWidth + params.moveOffsetX
        val y = (sy + percent * (ey - sy)) * params.surfaceHeight + params.moveOffsetY
        Matrix.translateM(
            view.matrix,
            0,
            view.toGlX(x),
            view.toGlY(y),
            0f
        )
    }

    private fun applyRotation(view: GLView, sz: Float, ez: Float, percent: Float) {
        // Rotates about the negative z axis, so the angle's sign is flipped relative to a plain +z
        // rotation.
        Matrix.rotateM(view.matrix, 0, sz + (ez - sz) * percent, 0f, 0f, -1f)
    }

    private fun applyScale(view: GLView, sx: Float, sy: Float, ex: Float, ey: Float, percent: Float) {
        var ex = ex
        var ey = ey
        if (abs(sx - ex) <= params.scaleThreshold && abs(sy - ey) <= params.scaleThreshold) {
            ey = sy
            ex = sx
        }
        Matrix.scaleM(
            view.matrix,
            0,
            sx + percent * (ex - sx),
            sy + percent * (ey - sy),
            1f
        )
    }

    private fun applyAlpha(view: GLView, s: Float, e: Float, percent: Float) {
        view.alpha = s + percent * (e - s)
    }

    override fun applyFrame(interpolatedTime: Float, elapsedTime: Long, view: GLView) {
        super.applyFrame(interpolatedTime, elapsedTime, view)
        if (params.frameData.isNullOrEmpty()) return

        // Example: frameDuration 40 and elapsedTime 130 give frame 3. With startFrame 2 that is
        // leftIndex 1, and percent is (130 - 120) / 40 = 0.25.
        val frame = (elapsedTime / params.frameDuration).toInt()
        if (frame < params.startFrame || frame > params.endFrame) return

        val size = params.frameData!!.size
        val leftIndex = frame - params.startFrame

        if (leftIndex < 0 || leftIndex > size - 1) return

        // On the last keyframe both ends are the same, so the layer holds its final transform.
        val rightIndex = if (leftIndex == size - 1) leftIndex else leftIndex + 1
        val leftFrame = params.frameData[leftIndex]
        val rightFrame = params.frameData[rightIndex]

        var percent = (elapsedTime - frame * params.frameDuration).toFloat() / params.frameDuration
        // Out-of-range fractions jump to the right keyframe rather than being clamped to the
        // nearest end.
        if (percent < 0 || percent > 1) {
            percent = 1f
        }

        applyTranslation(
            view,
            leftFrame.positionX - 0.5f,
            leftFrame.positionY - 0.5f,
            rightFrame.positionX - 0.5f,
            rightFrame.positionY - 0.5f,
            percent
        )

        applyRotation(
            view,
            leftFrame.rotation,
            rightFrame.rotation,
            percent
        )

        applyScale(
            view,
            leftFrame.scaleX,
            leftFrame.scaleY,
            rightFrame.scaleX,
            rightFrame.scaleY,
            percent
        )

        applyAlpha(
            view,
            leftFrame.alpha,
            rightFrame.alpha,
            percent
        )
    }
}
