/*
 * Produces a colour-band glitch: the shader shifts the whole frame vertically by a random amount
 * and, in up to five random horizontal bands, multiplies two of the three colour channels by a
 * random gain. The random choices are seeded by iTime stepped into whole numbers, so the pattern
 * jumps rather than flows. iTime comes from AnimatedFilter's default curve over its 600-long
 * cycle.
 */
package com.video.master.gpuimage.effect.shader;

public class ColorLineGlitchFilter extends AnimatedFilter {
    /**
     * floor(iTime*20) over iTime 0 to about 0.314 gives step values 0 to 6 per cycle; a band whose
     * random value is below 0.3 scales its channels by up to 3, and one at 0.9 or above leaves the
     * colour alone.
     */
    public ColorLineGlitchFilter() {
        // touchY starts at 100 and this class never replaces it, so the shader takes its touchY >
        // 0 branch; at touchY 0 or below, the frame would pass through unchanged.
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
                "float random2d(vec2 n) {\n" +
                "return fract(sin(dot(n, vec2(12.9898, 4.1414))) * 10.0);\n" +
                "}\n" +
                "\n" +
                "void main(){\n" +
                "    vec2 uv = textureCoordinate;\n" +
                "    if (touchY > 0.0){\n" +
                "        float time = floor(iTime*20.);\n" +
                "        float rnd = random2d(vec2(time, 10.));\n" +
                "        vec4 col = (texture2D(inputImageTexture, uv+vec2(0.0,rnd/10.)));\n" +
                "        for (float i = 0.0; i < 5.0; i += 1.0) {\n" +
                "            float rnd = random2d(vec2(time, i*10.));\n" +
                "            float rnd2 = random2d(vec2(time, 10.+i));\n" +
                "            float rnd3 = random2d(vec2(time, 20.+i));\n" +
                "            if (rnd<.30){\n" +
                "                if( uv.y < rnd2 && uv.y > rnd3 )\n" +
                "                col.rg = col.rg * rnd*10.;\n" +
                "            } else if (rnd<0.60){\n" +
                "                if( uv.y < rnd2 && uv.y > rnd3 )\n" +
                "                col.gb = col.gb * rnd*10.;\n" +
                "            }else if (rnd<.90){\n" +
                "                if( uv.y < rnd2 && uv.y > rnd3 )\n" +
                "                col.rb = col.rb * rnd*10.;\n" +
                "            }\n" +
                "        }\n" +
                "        gl_FragColor = col;\n" +
                "    } else {\n" +
                "        gl_FragColor = texture2D(inputImageTexture, uv);\n" +
                "    }\n" +
                "}");
    }
}
