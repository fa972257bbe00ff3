package com.video.master.gpuimage.effect.shader;

public class ChromaticLensFilter extends AnimatedFilter {

    /**
     * brownConradyDistortion maps uv to [-1,1], scales it by 1 - 0.02*scalar*r2, where r2 is the
     * squared distance from the center, and maps it back. A positive scalar pulls samples toward
     * the center more strongly near the edges, while the center pixel never moves.
     */
    public ChromaticLensFilter() {
        // The per-channel scalars start as (700,560,490)/700*2 = (2.0,1.6,1.4) times amountx, so
        // red is displaced most and blue least; with amountx 1, a red sample at r2 = 1 is scaled
        // by 1 - 0.04 = 0.96. Each of the eight taps shrinks the scalars by 0.99, and the sum is
        // divided by 8, which smears every channel into a short radial streak. Alpha is forced to
        // 1. With touchX 0 the shader falls back to the full resolution, giving amountx 50 and a
        // strong effect.
        super(200.0f, 100.0f,
                "precision mediump float;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform float touchX;\n" +
                        "uniform float touchY;\n" +
                        "#define iMouse vec2(touchX,touchY)\n" +
                        "uniform float width;\n" +
                        "uniform float height;\n" +
                        "#define iResolution vec2(width,height)\n" +
                        "\n" +
                        "vec2 barrelDistortion( vec2 p, vec2 amt ) {\n" +
                        "    p = 2.0 * p - 1.0;\n" +
                        "    float maxBarrelPower = sqrt(5.0);\n" +
                        "    float radius = dot(p,p); //faster but doesn't match above accurately\n" +
                        "    p *= pow(vec2(radius), maxBarrelPower * amt);\n" +
                        "    return p * 0.5 + 0.5;\n" +
                        "}\n" +
                        "\n" +
                        "vec2 brownConradyDistortion(vec2 uv, float scalar) {\n" +
                        "    uv = (uv - 0.5 ) * 2.0;\n" +
                        "    if( true ) {\n" +
                        "    float barrelDistortion1 = -0.02 * scalar; // K1 in text books\n" +
                        "    float barrelDistortion2 = 0.0 * scalar; // K2 in text books\n" +
                        "    float r2 = dot(uv,uv);\n" +
                        "    uv *= 1.0 + barrelDistortion1 * r2 + barrelDistortion2 * r2 * r2;\n" +
                        "    }\n" +
                        "    return (uv / 2.0) + 0.5;\n" +
                        "}\n" +
                        "\n" +
                        "void main() {\n" +
                        "    vec2 mouse = iMouse.x==0.?iResolution.xy:iMouse.xy;\n" +
                        "    float amountx = 0.0+mouse.x/iResolution.x*50.0;\n" +
                        "    float amounty = 0.0+mouse.y/iResolution.y*1.0;\n" +
                        "    vec2 uv = textureCoordinate;\n" +
                        "    float scalar = 1.0 * amountx;\n" +
                        "    vec4 colourScalar = vec4(700.0, 560.0, 490.0, 1.0);\n" +
                        "    colourScalar /= max(max(colourScalar.x, colourScalar.y), colourScalar.z);\n" +
                        "    colourScalar *= 2.0;\n" +
                        "    colourScalar *= scalar;\n" +
                        "    vec4 sourceCol = texture2D(inputImageTexture, uv);\n" +
                        "    const float numTaps = 8.0;\n" +
                        "    gl_FragColor = vec4( 0.0 );\n" +
                        "    for( float tap = 0.0; tap < numTaps; tap += 1.0 ) {\n" +
                        "    gl_FragColor.r += texture2D(inputImageTexture, brownConradyDistortion(uv, colourScalar.r)).r;\n" +
                        "    gl_FragColor.g += texture2D(inputImageTexture, brownConradyDistortion(uv, colourScalar.g)).g;\n" +
                        "    gl_FragColor.b += texture2D(inputImageTexture, brownConradyDistortion(uv, colourScalar.b)).b;\n" +
                        "    colourScalar *= 0.99;\n" +
                        "    }\n" +
                        "    gl_FragColor /= numTaps;\n" +
                        "    gl_FragColor.a = 1.0;\n" +
                        "}"
        );
    }
}
