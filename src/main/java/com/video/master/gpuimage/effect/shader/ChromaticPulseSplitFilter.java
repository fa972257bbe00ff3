/*
 * Supplies ChromaticPulseFilter's shader with three zoom strengths: each channel divides the
 * pixel's distance from the centre by its own factor that grows with iTime. Red, driven by
 * effectOffset, separates the most and blue the least, so the pulse fans out into three fringes.
 * Only red's factor depends on setOffset; green and blue use fixed rates.
 */
package com.video.master.gpuimage.effect.shader;

/**
 * Pulse that zooms red, green and blue by three different amounts.
 */
public class ChromaticPulseSplitFilter extends ChromaticPulseFilter {
    public ChromaticPulseSplitFilter() {
        // With offset 2.5 and iTime at its 0.25 peak, the factors are 1.375 for red, 0.7*0.25+1 =
        // 1.175 for green and 0.4*0.25+1 = 1.1 for blue. A pixel at x 0.9 therefore reads red from
        // 0.791, green from 0.840 and blue from 0.864.
        super(2.5f, 2.5f,
                "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform vec2 effectOffset;\n" +
                "uniform float iTime;\n" +
                "\n" +
                "void main() {\n" +
                "    float eX = (effectOffset.x - 1.0) * iTime + 1.0;\n" +
                "    float eY = (effectOffset.y - 1.0) * iTime + 1.0;\n" +
                "\n" +
                "    float eX2 = 0.7 * iTime + 1.0;\n" +
                "    float eY2 = 0.7 * iTime + 1.0;\n" +
                "\n" +
                "    float eX3 = 0.4 * iTime + 1.0;\n" +
                "    float eY3 = 0.4 * iTime + 1.0;\n" +
                "\n" +
                "    vec2 offsetCoordinate = vec2((textureCoordinate.x - 0.5) / eX + 0.5, (textureCoordinate.y - 0.5) / eY + 0.5);\n" +
                "    vec2 offsetCoordinate2 = vec2((textureCoordinate.x - 0.5) / eX2 + 0.5 , (textureCoordinate.y - 0.5) / eY2 + 0.5);\n" +
                "    vec2 offsetCoordinate3 = vec2((textureCoordinate.x - 0.5) / eX3 + 0.5 , (textureCoordinate.y - 0.5) / eY3 + 0.5);\n" +
                "\n" +
                "    vec3 col;\n" +
                "    col.r = texture2D(inputImageTexture, offsetCoordinate).r;\n" +
                "    col.g = texture2D(inputImageTexture, offsetCoordinate2).g;\n" +
                "    col.b = texture2D(inputImageTexture, offsetCoordinate3).b;\n" +
                "    gl_FragColor = vec4(col, 1.0);\n" +
                "}");
    }
}
