// Oil paint: a Kuwahara filter of the given radius (the mean of the calmest of four quadrants),
// recoloured through the 512x512 lookup table and laid on the watercolour paper.
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D uLut;
uniform sampler2D watercolorTexture;
uniform int radius;
uniform vec2 uOffset;

vec3 lookup(vec3 color) {
    float blue = color.b * 63.0;
    vec2 quad1 = vec2(floor(blue) - floor(floor(blue) / 8.0) * 8.0, floor(floor(blue) / 8.0));
    vec2 quad2 = vec2(ceil(blue) - floor(ceil(blue) / 8.0) * 8.0, floor(ceil(blue) / 8.0));
    vec2 pos = 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;
    vec3 c1 = texture2D(uLut, quad1 * 0.125 + pos).rgb;
    vec3 c2 = texture2D(uLut, quad2 * 0.125 + pos).rgb;
    return mix(c1, c2, fract(blue));
}

void pick(vec3 m, vec3 s, float n, inout vec3 best, inout float minSigma) {
    vec3 mean = m / n;
    vec3 variance = abs(s / n - mean * mean);
    float sigma = variance.r + variance.g + variance.b;
    if (sigma < minSigma) {
        minSigma = sigma;
        best = mean;
    }
}

void main() {
    vec3 m0 = vec3(0.0), m1 = vec3(0.0), m2 = vec3(0.0), m3 = vec3(0.0);
    vec3 s0 = vec3(0.0), s1 = vec3(0.0), s2 = vec3(0.0), s3 = vec3(0.0);
    float n = 0.0;
    for (int j = 0; j <= 5; j++) {
        if (j > radius) break;
        for (int i = 0; i <= 5; i++) {
            if (i > radius) break;
            vec3 c0 = texture2D(inputImageTexture, textureCoordinate + vec2(-float(i), -float(j)) * uOffset).rgb;
            vec3 c1 = texture2D(inputImageTexture, textureCoordinate + vec2(float(i), -float(j)) * uOffset).rgb;
            vec3 c2 = texture2D(inputImageTexture, textureCoordinate + vec2(float(i), float(j)) * uOffset).rgb;
            vec3 c3 = texture2D(inputImageTexture, textureCoordinate + vec2(-float(i), float(j)) * uOffset).rgb;
            m0 += c0; s0 += c0 * c0;
            m1 += c1; s1 += c1 * c1;
            m2 += c2; s2 += c2 * c2;
            m3 += c3; s3 += c3 * c3;
            n += 1.0;
        }
    }
    vec3 best = texture2D(inputImageTexture, textureCoordinate).rgb;
    float minSigma = 1e4;
    pick(m0, s0, n, best, minSigma);
    pick(m1, s1, n, best, minSigma);
    pick(m2, s2, n, best, minSigma);
    pick(m3, s3, n, best, minSigma);
    vec3 paper = texture2D(watercolorTexture, textureCoordinate).rgb;
    gl_FragColor = vec4(lookup(clamp(best, 0.0, 1.0)) * paper, 1.0);
}
