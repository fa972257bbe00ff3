/*
 * Lifts every pixel toward a gray floor: the shader outputs fade plus the colour scaled by 1 -
 * fade, and keeps alpha. The value is kept in fade and reaches the shader in one of two ways: at
 * once when the program is already initialized, or in onPostInit after onInit has looked up the
 * uniform.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

import com.video.master.function.edit.data.AdjustType;

/**
 * Fade: lifts the blacks towards gray like washed-out film; the value (0..0.3) is how far.
 */
public class FadeFilter extends AdjustFilter {
    /**
     * Example with fade 0.2: black 0.0 becomes 0.2 + 0.0 * 0.8 = 0.2, and white 1.0 becomes 0.2 +
     * 0.8 = 1.0, so whites stay put while darks rise.
     */
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float fade;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(vec3(fade) + color.rgb * (1.0 - fade), color.a);\n" +
            "}\n";

    private int fadeLocation;
    private float fade = 0.0f;

    public FadeFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    AdjustType createAdjustType() {
        return AdjustType.Fade;
    }

    /**
     * @param value how far black is lifted, 0 keeps the picture
     */
    @Override
    void applyValue(float value) {
        fade = value;
        // Before init there is no valid uniform location yet, so only the field is updated;
        // onPostInit pushes it later.
        if (initialized) {
            setUniform1f(fadeLocation, fade);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        fadeLocation = GLES20.glGetUniformLocation(program, "fade");
    }

    @Override
    public void onPostInit() {
        super.onPostInit();
        // Relies on onInit having already filled fadeLocation.
        setUniform1f(fadeLocation, fade);
    }
}
