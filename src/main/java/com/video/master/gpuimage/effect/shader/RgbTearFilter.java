/*
 * Tears the image horizontally by shifting each row by a tangent of its pixel y times the time
 * uniform. It then multiplies red and blue by samples offset in opposite directions and dims
 * green. updatePhase drives the time uniform over a two-second duration.
 */
package com.video.master.gpuimage.effect.shader;

public class RgbTearFilter extends AnimatedFilter {

    public RgbTearFilter() {
        // Working in pixel units means the tan shift of amountx*10 is measured in pixels before
        // dividing back by iResolution. At iTime 0 the tan argument is 0, so rows stay in place;
        // as the argument nears odd multiples of pi/2, tan grows without bound and rows jump far.
        // With the default touch of 0, amountx is -1 and amounty is 3, so green is divided by 1.5.
        super(100.0f, 100.0f,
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
                        "float rand(vec2 co){\n" +
                        "    return fract(sin(dot(co.xy ,vec2(12.9898,78.233))) * 10.0);\n" +
                        "}\n" +
                        "\n" +
                        "void main(){\n" +
                        "    vec2 mouse = iMouse.x==0.?iResolution.xy:iMouse.xy;\n" +
                        "    float amountx = 0.0-mouse.x/iResolution.x*1.0;\n" +
                        "    float amounty = 2.0+mouse.y/iResolution.y*1.0;\n" +
                        "    vec2 coord = textureCoordinate.xy * iResolution.xy;\n" +
                        "\n" +
                        "    vec2 uv = vec2(coord.x + tan(coord.y * iTime * 10.0 * rand(vec2(iTime))) * (amountx*10.), coord.y) / iResolution.xy;\n" +
                        "    vec4 t = texture2D(inputImageTexture, uv);\n" +
                        "    vec4 tt = t;\n" +
                        "    tt.r *= texture2D(inputImageTexture, uv - (amountx*0.1) * tan(coord.y * rand(vec2(iTime)))).r * t.r * amounty;\n" +
                        "    tt.b *= texture2D(inputImageTexture, uv + (amountx*0.1) * tan(coord.y * rand(vec2(iTime)))).b * t.b * amounty;\n" +
                        "    tt.g /= amounty*0.5;\n" +
                        "    gl_FragColor = tt * 1.0;\n" +
                        "}"
        );
        // At 2000 ms updatePhase reaches 2*0.628318 ≈ 1.257; later times use the fixed constant.
        duration = 2000;
    }

    @Override
    protected void updatePhase(long timeMs) {
        float phase = timeMs > duration ? 0.031415902f : (float) (timeMs / (float) (duration / 2.0f) * 2.0f * 3.14159f * 0.1f);
        setUniform1f(timeLocation, phase);
    }
}
