/*
 * Builds its fragment shader on the shared sampling head, which declares the sobel() and intensity
 * used below.
 */
package com.video.master.gpuimage.filter;

/**
 * Threshold edge detection: white where the luminance gradient passes 0.25, black elsewhere.
 */
public class AdjustGroupFilter extends TextureSamplingFilter {
    /**
     * Intensity 0 keeps the original pixel; 1 gives the pure edge map with alpha 1.
     */
    public static final String FRAGMENT_SHADER = SAMPLING_HEAD +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float edge = step(0.25, length(sobel()));\n" +
            "    gl_FragColor = mix(color, vec4(vec3(edge), 1.0), intensity);\n" +
            "}";

    public AdjustGroupFilter() {
        super(FRAGMENT_SHADER);
    }
}
