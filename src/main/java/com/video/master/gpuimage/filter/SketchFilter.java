package com.video.master.gpuimage.filter;

/**
 * Pencil sketch: the Sobel edges of the luminance drawn dark on white.
 */
public class SketchFilter extends TextureSamplingFilter {
    /**
     * mag is 1 minus the gradient length, so flat areas come out white and edges dark. A hard
     * black-to-white step gives a length of 4, which pushes mag far below 0.
     */
    public static final String FRAGMENT_SHADER = SAMPLING_HEAD +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float mag = 1.0 - length(sobel());\n" +
            "    gl_FragColor = mix(color, vec4(vec3(mag), 1.0), intensity);\n" +
            "}";

    public SketchFilter() {
        super(FRAGMENT_SHADER);
    }
}
