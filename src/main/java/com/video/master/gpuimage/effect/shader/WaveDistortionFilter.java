/*
 * Produces an animated wave distortion with a colour wash: the shader displaces each pixel by a
 * sine in x and a cosine in y of the other coordinate plus iTime. It then adds a gradient tint,
 * and both effects are scaled by the touch x relative to width. updatePhase makes iTime sweep down
 * and back up over a 5000-long cycle, so the cycle's end meets its start.
 */
package com.video.master.gpuimage.effect.shader;

public class WaveDistortionFilter extends AnimatedFilter {
    public WaveDistortionFilter() {
        // Touch (300, 500) is never replaced here, so for width 1080 amountx ≈ 0.278: the
        // displacement reaches 30*0.278 ≈ 8.3 pixels and the tint is multiplied by 0.278.
        super(300.0f, 500.0f,
                "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform float iTime;\n" +
                "uniform float touchX;\n" +
                "uniform float touchY;\n" +
                "#define iMouse vec2(touchX,touchY)\n" +
                "uniform float width;\n" +
                "uniform float height;\n" +
                "#define iResolution vec2(width,height)\n" +
                "void main(){\n" +
                "    vec2 mouse = iMouse.x==0.?iResolution.xy:iMouse.xy;\n" +
                "    float amountx = 0.0+mouse.x/iResolution.x*1.0;\n" +
                "    float amounty = 0.0+mouse.y/iResolution.y*1.0;\n" +
                "    vec2 size = vec2(50.0, 50.0);\n" +
                "    vec2 distortion = vec2((30.0 * amountx), (30.0 * amountx));\n" +
                "    float speed = .75;\n" +
                "\n" +
                "    vec2 coord = textureCoordinate.xy * iResolution.xy;\n" +
                "\n" +
                "    vec2 transformed = vec2(\n" +
                "    coord.x + sin(coord.y / size.x + iTime * speed) * distortion.x,\n" +
                "    coord.y + cos(coord.x / size.y + iTime * speed) * distortion.y);\n" +
                "\n" +
                "    vec2 relCoord = textureCoordinate;\n" +
                "    gl_FragColor = texture2D(inputImageTexture, transformed / iResolution.xy)\n" +
                "    + vec4((cos(relCoord.x + iTime * speed * 4.0) + 1.0) / 2.0,\n" +
                "    (relCoord.x + relCoord.y) / 2.0,\n" +
                "    (sin(relCoord.y + iTime * speed) + 1.0) / 2.0, 0 ) / (1. / amountx);\n" +
                "}");
        duration = 5000;
    }

    @Override
    protected void updatePhase(long timeElapsed) {
        float t;
        // Reached only during a delay or on the frame that restarts the cycle.
        if (timeElapsed > duration) {
            t = 0.031415902f;
        } else if (timeElapsed > duration / 2) {
            // Second half: elapsed 2500 to 5000 maps iTime from ≈ 3.14 up to ≈ 6.28.
            t = timeElapsed / (float) (duration / 2) * 2.0f * 3.14159f * 0.5f;
        } else {
            // First half mirrors it: elapsed 0 gives ≈ 6.28 and 2500 gives ≈ 3.14, so the curve is
            // continuous at the midpoint and each cycle starts where the last one ended.
            t = (duration - timeElapsed) / (float) (duration / 2) * 2.0f * 3.14159f * 0.5f;
        }
        setUniform1f(timeLocation, t);
    }

}
