/*
 * Adjustment filter for bright tones that reports AdjustType.Highlights. applyValue sends a slider
 * level through applyLevel into the highlights uniform, while shadows stays at its neutral value
 * of 1. strength keeps the last highlights value and supplies the initial one in onPostInit, after
 * onInit has found the uniform locations.
 */
package com.video.master.gpuimage.filter

import android.opengl.GLES20
import com.video.master.function.edit.data.AdjustType

/**
 * The shader multiplies color by alpha, then bends channels below 0.5 with the shadows curve and
 * the rest with the highlights curve. Both curves leave 0, 0.5 and 1 in place, and a value of 1 is
 * the identity. For a channel at 0.75 the highlights curve gives 0.8125 − 0.0625 × highlights, so
 * lower values brighten it.
 */
class HighlightsFilter(private var strength: Float = 1f) : AdjustFilter(
    "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}",
    "precision mediump float;\n" +
            "                    uniform sampler2D inputImageTexture;\n" +
            "                    varying highp vec2 textureCoordinate;\n" +
            "                    uniform lowp float shadows;\n" +
            "                    uniform lowp float highlights;\n" +
            "\n" +
            "                    vec3 highlightAndShadow(vec3 src, float l, float d) //l for highlight, d for shadow\n" +
            "                    {\n" +
            "                        vec3 src2 = src * src;\n" +
            "                        vec3 src3 = src2 * src;\n" +
            "                        vec3 color1 = 4.0 * (d - 1.0) * src3 + 4.0 * (1.0 - d) * src2 + d * src;\n" +
            "                        vec3 color2 = 4.0 * (l - 1.0) * src3 + 8.0 * (1.0 - l) * src2 + (5.0 * l - 4.0) * src + 1.0 - l;\n" +
            "                        return mix(color1, color2, step(0.5, src));\n" +
            "                    }\n" +
            "\n" +
            "                    void main()\n" +
            "                    {\n" +
            "                        vec4 src = texture2D(inputImageTexture, textureCoordinate);\n" +
            "                        src.rgb = highlightAndShadow(src.rgb * src.a, highlights, shadows);\n" +
            "                        gl_FragColor = src;\n" +
            "                    }"
) {
    private var shadowsLocation = 0
    private var highlightsLocation = 0

    override fun createAdjustType(): AdjustType {
        return adjustTypeValue
    }

    override fun applyValue(value: Float) {
        applyLevel(value)
    }

    val adjustTypeValue: AdjustType
        get() = AdjustType.Highlights

    // Maps levels linearly and inverted: 50 gives highlights 0, 0 gives 1, and -50 gives 2. Note
    // that 0 maps to the identity value of 1, as used for shadows.
    fun applyLevel(value: Float) {
        val k = -1f
        // Example: level 25 gives 1 − 0.5 = 0.5, which lifts a 0.75 channel to about 0.78.
        highlights(1f + k * value / 50f)
    }

    override fun onInit() {
        super.onInit()
        highlightsLocation = GLES20.glGetUniformLocation(program, "highlights")
        shadowsLocation = GLES20.glGetUniformLocation(program, "shadows")
    }

    override fun onPostInit() {
        super.onPostInit()
        // strength defaults to 1, so a new filter starts as the identity until a level is applied.
        highlights(strength)
        shadows(1f)
    }

    private fun highlights(highlights: Float) {
        // Storing the value means any later onPostInit call sends this setting rather than the
        // constructor's.
        strength = highlights
        setUniform1f(highlightsLocation, highlights)
    }

    private fun shadows(shadows: Float) {
        setUniform1f(shadowsLocation, shadows)
    }
}
