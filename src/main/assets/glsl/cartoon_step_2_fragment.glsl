// 3x3 Gaussian blur; uOffset is the distance between taps (one texel or more).
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec2 uOffset;

void main() {
    vec2 dx = vec2(uOffset.x, 0.0);
    vec2 dy = vec2(0.0, uOffset.y);
    vec4 sum = texture2D(inputImageTexture, textureCoordinate) * 4.0;
    sum += (texture2D(inputImageTexture, textureCoordinate - dx)
          + texture2D(inputImageTexture, textureCoordinate + dx)
          + texture2D(inputImageTexture, textureCoordinate - dy)
          + texture2D(inputImageTexture, textureCoordinate + dy)) * 2.0;
    sum += texture2D(inputImageTexture, textureCoordinate - dx - dy)
         + texture2D(inputImageTexture, textureCoordinate + dx - dy)
         + texture2D(inputImageTexture, textureCoordinate - dx + dy)
         + texture2D(inputImageTexture, textureCoordinate + dx + dy);
    gl_FragColor = sum / 16.0;
}
