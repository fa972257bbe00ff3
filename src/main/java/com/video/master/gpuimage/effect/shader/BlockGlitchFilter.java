/*
 * Produces a digital block glitch: the shader splits the image into square cells and looks up a
 * second texture at each cell's coordinates. When that value falls under a time-driven threshold,
 * it offsets the red and blue samples ten times as far as green. It uses the AnimatedFilter cycle
 * with a 200-long duration and its own, much slower iTime curve. It replaces the touch point with
 * a third of the output size whenever the size changes.
 */
package com.video.master.gpuimage.effect.shader;

public class BlockGlitchFilter extends AnimatedFilter {
    public BlockGlitchFilter() {
        // A starting touch of (0, 0) makes the shader take the full resolution as the mouse,
        // giving amountx = 1 - 2 = -1. Both thresholds are then at or below zero, so no cell is
        // displaced until onOutputSizeChanged sets a real point.
        super(0.0f, 0.0f,
                "precision mediump float;\n" +
                "varying mediump vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform float iTime;\n" +
                "uniform float touchX;\n" +
                "uniform float touchY;\n" +
                "#define iMouse vec2(touchX,touchY)\n" +
                "uniform float width;\n" +
                "uniform float height;\n" +
                "#define iResolution vec2(width,height)\n" +
                "\n" +
                "void main() {\n" +
                "    vec2 mouse = iMouse.x==0.?iResolution.xy:iMouse.xy;\n" +
                "    float amountx = 1.0-mouse.x/iResolution.x*2.0;\n" +
                "    float amounty = 5.0+mouse.y/iResolution.y*25.0;\n" +
                "\n" +
                "    vec2 uv = textureCoordinate;\n" +
                "    vec2 coord = textureCoordinate.xy * iResolution.xy;\n" +
                "    vec2 block = floor(coord.xy / vec2(iResolution.x/amounty));\n" +
                "    vec2 uv_noise = block / vec2(iResolution.x/amounty);\n" +
                "    uv_noise += floor(vec2(iTime) * vec2(iResolution.x, iResolution.y)) / vec2(iResolution.x/amounty);\n" +
                "\n" +
                "    float block_thresh = pow(fract(iTime * 1236.0453), 2.0) * (1.5 * amountx);\n" +
                "    float line_thresh = pow(fract(iTime * 2236.0453), 3.0) * (1.0 * amountx);\n" +
                "    vec2 uv_r = uv, uv_g = uv, uv_b = uv;\n" +
                "    if (texture2D(inputImageTexture2, uv_noise).r < block_thresh ||\n" +
                "    texture2D(inputImageTexture2, vec2(uv_noise.y, 0.0)).g < line_thresh) {\n" +
                "    vec2 dist = (fract(uv_noise) - .5) * .3;\n" +
                "    uv_r += dist * 2.0;\n" +
                "    uv_g += dist * 0.2;\n" +
                "    uv_b += dist * 2.0;\n" +
                "    }\n" +
                "    gl_FragColor.r = texture2D(inputImageTexture, uv_r).r;\n" +
                "    gl_FragColor.g = texture2D(inputImageTexture, uv_g).g;\n" +
                "    gl_FragColor.b = texture2D(inputImageTexture, uv_b).b;\n" +
                "    gl_FragColor.a = 1.0;\n" +
                "}");
        // With delay 0, a cycle restarts once more than 200 has elapsed.
        duration = 200;
    }

    @Override
    protected void updatePhase(long timeElapsed) {
        float t;
        if (timeElapsed > duration) {
            t = 0.031415902f;
        } else {
            // Elapsed is divided by 1000 and scaled by 0.005*2*3.14159, so iTime climbs only to
            // about 0.00628 at 200; the shader multiplies it by over 1000 inside fract, so the
            // thresholds still change from frame to frame.
            t = timeElapsed / (float) (duration * 5) * 2.0f * 3.14159f * 0.005f;
        }
        setUniform1f(timeLocation, t);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Integer division: width 1080 gives touchX 360, so amountx = 1 - 2/3 ≈ 0.33 and amounty =
        // 5 + 25/3 ≈ 13.3, making cells 1080/13.3 ≈ 81 pixels wide.
        setUniform1f(touchXLocation, width / 3);
        setUniform1f(touchYLocation, height / 3);
    }
}
