/*
 * Adjustment filter for dark tones that reports AdjustType.Shadows. applyValue sends a slider
 * level through applyLevel, which maps it onto a tangent curve for the shadows uniform, while
 * highlights stays at its neutral value of 1. strength keeps the last shadows value and supplies
 * the initial one in onPostInit, after onInit has found the uniform locations.
 */
package com.video.master.gpuimage.filter

import android.opengl.GLES20
import com.video.master.function.edit.data.AdjustType

/**
 * Channels below 0.5 follow the shadows curve, which keeps 0 and 0.5 fixed and is the identity at
 * 1. For a 0.25 channel it gives 0.1875 + 0.0625 × shadows, so larger values brighten dark tones.
 */
class ShadowsFilter(private var strength: Float = 1f) : AdjustFilter(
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

    // Slider levels go straight to applyLevel, which does the mapping.
    override fun applyValue(value: Float) {
        applyLevel(value)
    }

    val adjustTypeValue: AdjustType
        get() = AdjustType.Shadows

    fun applyLevel(value: Float) {
        // positive levels are damped before being mapped onto a tangent curve
        val level: Double = if (value > 0) (value * .34f).toDouble() else value.toDouble()
        // Level 0 gives tan(0.785) ≈ 1, the identity, and −100 gives tan(0) = 0. Level 100 is
        // damped to 34 and gives tan(1.052) ≈ 1.75.
        shadows(Math.tan((level + 100.0) * 0.007853975296020508).toFloat())
    }

    override fun onInit() {
        super.onInit()
        highlightsLocation = GLES20.glGetUniformLocation(program, "highlights")
        shadowsLocation = GLES20.glGetUniformLocation(program, "shadows")
    }

    override fun onPostInit() {
        super.onPostInit()
        // strength defaults to 1, so shadows start unchanged unless the constructor is given
        // another value.
        highlights(1f)
        shadows(strength)
    }

    private fun highlights(highlights: Float) {
        setUniform1f(highlightsLocation, highlights)
    }

    private fun shadows(shadows: Float) {
        // Recording the value means any later onPostInit call sends this setting rather than the
        // constructor's.
        strength = shadows
        setUniform1f(shadowsLocation, shadows)
    }
}
