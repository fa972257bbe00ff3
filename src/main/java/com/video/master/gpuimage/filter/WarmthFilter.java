/*
 * Maps a kelvin value to a blend factor between each pixel and an orange overlay-blended version
 * of it. A positive factor moves the picture toward the overlay, warming it. A negative factor
 * pushes it the other way, cooling it and raising blue. The factor is kept in a field and uploaded
 * either at once or in onPostInit.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

import com.video.master.function.edit.data.AdjustType;

/**
 * Warmth: white balance for a colour temperature in kelvin; 5000 keeps the picture, lower
 * values cool it, higher ones warm it (orange overlay).
 */
public class WarmthFilter extends AdjustFilter {
    /**
     * Each channel uses an overlay blend with warmFilter. Since warmFilter.b is 0, blue becomes 0
     * below 0.5 and 2b - 1 above it. Red 0.4 becomes 2 × 0.4 × 0.93 = 0.744.
     */
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float temperature;\n" +
            "const lowp vec3 warmFilter = vec3(0.93, 0.54, 0.0);\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 source = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec3 rgb = source.rgb;\n" +
            "    lowp vec3 processed = vec3(\n" +
            "        (rgb.r < 0.5 ? (2.0 * rgb.r * warmFilter.r) : (1.0 - 2.0 * (1.0 - rgb.r) * (1.0 - warmFilter.r))),\n" +
            "        (rgb.g < 0.5 ? (2.0 * rgb.g * warmFilter.g) : (1.0 - 2.0 * (1.0 - rgb.g) * (1.0 - warmFilter.g))),\n" +
            "        (rgb.b < 0.5 ? (2.0 * rgb.b * warmFilter.b) : (1.0 - 2.0 * (1.0 - rgb.b) * (1.0 - warmFilter.b))));\n" +
            "    gl_FragColor = vec4(mix(rgb, processed, temperature), source.a);\n" +
            "}\n";

    private int temperatureLocation;
    /**
     * This holds the blend factor, not kelvin. The default of 0 equals 5000 K and leaves the
     * picture unchanged.
     */
    private float temperature = 0.0f;

    public WarmthFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    AdjustType createAdjustType() {
        return AdjustType.Warmth;
    }

    /**
     * @param value kelvin, 2000..8000
     */
    @Override
    void applyValue(float value) {
        // The two sides use different slopes. For 2000 K the factor is 0.0004 × -3000 = -1.2; for
        // 8000 K it is 0.00006 × 3000 = 0.18. At -1.2, blue 0.4 (overlay 0) becomes 0.4 + 1.2 ×
        // 0.4 = 0.88.
        temperature = value < 5000 ? 0.0004f * (value - 5000f) : 0.00006f * (value - 5000f);
        if (initialized) {
            setUniform1f(temperatureLocation, temperature);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        temperatureLocation = GLES20.glGetUniformLocation(program, "temperature");
    }

    @Override
    public void onPostInit() {
        super.onPostInit();
        setUniform1f(temperatureLocation, temperature);
    }
}
