/*
 * Rotates hue while keeping brightness: the shader moves each pixel into YIQ, turns its (I, Q)
 * chroma vector by the stored angle, and converts back to RGB. The degree value from applyValue is
 * stored in radians in hueAdjust and sent to the shader at once if initialized, or in onPostInit
 * after onInit has found the uniform.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

import com.video.master.function.edit.data.AdjustType;

/**
 * Hue: turns every colour round the colour wheel (YIQ) by the value in degrees.
 */
public class HueFilter extends AdjustFilter {
    /**
     * Y' is never changed, so luminance stays the same and only the angle atan(Q, I) moves while
     * chroma length is kept; the fourth component of every constant is 0, so alpha stays out of
     * the dot products and color.a passes through untouched.
     */
    public static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform mediump float hueAdjust;\n" +
            "const highp vec4 kRGBToYPrime = vec4(0.299, 0.587, 0.114, 0.0);\n" +
            "const highp vec4 kRGBToI = vec4(0.595716, -0.274453, -0.321263, 0.0);\n" +
            "const highp vec4 kRGBToQ = vec4(0.211456, -0.522591, 0.31135, 0.0);\n" +
            "const highp vec4 kYIQToR = vec4(1.0, 0.9563, 0.6210, 0.0);\n" +
            "const highp vec4 kYIQToG = vec4(1.0, -0.2721, -0.6474, 0.0);\n" +
            "const highp vec4 kYIQToB = vec4(1.0, -1.1070, 1.7046, 0.0);\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp float YPrime = dot(color, kRGBToYPrime);\n" +
            "    highp float I = dot(color, kRGBToI);\n" +
            "    highp float Q = dot(color, kRGBToQ);\n" +
            "    highp float hue = atan(Q, I);\n" +
            "    highp float chroma = sqrt(I * I + Q * Q);\n" +
            "    hue += (-hueAdjust);\n" +
            "    Q = chroma * sin(hue);\n" +
            "    I = chroma * cos(hue);\n" +
            "    highp vec4 yIQ = vec4(YPrime, I, Q, 0.0);\n" +
            "    color.r = dot(yIQ, kYIQToR);\n" +
            "    color.g = dot(yIQ, kYIQToG);\n" +
            "    color.b = dot(yIQ, kYIQToB);\n" +
            "    gl_FragColor = color;\n" +
            "}\n";

    private int hueAdjustLocation;
    /**
     * Radians, not degrees; starts at 0 so an untouched filter leaves colours unchanged.
     */
    private float hueAdjust = 0.0f;

    public HueFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    AdjustType createAdjustType() {
        return AdjustType.Hue;
    }

    /**
     * @param value degrees, -180..180
     */
    @Override
    void applyValue(float value) {
        // Java's % keeps the sign: 450 becomes 90, about 1.5708 rad, and -90 stays -90, about
        // -1.5708 rad; the shader then subtracts this angle from each pixel's hue.
        hueAdjust = (float) Math.toRadians(value % 360);
        // Before init the uniform location is unknown, so the angle waits in the field for
        // onPostInit.
        if (initialized) {
            setUniform1f(hueAdjustLocation, hueAdjust);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        hueAdjustLocation = GLES20.glGetUniformLocation(program, "hueAdjust");
    }

    @Override
    public void onPostInit() {
        super.onPostInit();
        setUniform1f(hueAdjustLocation, hueAdjust);
    }
}
