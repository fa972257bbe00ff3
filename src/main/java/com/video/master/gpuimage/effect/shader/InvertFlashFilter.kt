/*
 * GPU filter that switches between the normal image and its color-inverted version, driven by the
 * sign of a sine of elapsed seconds. updatePhase feeds the time uniform, onInit finds uDuration,
 * and onPostInit then sets it to 500.
 */
package com.video.master.gpuimage.effect.shader

import android.opengl.GLES20

class InvertFlashFilter : AnimatedFilter(
    0.5f, 0.5f, "varying highp vec2 textureCoordinate;\n" +
            "                    uniform sampler2D inputImageTexture;\n" +
            "                    uniform lowp float iTime;\n" +
            "                    uniform lowp float uDuration;\n" +
            "\n" +
            "                    void main()\n" +
            "                    {\n" +
            "                        lowp float effect = 2.0 * step(0.0, uDuration * sin(iTime * 10.0 * 2.0)) - 1.0;\n" +
            "                        lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "                        gl_FragColor = effect > 0.0 ? vec4((1.0 - textureColor.rgb), textureColor.w) : textureColor;\n" +
            "                    }\n" +
            "                "
) {
    private var durationLocation = 0
    override fun updatePhase(time: Long) {
        // Milliseconds become seconds for iTime, so 1000 ms gives 1.0; sin(20.0) is about 0.91,
        // which is positive, so that frame is inverted.
        val value = time / 1000f
        setUniform1f(timeLocation, value)
    }

    fun flashDuration(duration: Float) {
        setUniform1f(durationLocation, duration)
    }

    override fun onInit() {
        super.onInit()
        durationLocation = GLES20.glGetUniformLocation(program, "uDuration")
        duration = Int.MAX_VALUE
    }

    override fun onPostInit() {
        super.onPostInit()
        // Only the sign of uDuration matters in the shader, so any positive value keeps the sine's
        // own timing; zero would make step return 1 and invert every frame.
        flashDuration(500f)
    }
}
