/*
 * Holds the single process-wide old-look level and turns it into a GPU filter on demand. Every
 * method that reads or writes the level is synchronized, so UI code and the renderer can use it
 * from different threads. createFilter bakes the level into a new OldLookFilter as a fixed
 * strength, so after setLevel the renderer needs a fresh filter to see the change.
 */
package com.video.master.gpuimage.filter.older;

import android.opengl.GLES20;

import com.video.master.gpuimage.filter.BaseFilter;
import com.zalmevik.video.master.R;

/**
 * The camera's old look ("aged" picture): level 0 is off, levels 1 to 3 fade the colours to
 * sepia, lower the contrast, darken the corners and add grain, more with each level.
 */
public class OldFilterManager {
    public static final OldFilterManager instance = new OldFilterManager();
    public static final int LEVEL_COUNT = 4;
    /**
     * One string per level, indexed by level, so it must keep exactly LEVEL_COUNT entries.
     */
    private static final int[] LABELS = {
            R.string.old_filter_level_0,
            R.string.old_filter_level_1,
            R.string.old_filter_level_2,
            R.string.old_filter_level_3,
    };

    private int level;

    private OldFilterManager() {
    }

    public synchronized int getLevel() {
        return level;
    }

    /**
     * Levels outside 0..3 are clamped.
     */
    public synchronized void setLevel(int level) {
        // Example: 7 becomes 3 and -2 becomes 0.
        this.level = Math.max(0, Math.min(LEVEL_COUNT - 1, level));
    }

    public synchronized int getLevelLabelRes() {
        return labelRes(level);
    }

    static int labelRes(int level) {
        // No range check: a level outside 0..3 throws ArrayIndexOutOfBoundsException.
        return LABELS[level];
    }

    /**
     * Back to level 0 when the camera screen goes away.
     */
    public synchronized void release() {
        level = 0;
    }

    /**
     * A filter drawing the current level, or null at level 0.
     */
    public synchronized BaseFilter createFilter() {
        // Strength is level / 3: level 1 gives about 0.33, level 2 about 0.67 and level 3 gives
        // 1.0.
        return level == 0 ? null : new OldLookFilter(level / (float) (LEVEL_COUNT - 1));
    }

    private static class OldLookFilter extends BaseFilter {
        /**
         * At strength 1 the colour is fully sepia and contrast around mid-grey drops to 0.7.
         * Pixels past distance 0.8 from the centre lose 60% of their brightness, and grain adds up
         * to ±0.04. At strength 0 every term cancels, and only the final clamp acts.
         */
        private static final String FRAGMENT_SHADER = "" +
                "precision mediump float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float strength;\n" +
                "float hash(vec2 p) {\n" +
                "    return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);\n" +
                "}\n" +
                "void main()\n" +
                "{\n" +
                "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    vec3 sepia = vec3(dot(color.rgb, vec3(0.393, 0.769, 0.189)),\n" +
                "                      dot(color.rgb, vec3(0.349, 0.686, 0.168)),\n" +
                "                      dot(color.rgb, vec3(0.272, 0.534, 0.131)));\n" +
                "    vec3 aged = mix(color.rgb, sepia, strength);\n" +
                "    aged = (aged - 0.5) * (1.0 - 0.3 * strength) + 0.5;\n" +
                "    float d = distance(textureCoordinate, vec2(0.5));\n" +
                "    aged *= 1.0 - smoothstep(0.35, 0.8, d) * 0.6 * strength;\n" +
                "    aged += (hash(textureCoordinate * 512.0) - 0.5) * 0.08 * strength;\n" +
                "    gl_FragColor = vec4(clamp(aged, 0.0, 1.0), color.a);\n" +
                "}";

        private final float strength;
        /**
         * Uniform handle filled in by onInit and used by onPostInit, so onInit must run first.
         */
        private int strengthLocation;

        OldLookFilter(float strength) {
            super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
            this.strength = strength;
        }

        @Override
        public void onInit() {
            super.onInit();
            // Must follow super.onInit, since the lookup queries program.
            strengthLocation = GLES20.glGetUniformLocation(program, "strength");
        }

        @Override
        public void onPostInit() {
            super.onPostInit();
            // The strength is sent once here and never changed, which is why each level needs its
            // own filter instance.
            setUniform1f(strengthLocation, strength);
        }
    }
}
