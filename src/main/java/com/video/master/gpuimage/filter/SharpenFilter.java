/*
 * Sharpens or softens by comparing each pixel with its four direct neighbours, one texel away. The
 * vertex shader turns the sharpness into a centre weight and an edge weight, and the fragment
 * shader combines the five samples. The texel size comes from onOutputSizeChanged and the
 * sharpness from applyValue or onPostInit. Both must have reached the program before the neighbour
 * offsets and weights mean anything.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

import com.video.master.function.edit.data.AdjustType;

/**
 * Sharpen: each pixel minus its four neighbours, weighted by the sharpness (-4..4, 0 keeps the
 * picture; negative values soften it).
 */
public class SharpenFilter extends AdjustFilter {
    /**
     * The weights are computed here once per vertex rather than per pixel, because they depend
     * only on the uniform. With sharpness 1, centre = 5 and edge = 1. Top and bottom go in the
     * opposite y direction to TextureSamplingFilter, but the fragment shader adds all four
     * samples, so the order does not matter.
     */
    public static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform float imageWidthFactor;\n" +
            "uniform float imageHeightFactor;\n" +
            "uniform float sharpness;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 leftTextureCoordinate;\n" +
            "varying vec2 rightTextureCoordinate;\n" +
            "varying vec2 topTextureCoordinate;\n" +
            "varying vec2 bottomTextureCoordinate;\n" +
            "varying float centerMultiplier;\n" +
            "varying float edgeMultiplier;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    vec2 widthStep = vec2(imageWidthFactor, 0.0);\n" +
            "    vec2 heightStep = vec2(0.0, imageHeightFactor);\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    leftTextureCoordinate = inputTextureCoordinate.xy - widthStep;\n" +
            "    rightTextureCoordinate = inputTextureCoordinate.xy + widthStep;\n" +
            "    topTextureCoordinate = inputTextureCoordinate.xy + heightStep;\n" +
            "    bottomTextureCoordinate = inputTextureCoordinate.xy - heightStep;\n" +
            "    centerMultiplier = 1.0 + 4.0 * sharpness;\n" +
            "    edgeMultiplier = sharpness;\n" +
            "}";
    /**
     * A flat area of value c gives 5c - 4c = c for sharpness 1, so only edges change. A 0.5 pixel
     * beside two 0 and two 1 neighbours stays at 2.5 - 2 = 0.5. With sharpness -0.25, the centre
     * weight is 0 and the output is the average of the four neighbours, which is a blur.
     */
    public static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 leftTextureCoordinate;\n" +
            "varying vec2 rightTextureCoordinate;\n" +
            "varying vec2 topTextureCoordinate;\n" +
            "varying vec2 bottomTextureCoordinate;\n" +
            "varying float centerMultiplier;\n" +
            "varying float edgeMultiplier;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 edges = texture2D(inputImageTexture, leftTextureCoordinate).rgb\n" +
            "        + texture2D(inputImageTexture, rightTextureCoordinate).rgb\n" +
            "        + texture2D(inputImageTexture, topTextureCoordinate).rgb\n" +
            "        + texture2D(inputImageTexture, bottomTextureCoordinate).rgb;\n" +
            "    gl_FragColor = vec4(color.rgb * centerMultiplier - edges * edgeMultiplier, color.a);\n" +
            "}";

    /**
     * This is looked up in onInit and is written by applyValue and onPostInit.
     */
    private int sharpnessLocation;
    /**
     * These hold one texel's width and height in texture coordinates. They are only written when
     * the output size changes.
     */
    private int widthFactorLocation;
    private int heightFactorLocation;
    /**
     * The default of 0 gives a centre weight of 1 and an edge weight of 0, so the picture passes
     * through unchanged.
     */
    private float sharpness = 0.0f;

    public SharpenFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    AdjustType createAdjustType() {
        return AdjustType.Sharpen;
    }

    /**
     * @param value sharpness, -4..4
     */
    @Override
    void applyValue(float value) {
        sharpness = value;
        // This is the same deferral as in the other adjust filters: before init, only the field is
        // set, and onPostInit uploads it.
        if (initialized) {
            setUniform1f(sharpnessLocation, sharpness);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        sharpnessLocation = GLES20.glGetUniformLocation(program, "sharpness");
        widthFactorLocation = GLES20.glGetUniformLocation(program, "imageWidthFactor");
        heightFactorLocation = GLES20.glGetUniformLocation(program, "imageHeightFactor");
    }

    @Override
    public void onPostInit() {
        super.onPostInit();
        setUniform1f(sharpnessLocation, sharpness);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Width and height must be non-zero. For example, 1080 pixels gives a step of about
        // 0.000926, which is exactly one pixel in texture space.
        setUniform1f(widthFactorLocation, 1.0f / width);
        setUniform1f(heightFactorLocation, 1.0f / height);
    }
}
