/*
 * Pixelates the picture and snaps each block to the closest of four fixed colours, in a fragment
 * shader run over the whole frame. The texture coordinate is floored to a grid 1/200 wide and
 * 1/320 tall, so every fragment in one cell samples the same texel. The sampled colour is compared
 * with black, white, cyan and magenta by four-component distance, alpha included, and the nearest
 * of them is written.
 */
package com.video.master.gpuimage.filter.effect;

import com.video.master.gpuimage.filter.BaseFilter;

/**
 * CGA colour space: the picture in 320x240 blocks, each turned into the nearest of the four
 * CGA colours (black, cyan, magenta, white).
 */
public class CGAColorspaceFilter extends BaseFilter {
    /**
     * Ties follow the order of the if chain: a colour equally close to black and white comes out
     * black, and magenta is chosen only when it is strictly closest. Example: x = 0.013 with a
     * divisor of 0.005 floors to 0.010.
     */
    public static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec2 sampleDivisor = vec2(1.0 / 200.0, 1.0 / 320.0);\n" +
            "    highp vec2 samplePos = textureCoordinate - mod(textureCoordinate, sampleDivisor);\n" +
            "    highp vec4 color = texture2D(inputImageTexture, samplePos);\n" +
            "    mediump vec4 colorCyan = vec4(85.0 / 255.0, 1.0, 1.0, 1.0);\n" +
            "    mediump vec4 colorMagenta = vec4(1.0, 85.0 / 255.0, 1.0, 1.0);\n" +
            "    mediump vec4 colorWhite = vec4(1.0, 1.0, 1.0, 1.0);\n" +
            "    mediump vec4 colorBlack = vec4(0.0, 0.0, 0.0, 1.0);\n" +
            "    mediump vec4 endColor;\n" +
            "    highp float blackDistance = distance(color, colorBlack);\n" +
            "    highp float whiteDistance = distance(color, colorWhite);\n" +
            "    highp float magentaDistance = distance(color, colorMagenta);\n" +
            "    highp float cyanDistance = distance(color, colorCyan);\n" +
            "    mediump vec4 finalColor;\n" +
            "    highp float colorDistance = min(magentaDistance, cyanDistance);\n" +
            "    colorDistance = min(colorDistance, whiteDistance);\n" +
            "    colorDistance = min(colorDistance, blackDistance);\n" +
            "    if (colorDistance == blackDistance) {\n" +
            "        finalColor = colorBlack;\n" +
            "    } else if (colorDistance == whiteDistance) {\n" +
            "        finalColor = colorWhite;\n" +
            "    } else if (colorDistance == cyanDistance) {\n" +
            "        finalColor = colorCyan;\n" +
            "    } else {\n" +
            "        finalColor = colorMagenta;\n" +
            "    }\n" +
            "    gl_FragColor = finalColor;\n" +
            "}";

    public CGAColorspaceFilter() {
        // The pass-through vertex shader leaves all the work to the fragment stage, which uses no
        // uniform beyond the input texture.
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
