/*
 * Pulls each pixel's colour towards or away from its own gray value, keeping alpha. The slider
 * value is stored by applyValue and pushed to the shader at once if the program is ready. If the
 * program is not ready yet, onPostInit pushes it later, so the order of setting and initialising
 * does not matter.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

import com.video.master.function.edit.data.AdjustType;

/**
 * Saturation: mixes the colour with its luminance, 0 gray, 1 unchanged, 2 twice as vivid.
 */
public class SaturationFilter extends AdjustFilter {
    /**
     * The colour is mixed with its luminance. For pure red, luminance is 0.2125, so saturation 2
     * gives red 0.2125 + 2 × 0.7875 = 1.7875 and green -0.2125, both outside the 0..1 range.
     */
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float saturation;\n" +
            "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp float luminance = dot(color.rgb, luminanceWeighting);\n" +
            "    gl_FragColor = vec4(mix(vec3(luminance), color.rgb, saturation), color.w);\n" +
            "}\n";

    private int saturationLocation;
    /**
     * The default of 1.0 makes mix return the original colour, so a fresh filter changes nothing.
     */
    private float saturation = 1.0f;

    public SaturationFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    AdjustType createAdjustType() {
        return AdjustType.Saturation;
    }

    /**
     * @param value 0..2
     */
    @Override
    void applyValue(float value) {
        saturation = value;
        // The uniform location only exists after onInit, so before that the value is just kept for
        // onPostInit.
        if (initialized) {
            setUniform1f(saturationLocation, saturation);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        saturationLocation = GLES20.glGetUniformLocation(program, "saturation");
    }

    @Override
    public void onPostInit() {
        super.onPostInit();
        // This re-sends any value set before initialisation. Without it, the shader would keep
        // GL's default uniform value of 0 and show a gray picture.
        setUniform1f(saturationLocation, saturation);
    }
}
