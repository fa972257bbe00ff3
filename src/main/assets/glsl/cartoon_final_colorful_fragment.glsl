// The picture in flat colour bands, inked with the line drawing.
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D uLine;

void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 banded = floor(color.rgb * 8.0 + 0.5) / 8.0;
    float line = texture2D(uLine, textureCoordinate).r;
    gl_FragColor = vec4(banded * line, 1.0);
}
