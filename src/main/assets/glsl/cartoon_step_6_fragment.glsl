// Thickens the ink (3x3 minimum) and drops it from blown-out areas of the base tone.
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D uLine;
uniform vec2 uOffset;

void main() {
    float line = 1.0;
    for (int x = -1; x <= 1; x++) {
        for (int y = -1; y <= 1; y++) {
            vec2 offset = vec2(float(x), float(y)) * uOffset;
            line = min(line, texture2D(uLine, textureCoordinate + offset).r);
        }
    }
    float base = texture2D(inputImageTexture, textureCoordinate).r;
    line = mix(line, 1.0, smoothstep(0.92, 1.0, base));
    gl_FragColor = vec4(vec3(line), 1.0);
}
