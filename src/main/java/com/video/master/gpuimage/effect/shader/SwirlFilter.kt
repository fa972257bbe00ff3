/*
 * GPU filter that twists the pixels inside a circle around a center point, with the twist growing
 * and then easing off over each cycle. Inside radius, the sampling coordinate is rotated about
 * center by theta = percent² × (1 − |2t − 1|³) × 4π, where percent is 1 at the center and 0 at the
 * edge, and t is the normalized time uniform. onInit looks up the uniform locations, onPostInit
 * pushes radius, angle and center, and onDrawFrame advances t on each frame.
 */
package com.video.master.gpuimage.effect.shader

import android.graphics.PointF
import android.opengl.GLES20
import java.nio.FloatBuffer

class SwirlFilter : AnimatedFilter(
    0f, 0f, "precision highp float;\n" +
            "                    varying highp vec2 textureCoordinate;\n" +
            "                    uniform sampler2D inputImageTexture;\n" +
            "                    uniform vec2 center;\n" +
            "                    uniform float radius;\n" +
            "                    uniform float angle;\n" +
            "                    uniform float iTime;\n" +
            "                    uniform float touchX;\n" +
            "                    uniform float touchY;\n" +
            "\n" +
            "                    void main()\n" +
            "                    {\n" +
            "                        highp vec2 textureCoordinateToUse = textureCoordinate;\n" +
            "                        float dist = distance(center, textureCoordinate);\n" +
            "                        if (dist < radius)\n" +
            "                        {\n" +
            "                            textureCoordinateToUse -= center;\n" +
            "                            float percent = (radius - dist) / radius;\n" +
            "                            float theta = percent * percent * (1.0 - pow(abs(2.0 * iTime - 1.0), 3.0)) * 3.1415926 * 2.0 * 2.0;\n" +
            "                            float s = sin(theta);\n" +
            "                            float c = cos(theta);\n" +
            "                            textureCoordinateToUse = vec2(dot(textureCoordinateToUse, vec2(c, -s)), dot(textureCoordinateToUse, vec2(s, c)));\n" +
            "                            textureCoordinateToUse += center;\n" +
            "                        }\n" +
            "                        gl_FragColor = texture2D(inputImageTexture, textureCoordinateToUse );\n" +
            "                    }\n" +
            "                "
) {
    private var angleLocation = 0
    private var radiusLocation = 0
    private var centerLocation = 0
    // Last center pushed to the shader; it holds the middle of the image from construction onward.
    private var center: PointF? = null
    override fun onPostInit() {
        super.onPostInit()
        radius(0.5f)
        angle(1.0f)
        center(PointF(0.5f, 0.5f))
    }

    fun angle(angle: Float) {
        setUniform1f(angleLocation, angle)
    }

    fun center(center: PointF) {
        this.center = center
        setPointUniform(centerLocation, center)
    }

    fun radius(radius: Float) {
        setUniform1f(radiusLocation, radius)
    }

    // Each cycle is 1500 ms of effect plus a 200 ms pause, and the center starts at the image
    // middle before any GL setup.
    init {
        duration = 1500
        delay = 200
        center = PointF(0.5f, 0.5f)
    }

    override fun onDrawFrame(
        textureId: Int,
        vertexBuffer: FloatBuffer,
        texCoordBuffer: FloatBuffer,
        time: Long
    ) {
        // Frames outside the filter's time range are not drawn here, but they still advance the
        // cycle below.
        if (isInTimeRange(time)) {
            onDrawArrays(textureId, vertexBuffer, texCoordBuffer)
        }
        // Pulling lastTime back to time when time goes backwards keeps tempDelta from going
        // negative.
        lastTime = Math.min(lastTime, time)
        val tempDelta = time - lastTime
        // restart the cycle once the effect and its pause have both elapsed
        if (tempDelta > delay + duration) {
            lastTime = time
        }
        var diff = tempDelta.toFloat()
        // Past the effect window t drops to 0, which means no twist. For example, tempDelta 750
        // gives t = 0.5 and the full 4π twist at the center, while 1600 gives 0.
        diff = if (diff > duration) 0f else diff
        setUniform1f(timeLocation, diff / duration)
    }

    override fun onInit() {
        super.onInit()
        angleLocation = GLES20.glGetUniformLocation(program, "angle")
        radiusLocation = GLES20.glGetUniformLocation(program, "radius")
        centerLocation = GLES20.glGetUniformLocation(program, "center")
    }
}
