package com.video.master.gpuimage.filter;

/**
 * Cartoon look: colours reduced to ten levels per channel, with black outlines where the
 * luminance gradient passes 0.2.
 */
public class ToonFilter extends TextureSamplingFilter {
    /**
     * Each channel is rounded to tenths: 0.34 becomes floor(3.4 + 0.5) / 10 = 0.3. step() makes
     * the outline hard, so any gradient length of 0.2 or more turns the pixel black. Alpha is
     * kept.
     */
    public static final String FRAGMENT_SHADER = SAMPLING_HEAD +
            "const float threshold = 0.2;\n" +
            "const float quantizationLevels = 10.0;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 posterized = floor((color.rgb * quantizationLevels) + 0.5) / quantizationLevels;\n" +
            "    float outline = 1.0 - step(threshold, length(sobel()));\n" +
            "    gl_FragColor = mix(color, vec4(posterized * outline, color.a), intensity);\n" +
            "}";

    public ToonFilter() {
        super(FRAGMENT_SHADER);
    }
}
