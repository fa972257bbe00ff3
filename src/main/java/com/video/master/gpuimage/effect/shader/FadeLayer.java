package com.video.master.gpuimage.effect.shader;

/**
 * Fades the picture to black and back once per cycle: the darkening follows sin(π·progress), so
 * it is none at the start and end of the duration and full in the middle. Between cycles (the
 * delay) the picture shows unchanged.
 */
public class FadeLayer extends AnimatedFilter {

    public FadeLayer() {
        super(0f, 0f,
                "precision mediump float;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform float iTime;\n" +
                        "\n" +
                        "void main() {\n" +
                        "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "    float fade = sin(3.14159 * clamp(iTime, 0.0, 1.0));\n" +
                        "    gl_FragColor = vec4(color.rgb * (1.0 - fade), color.a);\n" +
                        "}"
        );
        // A 1000 ms fade, then 1000 ms of the plain picture.
        duration = 1000;
        delay = 1000;
    }

    /**
     * iTime is the part of the duration gone by, 0..1; 0 after it, which leaves no fade.
     */
    @Override
    protected void updatePhase(long timeMs) {
        // Example: at 500 ms iTime is 0.5, fade sin(π/2) = 1, full black; at 250 ms fade ≈ 0.71,
        // so colours drop to about 0.29.
        setUniform1f(timeLocation, timeMs > duration ? 0f : timeMs / (float) duration);
    }
}
