// Softens the ink edges (3x3 box) and lays a light shade over the dark areas of the base tone.
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D uLine;
uniform vec2 uOffset;

void main() {
    float line = 0.0;
    for (int x = -1; x <= 1; x++) {
        for (int y = -1; y <= 1; y++) {
            vec2 offset = vec2(float(x), float(y)) * uOffset;
            line += texture2D(uLine, textureCoordinate + offset).r;
        }
    }
    line /= 9.0;
    float base = texture2D(inputImageTexture, textureCoordinate).r;
    line *= mix(0.85, 1.0, smoothstep(0.2, 0.5, base));
    gl_FragColor = vec4(vec3(line), 1.0);
}
