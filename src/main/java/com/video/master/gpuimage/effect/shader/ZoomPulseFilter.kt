/*
 * GPU filter that pulses a zoom about the image center. The shader divides each coordinate's
 * offset from 0.5 by 1 + offset × iTime, so a larger iTime magnifies the image. onDrawFrame draws
 * through the base class, then sets iTime from a triangle wave over a 240 ms pulse followed by 360
 * ms of rest. onPostInit sets offset to 0.7 after onInit has found its location.
 */
package com.video.master.gpuimage.effect.shader

import android.opengl.GLES20
import java.nio.FloatBuffer

class ZoomPulseFilter : AnimatedFilter(
    0.5f, 0.5f, "precision mediump float;\n" +
            "                    varying vec2 textureCoordinate;\n" +
            "                    uniform sampler2D inputImageTexture;\n" +
            "                    uniform float iTime;\n" +
            "                    uniform float width;\n" +
            "                    uniform float height;\n" +
            "                    uniform float touchX;\n" +
            "                    uniform float touchY;\n" +
            "                    uniform float offset;\n" +
            "\n" +
            "                    void main()\n" +
            "                    {\n" +
            "                        float eX = offset * iTime + 1.0;\n" +
            "                        float eY = offset * iTime + 1.0;\n" +
            "                        vec2 offsetCoordinate = vec2((textureCoordinate.x - 0.5) / eX + 0.5, (textureCoordinate.y - 0.5) / eY + 0.5);\n" +
            "                        gl_FragColor = texture2D(inputImageTexture, offsetCoordinate);\n" +
            "                    }\n" +
            "                "
) {
    private var offsetLocation = 0
    override fun onDrawFrame(
        textureId: Int,
        vertexBuffer: FloatBuffer,
        texCoordBuffer: FloatBuffer,
        time: Long
    ) {
        super.onDrawFrame(textureId, vertexBuffer, texCoordBuffer, time)
        // Clamping lastTime to time keeps tempDelta non-negative if time moves backwards, and once
        // tempDelta exceeds 600 ms the cycle restarts.
        lastTime = Math.min(lastTime, time)
        val tempDelta = time - lastTime
        if (tempDelta > delay + duration) {
            lastTime = time
        }
        val diff = tempDelta.toFloat()
        // rises during the first half of the duration and falls back during the second
        var phase = if (diff > duration / 2.0f) duration - tempDelta else tempDelta
        // After the pulse window the phase is held at 0, so the image is shown unscaled during the
        // rest.
        phase = if (diff > duration) 0L else phase
        // At tempDelta 120 the phase is 120, giving iTime = 120 / 240 / 2 = 0.25 and a zoom of 1 +
        // 0.7 × 0.25 = 1.175. At 180 the phase is 60, giving iTime 0.125.
        setUniform1f(
            timeLocation,
            (phase.toFloat() / duration / 2.0f)
        )
    }

    fun offset(offset: Float) {
        setUniform1f(offsetLocation, offset)
    }

    override fun onInit() {
        super.onInit()
        offsetLocation = GLES20.glGetUniformLocation(program, "offset")
        duration = 240
        delay = 360
    }

    override fun onPostInit() {
        super.onPostInit()
        offset(0.7f)
    }
}
