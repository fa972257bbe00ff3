/*
 * Renders a curved-screen TV look in one fragment shader, with the scanline phase driven by the
 * animation clock. Coordinates are pushed outward with their distance from the centre, and
 * anything bulged past the edge draws black. Red and blue are sampled 0.003 to either side of
 * green, then the scanline and corner darkening terms multiply the result.
 */
package com.video.master.gpuimage.filter.effect;

import com.video.master.gpuimage.effect.shader.AnimatedFilter;

/**
 * Old CRT screen: bulged glass, rolling scanlines, the red and blue beams slightly off and dark
 * corners. The roll restarts every duration.
 */
public class Crt1Filter extends AnimatedFilter {

    public Crt1Filter() {
        // At a corner uv is (1, 1), so the factor is 1 + 0.06 * 2 = 1.12 and the sample lands
        // outside, leaving the corner black. The scan term has a period of 4 / height in uv.y, one
        // bright band every four output rows, and ranges from 0.7 to 1.0. The vignette is 1.0 at
        // the centre and about 0.64 at a corner.
        super(0f, 0f,
                "precision mediump float;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform float iTime;\n" +
                        "uniform float height;\n" +
                        "void main() {\n" +
                        "    vec2 uv = textureCoordinate * 2.0 - 1.0;\n" +
                        "    uv *= 1.0 + 0.06 * dot(uv, uv);\n" +
                        "    uv = uv * 0.5 + 0.5;\n" +
                        "    if (uv.x < 0.0 || uv.x > 1.0 || uv.y < 0.0 || uv.y > 1.0) {\n" +
                        "        gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);\n" +
                        "        return;\n" +
                        "    }\n" +
                        "    float shift = 0.003;\n" +
                        "    float r = texture2D(inputImageTexture, uv + vec2(shift, 0.0)).r;\n" +
                        "    float g = texture2D(inputImageTexture, uv).g;\n" +
                        "    float b = texture2D(inputImageTexture, uv - vec2(shift, 0.0)).b;\n" +
                        "    float lines = max(height, 1.0) * 0.5;\n" +
                        "    float scan = 0.85 + 0.15 * sin((uv.y + iTime) * lines * 3.14159);\n" +
                        "    float vignette = 1.0 - 0.5 * pow(length(textureCoordinate - 0.5) * 1.2, 2.0);\n" +
                        "    gl_FragColor = vec4(vec3(r, g, b) * scan * vignette, 1.0);\n" +
                        "}"
        );
        // Length of one roll in milliseconds; updatePhase wraps the clock by it.
        duration = 4000;
    }

    /**
     * iTime runs 0..1 over the duration: the scanlines roll one screen height.
     */
    @Override
    protected void updatePhase(long timeMs) {
        // Example: at 5000 ms, 5000 % 4000 = 1000, so iTime is 0.25. The shader adds iTime to uv.y
        // before the sine, so the full 0..1 range moves the pattern by one screen height.
        setUniform1f(timeLocation, (timeMs % duration) / (float) duration);
    }
}
