/*
 * applyValue stores the value and, once the program exists, queues it for the brightness uniform;
 * onPostInit queues the stored value, so one set before init still reaches the shader at the first
 * draw.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

import com.video.master.function.edit.data.AdjustType;

/**
 * Brightness: adds the value (-1..1, 0 keeps the picture) to every channel.
 */
public class BrightnessFilter extends AdjustFilter {
    /**
     * E.g. brightness 0.2 turns a channel of 0.9 into 1.1, which a normalized colour buffer
     * saturates to 1; alpha is kept.
     */
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float brightness;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4((color.rgb + vec3(brightness)), color.w);\n" +
            "}\n";

    private int brightnessLocation;
    private float brightness = 0.0f;

    public BrightnessFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    AdjustType createAdjustType() {
        return AdjustType.Brightness;
    }

    /**
     * @param value -1..1
     */
    @Override
    void applyValue(float value) {
        brightness = value;
        // Before init the uniform location is unknown, so only the field is set.
        if (initialized) {
            setUniform1f(brightnessLocation, brightness);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        brightnessLocation = GLES20.glGetUniformLocation(program, "brightness");
    }

    @Override
    public void onPostInit() {
        super.onPostInit();
        setUniform1f(brightnessLocation, brightness);
    }
}
