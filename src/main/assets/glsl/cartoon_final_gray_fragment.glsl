// Gray tone in uNum bands, inked with the line drawing.
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D uLine;
uniform float uNum;

void main() {
    float tone = texture2D(inputImageTexture, textureCoordinate).r;
    tone = floor(tone * uNum + 0.5) / uNum;
    float line = texture2D(uLine, textureCoordinate).r;
    gl_FragColor = vec4(vec3(tone * line), 1.0);
}
