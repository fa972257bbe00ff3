/*
 * Painterly smoothing done in one shader pass per pixel. For each pixel it sums colours and
 * squared colours over four overlapping 4x4 blocks, one in each diagonal direction. It keeps the
 * mean of the block with the lowest variance, then blends that with the original by intensity.
 * This class sets no uniforms itself; texelWidth and texelHeight act as the size of one pixel in
 * texture coordinates.
 */
package com.video.master.gpuimage.filter;

/**
 * Kuwahara filter (radius 3): every pixel takes the mean colour of the calmest of the four
 * quadrants around it, which flattens areas into brush strokes while keeping edges.
 */
public class KuwaharaFilter extends TextureSamplingFilter {
    /**
     * Each quadrant takes (3 + 1) * (3 + 1) = 16 samples, 64 in all plus the centre read. The
     * quadrants share the centre row and column, so the centre pixel counts in all four. pick
     * computes variance as E[c²] - mean², and abs clears small negative rounding. Channel variance
     * in 0..1 cannot exceed 0.25, so sigma stays below 100.0 and the first pick always replaces
     * best. intensity 0 returns the original, 1 the full effect; alpha is kept.
     */
    public static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float texelWidth;\n" +
            "uniform highp float texelHeight;\n" +
            "uniform lowp float intensity;\n" +
            "const int radius = 3;\n" +
            "void pick(vec3 m, vec3 s, float n, inout vec3 best, inout float minSigma)\n" +
            "{\n" +
            "    m /= n;\n" +
            "    s = abs(s / n - m * m);\n" +
            "    float sigma = s.r + s.g + s.b;\n" +
            "    if (sigma < minSigma) {\n" +
            "        minSigma = sigma;\n" +
            "        best = m;\n" +
            "    }\n" +
            "}\n" +
            "void main()\n" +
            "{\n" +
            "    vec2 texel = vec2(texelWidth, texelHeight);\n" +
            "    float n = float((radius + 1) * (radius + 1));\n" +
            "    vec3 m0 = vec3(0.0), m1 = vec3(0.0), m2 = vec3(0.0), m3 = vec3(0.0);\n" +
            "    vec3 s0 = vec3(0.0), s1 = vec3(0.0), s2 = vec3(0.0), s3 = vec3(0.0);\n" +
            "    for (int j = 0; j <= radius; ++j) {\n" +
            "        for (int i = 0; i <= radius; ++i) {\n" +
            "            vec3 c0 = texture2D(inputImageTexture, textureCoordinate + vec2(-float(i), -float(j)) * texel).rgb;\n" +
            "            vec3 c1 = texture2D(inputImageTexture, textureCoordinate + vec2(float(i), -float(j)) * texel).rgb;\n" +
            "            vec3 c2 = texture2D(inputImageTexture, textureCoordinate + vec2(float(i), float(j)) * texel).rgb;\n" +
            "            vec3 c3 = texture2D(inputImageTexture, textureCoordinate + vec2(-float(i), float(j)) * texel).rgb;\n" +
            "            m0 += c0; s0 += c0 * c0;\n" +
            "            m1 += c1; s1 += c1 * c1;\n" +
            "            m2 += c2; s2 += c2 * c2;\n" +
            "            m3 += c3; s3 += c3 * c3;\n" +
            "        }\n" +
            "    }\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 best = color.rgb;\n" +
            "    float minSigma = 100.0;\n" +
            "    pick(m0, s0, n, best, minSigma);\n" +
            "    pick(m1, s1, n, best, minSigma);\n" +
            "    pick(m2, s2, n, best, minSigma);\n" +
            "    pick(m3, s3, n, best, minSigma);\n" +
            "    gl_FragColor = mix(color, vec4(best, color.a), intensity);\n" +
            "}";

    public KuwaharaFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
