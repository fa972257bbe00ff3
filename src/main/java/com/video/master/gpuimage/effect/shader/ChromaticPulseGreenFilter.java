/*
 * Supplies ChromaticPulseFilter's shader for the green channel: while iTime pulses between 0 and
 * 0.25, each pixel's offset from the centre is divided by a factor above 1. Green is enlarged more
 * strongly than red and blue, so a green fringe grows at the edges.
 */
package com.video.master.gpuimage.effect.shader;

/**
 * Pulse that zooms the green channel apart from red and blue.
 */
public class ChromaticPulseGreenFilter extends ChromaticPulseFilter {
    public ChromaticPulseGreenFilter() {
        // With both offsets 2.5, green's factor is 1.5*iTime+1 and the other two use 0.5*iTime+1,
        // i.e. 1.375 and 1.125 at the peak. A pixel at y 0.1 reads green from 0.209 and red and
        // blue from 0.144.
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
                "\n" +
                "    vec2 offsetCoordinate2 = vec2((textureCoordinate.x - 0.5) / eX2 + 0.5, (textureCoordinate.y - 0.5) / eY2 + 0.5);\n" +
                "\n" +
                "    vec3 col;\n" +
                "    col.g = texture2D(inputImageTexture, offsetCoordinate).g;\n" +
                "    col.rb = texture2D(inputImageTexture, offsetCoordinate2).rb;\n" +
                "    gl_FragColor = vec4(col, 1.0);\n" +
                "}");
    }
}
