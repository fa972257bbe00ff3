// Ink drawing on white.
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D uLine;

void main() {
    gl_FragColor = vec4(vec3(texture2D(uLine, textureCoordinate).r), 1.0);
}
