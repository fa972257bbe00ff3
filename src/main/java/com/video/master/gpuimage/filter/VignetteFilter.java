/*
 * Darkens pixels by their distance from the picture centre, keeping alpha. The strength comes from
 * applyValue and is kept in a field, so it survives until onPostInit uploads it.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

import com.video.master.function.edit.data.AdjustType;

/**
 * Vignette: darkens the picture towards the corners; the value (0..1) is how much.
 */
public class VignetteFilter extends AdjustFilter {
    /**
     * Distance is measured in texture coordinates, so on a non-square frame the unchanged area is
     * an ellipse. Pixels closer than 0.3 to the centre are untouched. At an edge midpoint (d =
     * 0.5), smoothstep gives about 0.42, and at a corner (d ≈ 0.707) about 0.97, each multiplied
     * by the vignette value.
     */
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float vignette;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp float d = distance(textureCoordinate, vec2(0.5, 0.5));\n" +
            "    lowp float percent = smoothstep(0.3, 0.75, d) * vignette;\n" +
            "    gl_FragColor = vec4(mix(color.rgb, vec3(0.0), percent), color.a);\n" +
            "}\n";

    private int vignetteLocation;
    /**
     * The default of 0 makes percent 0 everywhere, so the picture passes through unchanged.
     */
    private float vignette = 0.0f;

    public VignetteFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    AdjustType createAdjustType() {
        return AdjustType.Vignette;
    }

    /**
     * @param value 0..1
     */
    @Override
    void applyValue(float value) {
        vignette = value;
        // This is the same deferral as the other adjust filters: before init, only the field is
        // set.
        if (initialized) {
            setUniform1f(vignetteLocation, vignette);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        vignetteLocation = GLES20.glGetUniformLocation(program, "vignette");
    }

    @Override
    public void onPostInit() {
        super.onPostInit();
        setUniform1f(vignetteLocation, vignette);
    }
}
