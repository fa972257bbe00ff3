/*
 * Adds animated, noise-driven flames over the picture, brightest at the bottom and fading upward.
 * The colour choice is fixed at construction; the brightness is kept in a field so setOpacity
 * works before or after init. onPostInit uploads colour, rainbow switch and intensity. updatePhase
 * feeds the running time in seconds into iTime, and the shader scrolls the noise upward with it.
 */
package com.video.master.gpuimage.filter.art.flame;

import android.opengl.GLES20;

import com.video.master.gpuimage.effect.shader.AnimatedFilter;

/**
 * Flames rising from the bottom of the picture, added over it as light. Colour 0 is red, 1
 * blue, 2 purple, 3 yellow, 4 cycles through the rainbow; the intensity (0..1) is how bright
 * they burn.
 */
public class ArtFlameFilter extends AnimatedFilter {
    /**
     * These are the red, blue, purple and yellow tints, indexed by colorType 0 to 3.
     */
    private static final float[][] COLORS = {
            {1.0f, 0.32f, 0.05f},
            {0.15f, 0.45f, 1.0f},
            {0.7f, 0.2f, 1.0f},
            {1.0f, 0.8f, 0.1f},
    };
    /**
     * Since hash is in [0, 1), fbm stays below 0.9375. The flame is then clamp((1.4n - 1.8y) × 2),
     * so it is zero above y ≈ 0.73 of the height. Subtracting iTime × 1.5 in the noise's y makes
     * the pattern rise. Rainbow cycles hue across x and once every 5 seconds. The fire is added to
     * the colour as light.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform float iTime;\n" +
            "uniform float height;\n" +
            "uniform float intensity;\n" +
            "uniform vec3 flameColor;\n" +
            "uniform float rainbow;\n" +
            "float hash(vec2 p) {\n" +
            "    return fract(sin(dot(p, vec2(127.1, 311.7))) * 43758.5453);\n" +
            "}\n" +
            "float noise(vec2 p) {\n" +
            "    vec2 i = floor(p);\n" +
            "    vec2 f = fract(p);\n" +
            "    f = f * f * (3.0 - 2.0 * f);\n" +
            "    return mix(mix(hash(i), hash(i + vec2(1.0, 0.0)), f.x),\n" +
            "               mix(hash(i + vec2(0.0, 1.0)), hash(i + vec2(1.0, 1.0)), f.x), f.y);\n" +
            "}\n" +
            "float fbm(vec2 p) {\n" +
            "    float v = 0.0;\n" +
            "    float a = 0.5;\n" +
            "    for (int i = 0; i < 4; i++) {\n" +
            "        v += a * noise(p);\n" +
            "        p *= 2.0;\n" +
            "        a *= 0.5;\n" +
            "    }\n" +
            "    return v;\n" +
            "}\n" +
            "void main() {\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float y = gl_FragCoord.y / max(height, 1.0);\n" +
            "    float n = fbm(vec2(textureCoordinate.x * 6.0, y * 4.0 - iTime * 1.5));\n" +
            "    float flame = clamp((n * 1.4 - y * 1.8) * 2.0, 0.0, 1.0);\n" +
            "    vec3 tint = rainbow > 0.5\n" +
            "        ? 0.5 + 0.5 * cos(6.2831 * (textureCoordinate.x + iTime * 0.2) + vec3(0.0, 2.1, 4.2))\n" +
            "        : flameColor;\n" +
            "    vec3 fire = tint * flame + vec3(pow(flame, 3.0) * 0.6);\n" +
            "    gl_FragColor = vec4(color.rgb + fire * intensity, color.a);\n" +
            "}";

    /**
     * This is the palette index. Any value outside 0..3 selects rainbow.
     */
    private final int colorType;
    /**
     * This is written by the constructor and setOpacity, and uploaded in onPostInit.
     */
    private float intensity;
    private int intensityLocation;
    private int colorLocation;
    private int rainbowLocation;

    public ArtFlameFilter(int colorType, float intensity) {
        super(0f, 0f, FRAGMENT_SHADER);
        this.colorType = colorType;
        this.intensity = intensity;
        // one long cycle; the phase is the running time itself
        duration = Integer.MAX_VALUE;
    }

    @Override
    public void onInit() {
        super.onInit();
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
        colorLocation = GLES20.glGetUniformLocation(getProgram(), "flameColor");
        rainbowLocation = GLES20.glGetUniformLocation(getProgram(), "rainbow");
    }

    @Override
    public void onPostInit() {
        super.onPostInit();
        // For example, colorType 4 or -1 turns rainbow on. Red is still uploaded as flameColor,
        // but the shader ignores it while rainbow > 0.5.
        boolean rainbow = colorType < 0 || colorType >= COLORS.length;
        final float[] color = COLORS[rainbow ? 0 : colorType];
        // The vec3 upload is wrapped in a Runnable given to runOnDraw instead of being called
        // here. Color is final so the anonymous class can capture it.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform3f(colorLocation, color[0], color[1], color[2]);
            }
        });
        setUniform1f(rainbowLocation, rainbow ? 1f : 0f);
        // This sends the intensity given to the constructor or a later setOpacity.
        setUniform1f(intensityLocation, intensity);
    }

    @Override
    public void setOpacity(float opacity) {
        intensity = opacity;
        // Before init, only the field changes, and onPostInit uploads it.
        if (initialized) {
            setUniform1f(intensityLocation, opacity);
        }
    }

    /**
     * iTime is the running time in seconds.
     */
    @Override
    protected void updatePhase(long timeMs) {
        // 2500 ms becomes iTime = 2.5. The time is not wrapped, so the animation never repeats.
        setUniform1f(timeLocation, timeMs / 1000f);
    }
}
