/*
 * Rounds each channel of each pixel, alpha included, to the nearest tenth. The intensity uniform
 * then blends the result over the original, so 0 shows the input and 1 shows the full posterized
 * picture.
 */
package com.video.master.gpuimage.filter;

/**
 * Posterize: every colour channel reduced to ten levels.
 */
public class PosterizeFilter extends TextureSamplingFilter {
    /**
     * Each channel rounds to the nearest multiple of 0.1, so 0.47 becomes floor(4.7 + 0.5) / 10 =
     * 0.5 and 0.44 becomes floor(4.9) / 10 = 0.4.
     */
    public static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float intensity;\n" +
            "const float colorLevels = 10.0;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec4 posterized = floor((color * colorLevels) + vec4(0.5)) / colorLevels;\n" +
            "    gl_FragColor = mix(color, posterized, intensity);\n" +
            "}";

    /**
     * The plain vertex shader has no texel uniforms, so the parent's texel lookups return -1 and
     * GL ignores any setUniform1f to that location.
     */
    public PosterizeFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
