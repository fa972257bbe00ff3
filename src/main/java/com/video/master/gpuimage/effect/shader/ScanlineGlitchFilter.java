/*
 * Produces a scanline glitch: the shader steps iTime into whole frames, picks random horizontal
 * bands and, within them, slides the sample left and vertically. It then takes one colour channel,
 * chosen by a per-step random value, from a further shifted spot while the other two come from the
 * band-shifted spot. It uses a 2000-long AnimatedFilter cycle, the same iTime curve as
 * RgbNoiseFilter, and resets the touch point to a third of the output size on each size change.
 */
package com.video.master.gpuimage.effect.shader;

public class ScanlineGlitchFilter extends AnimatedFilter {
    /**
     * rnd <= 1.0 covers every fract result, so exactly one channel is always replaced, and col
     * starts at vec4(1.0) so alpha stays 1.
     */
    public ScanlineGlitchFilter() {
        // The start (0.5, 0.5) is non-zero, so the shader uses it directly: with width 1080,
        // amountx is about 0.0105 and the shifts stay tiny until onOutputSizeChanged sets a larger
        // point.
        super(0.5f, 0.5f,
                "" +
                "precision mediump float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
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
                "void main() {\n" +
                "    vec2 mouse = iMouse.x==0.?iResolution.xy:iMouse.xy;\n" +
                "    float amountx = 0.01+mouse.x/iResolution.x*1.;\n" +
                "    float amounty = 0.01+mouse.y/iResolution.y*1.;\n" +
                "    vec2 uv = textureCoordinate;\n" +
                "    vec2 uv1 = textureCoordinate;\n" +
                "    float time = floor(iTime*30.);\n" +
                "    float rnd = random2d(vec2(time, 10.));\n" +
                "\n" +
                "    for (float i = 0.0; i < 1.; i += 0.2) {\n" +
                "        if(uv1.y<random2d(vec2(time, i))&&uv1.y>random2d(vec2(time, i+12.))){\n" +
                "            uv1.x -= amountx*0.1;\n" +
                "            uv1.y = uv.y+((rnd+i)/20.)*amountx;\n" +
                "        }\n" +
                "    }\n" +
                "    vec4 col = vec4(1.0);\n" +
                "    if ( rnd <= 0.3 ) {\n" +
                "        col.r = texture2D(inputImageTexture, uv1+vec2((amountx*0.1)*rnd, 0.)).r;\n" +
                "        col.gb = texture2D(inputImageTexture, uv1).gb;\n" +
                "    } else if ( rnd <= 0.6 ) {\n" +
                "        col.g = texture2D(inputImageTexture, uv1+vec2((amountx*0.1)*rnd, 0.)).g;\n" +
                "        col.rb = texture2D(inputImageTexture, uv1).rb;\n" +
                "    } else if ( rnd <= 1.0 ) {\n" +
                "        col.b = texture2D(inputImageTexture, uv1+vec2((amountx*0.1)*rnd, 0.)).b;\n" +
                "        col.rg = texture2D(inputImageTexture, uv1).rg;\n" +
                "    }\n" +
                "    gl_FragColor = col;\n" +
                "}");
        duration = 2000;
    }

    @Override
    protected void updatePhase(long timeElapsed) {
        float t;
        if (timeElapsed > duration) {
            t = 0.031415902f;
        } else {
            // Elapsed 2000 gives ≈ 1.257, so floor(iTime*30) runs from 0 to 37 over a cycle,
            // giving a new band pattern at each step.
            t = timeElapsed / (duration / 2.0f) * 2.0f * 3.14159f * 0.1f;
        }
        setUniform1f(timeLocation, t);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Width 1080 gives touchX 360 and amountx ≈ 0.343: bands slide left by about 0.034 and
        // vertically by (rnd+i)/20*0.343, and the chosen channel moves a further 0.034*rnd.
        setUniform1f(touchXLocation, width / 3);
        setUniform1f(touchYLocation, height / 3);
    }
}
