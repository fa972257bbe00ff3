/*
 * Replaces each pixel with the length of its Sobel luminance gradient, so flat areas turn black
 * and strong edges turn toward white, blended over the original by intensity.
 */
package com.video.master.gpuimage.filter;

/**
 * Sobel edge detection: bright edges of the luminance on black.
 */
public class SobelEdgeFilter extends TextureSamplingFilter {
    /**
     * On a flat area sobel() returns (0, 0), giving black. A hard step from black above to white
     * below gives h = 4, far above 1, which saturates to white.
     */
    public static final String FRAGMENT_SHADER = SAMPLING_HEAD +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float mag = length(sobel());\n" +
            "    gl_FragColor = mix(color, vec4(vec3(mag), 1.0), intensity);\n" +
            "}";

    public SobelEdgeFilter() {
        super(FRAGMENT_SHADER);
    }
}
