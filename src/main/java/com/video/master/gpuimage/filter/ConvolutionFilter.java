/*
 * The kernel is fixed at construction, by the default Sobel kernel or by a subclass through the
 * protected constructor, and is uploaded once, queued in onPostInit and sent at the first draw.
 * The shader weights the nine neighbours by it and blends the result with the original by
 * intensity.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

/**
 * 3x3 convolution of the picture with a kernel given row by row (top row first). Without one it
 * uses the horizontal Sobel kernel, which leaves the vertical edges in relief.
 */
public class ConvolutionFilter extends TextureSamplingFilter {
    /**
     * GLSL indexes a mat3 by column and the upload does not transpose, so
     * convolutionMatrix[0][0..2] are kernel[0..2] and weigh the top-left, top and top-right
     * samples: the first three values form the top row.
     */
    public static final String FRAGMENT_SHADER = SAMPLING_HEAD +
            "uniform mediump mat3 convolutionMatrix;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 result = texture2D(inputImageTexture, topLeftTextureCoordinate).rgb * convolutionMatrix[0][0]\n" +
            "        + texture2D(inputImageTexture, topTextureCoordinate).rgb * convolutionMatrix[0][1]\n" +
            "        + texture2D(inputImageTexture, topRightTextureCoordinate).rgb * convolutionMatrix[0][2]\n" +
            "        + texture2D(inputImageTexture, leftTextureCoordinate).rgb * convolutionMatrix[1][0]\n" +
            "        + color.rgb * convolutionMatrix[1][1]\n" +
            "        + texture2D(inputImageTexture, rightTextureCoordinate).rgb * convolutionMatrix[1][2]\n" +
            "        + texture2D(inputImageTexture, bottomLeftTextureCoordinate).rgb * convolutionMatrix[2][0]\n" +
            "        + texture2D(inputImageTexture, bottomTextureCoordinate).rgb * convolutionMatrix[2][1]\n" +
            "        + texture2D(inputImageTexture, bottomRightTextureCoordinate).rgb * convolutionMatrix[2][2];\n" +
            "    gl_FragColor = mix(color, vec4(result, color.a), intensity);\n" +
            "}";

    /**
     * Must hold at least nine floats, read from index 0 by glUniformMatrix3fv.
     */
    private final float[] kernel;
    private int kernelLocation;

    public ConvolutionFilter() {
        this(new float[]{-1.0f, 0.0f, 1.0f, -2.0f, 0.0f, 2.0f, -1.0f, 0.0f, 1.0f});
    }

    protected ConvolutionFilter(float[] kernel) {
        super(FRAGMENT_SHADER);
        this.kernel = kernel;
    }

    @Override
    public void onInit() {
        super.onInit();
        kernelLocation = GLES20.glGetUniformLocation(program, "convolutionMatrix");
    }

    @Override
    public void onPostInit() {
        super.onPostInit();
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Runs with this program in use, since the base draw calls glUseProgram before
                // running queued tasks.
                GLES20.glUniformMatrix3fv(kernelLocation, 1, false, kernel, 0);
            }
        });
    }
}
