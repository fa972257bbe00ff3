/*
 * Gives each pixel's fragment shader the coordinates of its eight neighbours, plus a shared Sobel
 * helper that subclasses prepend to their own main(). The vertex shader derives the neighbour
 * offsets from texelWidth and texelHeight, which are set from the output size. The blend strength
 * in intensity is kept in a field and re-sent after init, so setOpacity works before or after the
 * program exists. In sobel(), h is the bottom row minus the top row with weights 1, 2, 1, and v is
 * the right column minus the left.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

/**
 * Base of the art filters that read the pixels around each one: the vertex shader hands the
 * fragment shader the eight neighbours' coordinates, one texel apart. The opacity mixes the
 * filtered colour over the original (uniform intensity).
 */
class TextureSamplingFilter extends BaseFilter {
    /**
     * The four step vectors give the eight offsets with one subtraction or addition each. For
     * example, topRight = xy + (w, -h), which moves one texel right and one up (smaller y).
     */
    static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform highp float texelWidth;\n" +
            "uniform highp float texelHeight;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 leftTextureCoordinate;\n" +
            "varying vec2 rightTextureCoordinate;\n" +
            "varying vec2 topTextureCoordinate;\n" +
            "varying vec2 topLeftTextureCoordinate;\n" +
            "varying vec2 topRightTextureCoordinate;\n" +
            "varying vec2 bottomTextureCoordinate;\n" +
            "varying vec2 bottomLeftTextureCoordinate;\n" +
            "varying vec2 bottomRightTextureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    vec2 widthStep = vec2(texelWidth, 0.0);\n" +
            "    vec2 heightStep = vec2(0.0, texelHeight);\n" +
            "    vec2 widthHeightStep = vec2(texelWidth, texelHeight);\n" +
            "    vec2 widthNegativeHeightStep = vec2(texelWidth, -texelHeight);\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    leftTextureCoordinate = inputTextureCoordinate.xy - widthStep;\n" +
            "    rightTextureCoordinate = inputTextureCoordinate.xy + widthStep;\n" +
            "    topTextureCoordinate = inputTextureCoordinate.xy - heightStep;\n" +
            "    topLeftTextureCoordinate = inputTextureCoordinate.xy - widthHeightStep;\n" +
            "    topRightTextureCoordinate = inputTextureCoordinate.xy + widthNegativeHeightStep;\n" +
            "    bottomTextureCoordinate = inputTextureCoordinate.xy + heightStep;\n" +
            "    bottomLeftTextureCoordinate = inputTextureCoordinate.xy - widthNegativeHeightStep;\n" +
            "    bottomRightTextureCoordinate = inputTextureCoordinate.xy + widthHeightStep;\n" +
            "}";
    /**
     * Fragment shader head: the neighbour coordinates, and sobel() giving the horizontal and
     * vertical luminance gradients.
     */
    static final String SAMPLING_HEAD = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 leftTextureCoordinate;\n" +
            "varying vec2 rightTextureCoordinate;\n" +
            "varying vec2 topTextureCoordinate;\n" +
            "varying vec2 topLeftTextureCoordinate;\n" +
            "varying vec2 topRightTextureCoordinate;\n" +
            "varying vec2 bottomTextureCoordinate;\n" +
            "varying vec2 bottomLeftTextureCoordinate;\n" +
            "varying vec2 bottomRightTextureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float intensity;\n" +
            "float lum(vec2 c)\n" +
            "{\n" +
            "    return dot(texture2D(inputImageTexture, c).rgb, vec3(0.2125, 0.7154, 0.0721));\n" +
            "}\n" +
            "vec2 sobel()\n" +
            "{\n" +
            "    float tl = lum(topLeftTextureCoordinate);\n" +
            "    float t = lum(topTextureCoordinate);\n" +
            "    float tr = lum(topRightTextureCoordinate);\n" +
            "    float l = lum(leftTextureCoordinate);\n" +
            "    float r = lum(rightTextureCoordinate);\n" +
            "    float bl = lum(bottomLeftTextureCoordinate);\n" +
            "    float b = lum(bottomTextureCoordinate);\n" +
            "    float br = lum(bottomRightTextureCoordinate);\n" +
            "    float h = -tl - 2.0 * t - tr + bl + 2.0 * b + br;\n" +
            "    float v = -bl - 2.0 * l - tl + br + 2.0 * r + tr;\n" +
            "    return vec2(h, v);\n" +
            "}\n";

    /**
     * These are -1 when a program built on a different vertex shader lacks these uniforms. GL then
     * ignores the writes.
     */
    private int texelWidthLocation;
    private int texelHeightLocation;
    private int intensityLocation;
    /**
     * The default of 1 shows the fully filtered picture until setOpacity changes it.
     */
    private float intensity = 1.0f;

    /**
     * This is used by filters whose fragment shader starts with SAMPLING_HEAD, so the varyings
     * match this vertex shader.
     */
    TextureSamplingFilter(String fragmentShader) {
        this(VERTEX_SHADER, fragmentShader);
    }

    /**
     * This lets a subclass supply another vertex shader, as PosterizeFilter does. In that case no
     * neighbour coordinates are produced.
     */
    TextureSamplingFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        texelWidthLocation = GLES20.glGetUniformLocation(program, "texelWidth");
        texelHeightLocation = GLES20.glGetUniformLocation(program, "texelHeight");
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity");
    }

    @Override
    public void onPostInit() {
        super.onPostInit();
        // This re-sends the intensity kept in the field, so an opacity set before the program
        // existed still takes effect. The texel uniforms are not sent here; they wait for a size.
        setUniform1f(intensityLocation, intensity);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // One texel in texture space. For example, a 720-pixel-wide output gives about 0.00139.
        // Width and height must be non-zero.
        setUniform1f(texelWidthLocation, 1.0f / width);
        setUniform1f(texelHeightLocation, 1.0f / height);
    }

    /**
     * 0 shows the original, 1 the filtered picture.
     */
    @Override
    public void setOpacity(float opacity) {
        intensity = opacity;
        // Before init, the location is unknown, so only the field changes and onPostInit uploads
        // it.
        if (initialized) {
            setUniform1f(intensityLocation, opacity);
        }
    }
}
