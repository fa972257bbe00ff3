/*
 * Produces horizontal line tearing: the shader hashes two grids of cells, a fixed 140-pixel one
 * and a touch-sized one, multiplies powers of the two hashes into a sparse noise value and shifts
 * each pixel's sample horizontally by it. The hash is reseeded as floor(iTime*100), so it changes
 * in steps through a 1000-long cycle. The touch point is reset to a third of the output size on
 * each size change.
 */
package com.video.master.gpuimage.effect.shader;

public class LineNoiseFilter extends AnimatedFilter {
    public LineNoiseFilter() {
        // The starting point (200, -100) applies only until onOutputSizeChanged replaces it.
        super(200.0f, -100.0f,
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
                "float rng2(vec2 seed) {\n" +
                "    return fract(sin(dot(seed * floor(iTime * 100.), vec2(2.0,3.0))) * 1.0);\n" +
                "}\n" +
                "\n" +
                "float rng(float seed) {\n" +
                "    return rng2(vec2(seed, 1.0));\n" +
                "}\n" +
                "\n" +
                "void main() {\n" +
                "    vec2 mouse = iMouse.x==0.?iResolution.xy:iMouse.xy;\n" +
                "    float amountx = 0.0-mouse.x/iResolution.x*100.0;\n" +
                "    float amounty = 3.0+mouse.y/iResolution.y*200.0;\n" +
                "    vec2 uv = textureCoordinate;\n" +
                "    vec2 blockS = floor(uv * vec2(iResolution.x / 140., iResolution.y / 140.));\n" +
                "    vec2 blockL = floor(uv * vec2(iResolution.x / amounty, iResolution.y / amounty));\n" +
                "    float lineNoise = pow(rng2(blockS), 8.0) * pow(rng2(blockL), 3.0) * (0.5 * amountx);\n" +
                "    gl_FragColor = vec4(texture2D(inputImageTexture, uv - vec2(lineNoise * (0.0005 * amountx) * rng(31.0), 0)));\n" +
                "}");
        duration = 1000;
    }

    @Override
    protected void updatePhase(long timeElapsed) {
        // Same curve as AnimatedFilter's default: with duration 1000, elapsed 500 gives ≈ 0.157
        // and the end ≈ 0.314. floor(iTime*100) therefore runs from 0 to 31 and is 0 for about the
        // first 32 of each cycle, when the hash seed is zero and no line moves.
        float t;
        if (timeElapsed > duration) {
            t = 0.031415902f;
        } else {
            t = timeElapsed / (float) (duration) * 2.0f * 3.14159f * 0.05f;
        }
        setUniform1f(timeLocation, t);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // A touch at a third of the size gives amountx = -100/3 ≈ -33.3 and amounty ≈ 69.7. The
        // shift multiplies 0.5*amountx by 0.0005*amountx, so the signs cancel and the noise
        // product is scaled by about 0.28.
        setUniform1f(touchXLocation, width / 3);
        setUniform1f(touchYLocation, height / 3);
    }
}
