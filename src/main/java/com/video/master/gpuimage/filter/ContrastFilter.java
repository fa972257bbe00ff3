/*
 * applyValue keeps the value and queues the uniform only after init, and onPostInit queues the
 * stored value, so a setting made before init is not lost.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

import com.video.master.function.edit.data.AdjustType;

/**
 * Contrast: stretches every channel away from mid gray by the value (0..2, 1 keeps it).
 */
public class ContrastFilter extends AdjustFilter {
    /**
     * E.g. contrast 2 turns 0.7 into 0.9 and 0.3 into 0.1; contrast 0 makes every pixel mid gray
     * 0.5.
     */
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float contrast;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(((color.rgb - vec3(0.5)) * contrast + vec3(0.5)), color.w);\n" +
            "}\n";

    private int contrastLocation;
    private float contrast = 1.0f;

    public ContrastFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    AdjustType createAdjustType() {
        return AdjustType.Contrast;
    }

    /**
     * @param value 0..2
     */
    @Override
    void applyValue(float value) {
        contrast = value;
        // The location is read in onInit, so before then only the field changes.
        if (initialized) {
            setUniform1f(contrastLocation, contrast);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        contrastLocation = GLES20.glGetUniformLocation(program, "contrast");
    }

    @Override
    public void onPostInit() {
        super.onPostInit();
        setUniform1f(contrastLocation, contrast);
    }
}
