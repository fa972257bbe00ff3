// Difference of Gaussians: where the sharp image (uDetail) is darker than the blurred one
// (inputImageTexture) there is an edge. 1 is paper, 0 is ink.
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D uDetail;

void main() {
    float blurred = texture2D(inputImageTexture, textureCoordinate).r;
    float detail = texture2D(uDetail, textureCoordinate).r;
    float line = smoothstep(-0.06, -0.01, detail - blurred);
    gl_FragColor = vec4(vec3(line), 1.0);
}
