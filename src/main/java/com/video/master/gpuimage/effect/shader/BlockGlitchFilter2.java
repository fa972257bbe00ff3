/*
 * Renders a glitch in which a horizontal band of the frame gets its red channel taken from a
 * vertically offset sample and tripled. The band's vertical position comes from the touchY uniform
 * as amounty = 1 - touchY/height. Its edges jitter with a hash of a time value that changes in
 * steps of twenty per time unit. updatePhase turns elapsed milliseconds into the shader time and,
 * inside set phase ranges, moves the touch point to a random pixel, so the band jumps while it
 * plays.
 */
package com.video.master.gpuimage.effect.shader;

public class BlockGlitchFilter2 extends AnimatedFilter {

    public BlockGlitchFilter2() {
        super(200.0f, 400.0f,
                "precision lowp float;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform float iTime;\n" +
                        "uniform float touchX;\n" +
                        "uniform float touchY;\n" +
                        "#define iMouse vec2(touchX,touchY)\n" +
                        "uniform float width;\n" +
                        "uniform float height;\n" +
                        "#define iResolution vec2(width,height)\n" +
                        "\n" +
                        "float random2d(vec2 n) {\n" +
                        "    return fract(sin(dot(n, vec2(12.9898, 4.1414))) * 10.0);\n" +
                        "}\n" +
                        "\n" +
                        "void main(){\n" +
                        "    vec2 mouse = iMouse.x==0.?iResolution.xy:iMouse.xy;\n" +
                        "    float amountx = 0.0-mouse.x/iResolution.x*1.;\n" +
                        "    float amounty = 0.0+mouse.y/iResolution.y*1.;\n" +
                        "    amounty = 1.0-amounty;\n" +
                        "    vec2 uv = textureCoordinate;\n" +
                        "    float time = floor(iTime*20.);\n" +
                        "    float rnd = random2d(vec2(time, 10.));\n" +
                        "    vec4 col = texture2D(inputImageTexture, uv);\n" +
                        "    float rnd2 = random2d(vec2(time, 10.));\n" +
                        "    float rnd3 = random2d(vec2(time, 20.));\n" +
                        "    if( uv.y > amounty-0.1+(rnd2/5.) && uv.y < amounty+0.01+(rnd3/5.) )\n" +
                        "    col.r = texture2D(inputImageTexture, uv+vec2(0.0,rnd/10.0)).r * 3.0;\n" +
                        "    gl_FragColor = col;\n" +
                        "}"
        );
        // updatePhase scales against this value: at timeMs 2000 the phase reaches 1*2*3.14159*0.05
        // ≈ 0.314, and any later time falls back to the fixed constant.
        duration = 2000;
        delay = 0;
    }

    @Override
    protected void updatePhase(long timeMs) {
        // Linear in time up to duration, e.g. timeMs 1000 gives 0.5*0.314159 ≈ 0.157, which the
        // shader floors as floor(0.157*20) = 3, so the glitch hash changes in discrete steps
        // rather than smoothly.
        float phase = timeMs > duration ? 0.031415902f : (float) (timeMs / (float) duration * 2.0f * 3.14159f * 0.05f);
        setUniform1f(timeLocation, phase);
        // Within these phase windows the glitch band jumps to a random position
        if ((phase > 0.1f && phase < 0.2f) || (phase > 0.6f && phase < 0.7f)) {
            // Re-rolled on every call while the phase stays in range; phase 0.1 to 0.2 spans about
            // timeMs 637 to 1273. nextInt throws if width or height is not positive, so the output
            // size must be set before this runs.
            initialX = random.nextInt(width);
            initialY = random.nextInt(height);
            setUniform1f(touchXLocation, initialX);
            setUniform1f(touchYLocation, initialY);
        }
    }
}
