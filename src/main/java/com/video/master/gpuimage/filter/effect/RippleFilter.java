package com.video.master.gpuimage.filter.effect;

import com.video.master.gpuimage.effect.shader.AnimatedFilter;

/**
 * Water ripple: rings spread from the middle of the picture and bend it as they pass, fading
 * as they grow. A new ripple starts every duration.
 */
public class RippleFilter extends AnimatedFilter {

    public RippleFilter() {
        // The ring front travels 1.2 heights over one duration. aspect scales x by width/height so
        // the rings stay round. The bend shrinks to nothing as iTime reaches 1.
        super(0f, 0f,
                "precision mediump float;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform float iTime;\n" +
                        "uniform float width;\n" +
                        "uniform float height;\n" +
                        "void main() {\n" +
                        "    vec2 aspect = vec2(max(width, 1.0) / max(height, 1.0), 1.0);\n" +
                        "    vec2 delta = (textureCoordinate - 0.5) * aspect;\n" +
                        "    float dist = length(delta);\n" +
                        "    float front = iTime * 1.2;\n" +
                        "    float wave = sin((dist - front) * 40.0) * exp(-abs(dist - front) * 12.0);\n" +
                        "    float amount = 0.02 * wave * (1.0 - iTime);\n" +
                        "    vec2 offset = dist > 0.0 ? delta / dist * amount / aspect : vec2(0.0);\n" +
                        "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate + offset);\n" +
                        "}"
        );
        // Ripple length in milliseconds. updatePhase divides by it, so it must be above zero.
        duration = 2000;
    }

    /**
     * iTime is the part of the ripple's life gone by, 0..1.
     */
    @Override
    protected void updatePhase(long timeMs) {
        // Capped at 1, so the value does not wrap. Past one duration the amount is 0 and the
        // picture is unbent. For example, 1000 ms of 2000 gives 0.5.
        setUniform1f(timeLocation, Math.min(1f, timeMs / (float) duration));
    }
}
