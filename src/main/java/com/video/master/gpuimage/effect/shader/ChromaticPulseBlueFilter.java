/*
 * Supplies ChromaticPulseFilter's shader for the blue channel: as iTime rises from 0 to 0.25 and
 * back, every pixel's distance from the centre is divided by a factor above 1. This magnifies the
 * image about its middle, with blue magnified more than red and green.
 */
package com.video.master.gpuimage.effect.shader;

/**
 * Pulse that zooms the blue channel apart from red and green.
 */
public class ChromaticPulseBlueFilter extends ChromaticPulseFilter {
    public ChromaticPulseBlueFilter() {
        // Offsets of 2.5 make blue's factor 1.5*iTime+1 and red and green's 0.5*iTime+1; at the
        // 0.25 peak these are 1.375 and 1.125. The pixel at x 0.9 then takes blue from 0.791 and
        // red and green from 0.856, and the split vanishes when iTime is 0.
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
                "    float eX2 = 0.5 * iTime + 1.0;\n" +
                "    float eY2 = 0.5 * iTime + 1.0;\n" +
                "\n" +
                "    vec2 offsetCoordinate = vec2((textureCoordinate.x - 0.5) / eX + 0.5, (textureCoordinate.y - 0.5) / eY + 0.5);\n" +
                "    vec2 offsetCoordinate2 = vec2((textureCoordinate.x - 0.5) / eX2 + 0.5, (textureCoordinate.y - 0.5) / eY2 + 0.5);\n" +
                "\n" +
                "    vec3 col;\n" +
                "    col.b = texture2D(inputImageTexture, offsetCoordinate).b;\n" +
                "    col.rg = texture2D(inputImageTexture, offsetCoordinate2).rg;\n" +
                "    gl_FragColor = vec4(col, 1.0);\n" +
                "}");
    }
}
