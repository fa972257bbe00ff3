/*
 * Produces a horizontal spectral smear: each pixel averages ten samples taken at growing
 * horizontal offsets, each weighted by a color running from red through green to blue, then
 * normalizes per channel. The offset size and a small vertical shift come from hashes of a time
 * value and of the pixel position, scaled by the touchX-derived amount. updatePhase feeds the time
 * uniform from elapsed milliseconds, so the random pattern changes as the effect plays over its
 * one-second duration.
 */
package com.video.master.gpuimage.effect.shader;

public class ChromaticSpectrumFilter extends AnimatedFilter {

    /**
     * mytrunc quantizes to num_levels steps, e.g. mytrunc(0.37, 6) = floor(2.22)/6 ≈ 0.333. r3
     * always lies in [-0.1, 0.1] because sat(rnd3+0.8) is in [0.8, 1], so the vertical shift is at
     * most 0.01*|amountx|. With the default touch of 0, mouse becomes the full resolution, amountx
     * is -1 and gnm = sat(-1) = 0.
     */
    public ChromaticSpectrumFilter() {
        // spectrum_offset gives weight (1,0,0) at t 0, (0,1,0) at t 0.5 and (0,0,1) at t 0.9,
        // blending between them, and dividing sum.rgb by the summed weights wsum keeps overall
        // brightness. uv.x is updated in place inside the loop, so the offsets accumulate to
        // ofs*(0+0.1+...+0.9) = 4.5*ofs, clamped to [0,1] at each step. The -10.0 third argument
        // of texture2D is an LOD bias toward the finest mip level. Alpha is the plain average of
        // the ten samples.
        super(200.0f, 400.0f,
                "precision highp float;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform float iTime;\n" +
                        "uniform float touchX;\n" +
                        "uniform float touchY;\n" +
                        "#define iMouse vec2(touchX,touchY)\n" +
                        "uniform float width;\n" +
                        "uniform float height;\n" +
                        "#define iResolution vec2(width,height)\n" +
                        "\n" +
                        "float sat( float t ) {\n" +
                        "    return clamp( t, 0.0, 1.0 );\n" +
                        "}\n" +
                        "\n" +
                        "vec2 sat( vec2 t ) {\n" +
                        "    return clamp( t, 0.0, 1.0 );\n" +
                        "}\n" +
                        "\n" +
                        "float remap  ( float t, float a, float b ) {\n" +
                        "    return sat( (t - a) / (b - a) );\n" +
                        "}\n" +
                        "\n" +
                        "float linterp( float t ) {\n" +
                        "    return sat( 1.0 - abs( 2.0*t - 1.0 ) );\n" +
                        "}\n" +
                        "\n" +
                        "vec3 spectrum_offset( float t ) {\n" +
                        "    vec3 ret;\n" +
                        "    float lo = step(t,0.5);\n" +
                        "    float hi = 1.0-lo;\n" +
                        "    float w = linterp( remap( t, 1.0/6.0, 5.0/6.0 ) );\n" +
                        "    float neg_w = 1.0-w;\n" +
                        "    ret = vec3(lo,1.0,hi) * vec3(neg_w, w, neg_w);\n" +
                        "    return pow( ret, vec3(1.0/2.2) );\n" +
                        "}\n" +
                        "\n" +
                        "float rand( vec2 n ) {\n" +
                        "    return fract(sin(dot(n.xy, vec2(12.9898, 78.233)))* 43758.5453);\n" +
                        "}\n" +
                        "\n" +
                        "float srand( vec2 n ) {\n" +
                        "    return rand(n) * 2.0 - 1.0;\n" +
                        "}\n" +
                        "\n" +
                        "float mytrunc( float x, float num_levels ) {\n" +
                        "    return floor(x*num_levels) / num_levels;\n" +
                        "}\n" +
                        "\n" +
                        "vec2 mytrunc( vec2 x, float num_levels ) {\n" +
                        "    return floor(x*num_levels) / num_levels;\n" +
                        "}\n" +
                        "\n" +
                        "void main() {\n" +
                        "    vec2 mouse = iMouse.x==0.?iResolution.xy:iMouse.xy;\n" +
                        "    float amountx = 0.0-mouse.x/iResolution.x*1.0;\n" +
                        "    float amounty = 0.0+mouse.y/iResolution.y*1.0;\n" +
                        "    vec2 uv = textureCoordinate;\n" +
                        "    uv.y = uv.y;\n" +
                        "    float time = mod(iTime*100.0, 32.0)/110.0;\n" +
                        "    float gnm = sat( amountx );\n" +
                        "    float rnd0 = rand( mytrunc( vec2(time, time), 6.0 ) );\n" +
                        "    float r0 = sat((1.0-gnm)*0.7 + rnd0);\n" +
                        "    float rnd1 = rand( vec2(mytrunc( uv.x, uv.y ), time) );\n" +
                        "    float r1 = 0.5 - 0.5 * gnm + rnd1;\n" +
                        "    r1 = 1.0 - max( 0.0, ((r1<1.0) ? r1 : 0.9999999) );\n" +
                        "    float rnd2 = rand( vec2(mytrunc( uv.y, uv.x ), time) );\n" +
                        "    float r2 = sat( rnd2 );\n" +
                        "    float rnd3 = rand( vec2(mytrunc( uv.y, uv.x ), time) );\n" +
                        "    float r3 = (1.0-sat(rnd3+0.8)) - 0.1;\n" +
                        "    float pxrnd = rand( uv + time );\n" +
                        "    float ofs = 0.05 * r2 * amountx * ( rnd0 > 0.5 ? 1.0 : -1.0 );\n" +
                        "    ofs += 0.5 * pxrnd * ofs;\n" +
                        "    uv.y += 0.1 * r3 * amountx;\n" +
                        "    const int NUM_SAMPLES = 10;\n" +
                        "    const float RCP_NUM_SAMPLES_F = 1.0 / float(NUM_SAMPLES);\n" +
                        "    vec4 sum = vec4(0.0);\n" +
                        "    vec3 wsum = vec3(0.0);\n" +
                        "    for( int i=0; i<NUM_SAMPLES; ++i ) {\n" +
                        "        float t = float(i) * RCP_NUM_SAMPLES_F;\n" +
                        "        uv.x = sat( uv.x + ofs * t );\n" +
                        "        vec4 samplecol = texture2D( inputImageTexture, uv, -10.0 );\n" +
                        "        vec3 s = spectrum_offset( t );\n" +
                        "        samplecol.rgb = samplecol.rgb * s;\n" +
                        "        sum += samplecol;\n" +
                        "        wsum += s;\n" +
                        "    }\n" +
                        "    sum.rgb /= wsum;\n" +
                        "    sum.a *= RCP_NUM_SAMPLES_F;\n" +
                        "    gl_FragColor.a = sum.a;\n" +
                        "    gl_FragColor.rgb = sum.rgb;\n" +
                        "}"
        );
        // updatePhase divides elapsed time by half of this value, so at 1000 ms the phase is
        // 2*2*3.14159*0.1 ≈ 1.257.
        duration = 1000;
    }

    @Override
    protected void updatePhase(long timeMs) {
        // Example: timeMs 500 gives 1*0.628318 ≈ 0.628. The shader then uses mod(62.8, 32)/110 ≈
        // 0.28 as its time, so the hash inputs wrap every 0.32 phase units.
        float phase = timeMs > duration ? 0.031415902f : (float) (timeMs / (float) (duration / 2.0f) * 2.0f * 3.14159f * 0.1f);
        setUniform1f(timeLocation, phase);
    }
}
