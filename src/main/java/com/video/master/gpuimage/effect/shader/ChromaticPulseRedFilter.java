/*
 * Supplies ChromaticPulseFilter's shader for the red channel: during each pulse, iTime up to 0.25
 * shrinks each pixel's distance from the centre. Red shrinks faster than green and blue, so red
 * appears magnified past the others.
 */
package com.video.master.gpuimage.effect.shader;

/**
 * Pulse that zooms the red channel apart from green and blue.
 */
public class ChromaticPulseRedFilter extends ChromaticPulseFilter {
    public ChromaticPulseRedFilter() {
        // Offsets 2.5 give red the factor 1.5*iTime+1 and green and blue 0.5*iTime+1; at the 0.25
        // peak, a pixel at x 0.8 reads red from 0.718 and green and blue from 0.767. At iTime 0
        // all three coincide.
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
                "    col.r = texture2D(inputImageTexture, offsetCoordinate).r;\n" +
                "    col.gb = texture2D(inputImageTexture, offsetCoordinate2).gb;\n" +
                "    gl_FragColor = vec4(col, 1.0);\n" +
                "}");
    }
}
