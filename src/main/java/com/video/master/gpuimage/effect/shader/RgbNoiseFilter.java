/*
 * Produces RGB split noise: each frame the shader keeps the image but replaces one colour channel,
 * picked from iTime, with a sample from a shifted position. The shift combines a fixed offset, the
 * touch point and a random amount up to 0.1. The filter uses a 2000-long cycle with its own faster
 * iTime curve and resets the touch point to a third of the output size whenever the size changes.
 */
package com.video.master.gpuimage.effect.shader;

public class RgbNoiseFilter extends AnimatedFilter {
    public RgbNoiseFilter() {
        // A starting touch of (0, 0) makes the shader use the full resolution as the mouse, giving
        // amountx -1 and amounty 1 until onOutputSizeChanged runs. randomNew(iTime) below 0.33
        // replaces green, below 0.66 replaces red, and otherwise replaces blue.
        super(0.0f, 0.0f,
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
                "    return fract(sin(dot(n, vec2(12.9898, 4.1414))) * 0.7);\n" +
                "}\n" +
                "\n" +
                "/**\n" +
                "* 随机距离\n" +
                "*/\n" +
                "float randomNew2(float value) {\n" +
                "    return fract(sin(value) * 12.0);\n" +
                "}\n" +
                "\n" +
                "float randomRange (float value, in float min, in float max) {\n" +
                "    return min + randomNew2(value) * (max - min);\n" +
                "}\n" +
                "\n" +
                "float SPEED = 0.6;\n" +
                "\n" +
                "/**\n" +
                "* 随机颜色\n" +
                "*/\n" +
                "float randomNew(float value) {\n" +
                "    return fract(sin(value) * 3.0);\n" +
                "}\n" +
                "\n" +
                "void main() {\n" +
                "    vec2 mouse = iMouse.x==0.?iResolution.xy:iMouse.xy;\n" +
                "    float amountx = 0.0-mouse.x/iResolution.x*1.0;\n" +
                "    float amounty = 0.0+mouse.y/iResolution.y*1.0;\n" +
                "    float time = floor(iTime * SPEED * 60.0);\n" +
                "    vec2 uv = textureCoordinate;\n" +
                "    vec3 outCol = texture2D(inputImageTexture, uv).rgb;\n" +
                "    float rnd = randomNew(iTime);\n" +
                "    vec2 colOffset = vec2(randomRange(iTime, 0.0, 0.1),\n" +
                "        randomRange(iTime, 0.0, 0.1));\n" +
                "    if (rnd < 0.33){\n" +
                "        outCol.g = texture2D(inputImageTexture, vec2((uv.x+amountx/4.)+0.14, (uv.y+amounty/4.)) - colOffset).g;\n" +
                "    } else if (rnd < 0.66){\n" +
                "        outCol.r = texture2D(inputImageTexture, vec2((uv.x+amountx/4.)+0.14, (uv.y+amounty/4.)) - colOffset).r;\n" +
                "    } else {\n" +
                "        outCol.b = texture2D(inputImageTexture, vec2((uv.x+amountx/4.)+0.14, (uv.y+amounty/4.)) - colOffset).b;\n" +
                "    }\n" +
                "    gl_FragColor = vec4(outCol,1.0);\n" +
                "}");
        // With delay 0, the cycle restarts after more than 2000 has elapsed.
        duration = 2000;
    }

    @Override
    protected void updatePhase(long timeElapsed) {
        float t;
        if (timeElapsed > duration) {
            t = 0.031415902f;
        } else {
            // Divides by half the duration and scales by 0.1*2*3.14159: elapsed 1000 gives ≈ 0.628
            // and elapsed 2000 gives ≈ 1.257.
            t = timeElapsed / (duration / 2.0f) * 2.0f * 3.14159f * 0.1f;
        }
        setUniform1f(timeLocation, t);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Width 1080 gives touchX 360, so amountx = -1/3 and amounty = 1/3. The replaced channel
        // is read from x + 0.057 and y + 0.083, minus a random colOffset; its two components come
        // from identical calls and are therefore equal.
        setUniform1f(touchXLocation, width / 3);
        setUniform1f(touchYLocation, height / 3);
    }
}
