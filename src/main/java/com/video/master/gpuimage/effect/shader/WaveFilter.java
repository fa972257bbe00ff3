/*
 * Bends the red and blue channels sideways along a sine wave that scrolls vertically, while green
 * is sampled undisplaced, giving a wavy color split. updatePhase advances the time uniform by
 * elapsed seconds for up to twenty seconds.
 */
package com.video.master.gpuimage.effect.shader;

public class WaveFilter extends AnimatedFilter {

    public WaveFilter() {
        // The displacement is multiplied by sin(uv.y*3.14), which is near zero at the top and
        // bottom edges and largest mid-frame, and by sin(iTime), which pulses the whole wave.
        // POWER is -0.5 with the default touch of 0.
        super(200.0f, 300.0f,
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
                        "\n" +
                        "void main() {\n" +
                        "    vec2 mouse = iMouse.x==0.?iResolution.xy:iMouse.xy;\n" +
                        "    float amountx = 0.0-mouse.x/iResolution.x*0.5;\n" +
                        "    float amounty = 0.0+mouse.y/iResolution.y*1.0;\n" +
                        "    float POWER = amountx;\n" +
                        "    float VERTICAL_SPREAD = 4.0;\n" +
                        "    float ANIM_SPEED = 0.4;\n" +
                        "    vec2 uv = textureCoordinate;\n" +
                        "    vec2 uv1 = textureCoordinate;\n" +
                        "    float y = (uv.y + iTime * ANIM_SPEED) * VERTICAL_SPREAD;\n" +
                        "    uv.x += (sin(y) + sin(y * 0.0) * 0.2 + sin(y * 0.0) * 0.03) * POWER * sin(uv.y * 3.14) * sin(iTime);\n" +
                        "    float r = texture2D(inputImageTexture, uv).r;\n" +
                        "    float g = texture2D(inputImageTexture, uv1).g;\n" +
                        "    float b = texture2D(inputImageTexture, uv).b;\n" +
                        "    gl_FragColor = vec4(r,g,b,1.0);\n" +
                        "}"
        );
        duration = 20000;
    }

    @Override
    protected void updatePhase(long timeMs) {
        // The phase grows by 0.628 per second. At 5000 ms it is about 3.1416, where sin(iTime) is
        // near zero and the image is almost undistorted.
        float phase = timeMs > duration ? 0.031415902f : (float) (timeMs / 1000.0F * 2.0f * 3.14159f * 0.1f);
        setUniform1f(timeLocation, phase);
    }
}
