/*
 * Shifts alternating horizontal stripes of the frame left and right. The affected rows are picked
 * by a trigonometric test on the fragment's window y and the time uniform, and the red channel is
 * also offset sideways. onOutputSizeChanged puts the touch point at the frame center whenever the
 * size changes, which fixes the shift amounts. updatePhase advances the time uniform by wall-clock
 * seconds rather than by a fraction of duration.
 */
package com.video.master.gpuimage.effect.shader;

public class LineGlitchFilter extends AnimatedFilter {

    public LineGlitchFilter() {
        super(100.0f, 100.0f,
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
                        "void main(){\n" +
                        "    vec2 mouse = iMouse.x==0.?iResolution.xy:iMouse.xy;\n" +
                        "    float amountx = 0.0-mouse.x/iResolution.x*1.0;\n" +
                        "    float amounty = 0.0-mouse.y/iResolution.y*0.05;\n" +
                        "    vec4 fg = vec4(0.08, 0.07, 0.08, 1.0);\n" +
                        "    vec4 bg = vec4(0.5, 0.14, 0.1, 1.0);\n" +
                        "    vec2 uv = textureCoordinate;\n" +
                        "    float t1 = fract(amounty);\n" +
                        "    if(sin(1.0 + t1 * 3.0 + tan(gl_FragCoord.y * (amounty*0.4*sin(iTime/5.))) - sqrt(gl_FragCoord.y * t1)) >= 0.7) {\n" +
                        "        float y = uv.y * 12.0;\n" +
                        "        if(y - floor(y) >= 0.5){\n" +
                        "            uv.x += amountx*0.1;\n" +
                        "        } else {\n" +
                        "            uv.x -= amountx*0.1;\n" +
                        "        }\n" +
                        "    }\n" +
                        "    gl_FragColor.r = texture2D(inputImageTexture, uv+vec2(amountx*0.04,0.0)).r;\n" +
                        "    gl_FragColor.gb = texture2D(inputImageTexture, uv).gb;\n" +
                        "    gl_FragColor.a = 1.0;\n" +
                        "}"
        );
        // The phase here grows by about 0.314 per second whatever this value is; duration only
        // sets when it switches to the fixed constant, and at 20000 ms the phase is about 6.28.
        duration = 20000;
    }

    @Override
    protected void updatePhase(long timeMs) {
        // Past the duration the phase stays at a fixed small value
        float phase = timeMs > duration ? 0.031415902f : (float) (timeMs / 1000.0f * 2.0f * 3.14159f * 0.05f);
        setUniform1f(timeLocation, phase);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // A centered touch gives amountx -0.5 and amounty -0.025 in the shader. Stripes 1/24 of
        // the height tall then move by 0.05 in texture units, and red is sampled 0.02 to the left.
        // Integer division means a width of 1 gives touchX 0, which makes the shader fall back to
        // the full resolution.
        setUniform1f(touchXLocation, width / 2);
        setUniform1f(touchYLocation, height / 2);
    }
}
