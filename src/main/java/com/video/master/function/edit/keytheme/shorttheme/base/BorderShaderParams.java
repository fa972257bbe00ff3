/*
 * Carries four border edges from an animation to a shader. BorderAnimation interpolates each edge
 * between its from and to values and writes the result into a BorderValues object that it keeps as
 * the GLView's tag. A filter then passes that object, or its own fixed one, to applyValues, which
 * uploads it as the leftBorder, rightBorder, topBorder and bottomBorder uniforms. initLocations
 * must run against the linked program before applyValues, because the location fields stay 0 until
 * then.
 */
package com.video.master.function.edit.keytheme.shorttheme.base;

import android.opengl.GLES20;

import com.video.master.gpuimage.animation.Animation2;
import com.video.master.gpuimage.animation.GLView;

public class BorderShaderParams {

    private int leftLocation;
    private int rightLocation;
    private int topLocation;
    private int bottomLocation;

    public static BorderAnimation createAnimation() {
        return new BorderAnimation();
    }

    /**
     * A uniform that the program lacks, or that the compiler dropped, gets location -1, and
     * glUniform1f silently ignores -1.
     */
    public void initLocations(int programHandle) {
        leftLocation = GLES20.glGetUniformLocation(programHandle, "leftBorder");
        rightLocation = GLES20.glGetUniformLocation(programHandle, "rightBorder");
        topLocation = GLES20.glGetUniformLocation(programHandle, "topBorder");
        bottomLocation = GLES20.glGetUniformLocation(programHandle, "bottomBorder");
    }

    /**
     * Uniform calls act on the program currently in use, so this must run inside the filter's draw
     * while its program is bound. A null argument leaves the previously uploaded values in place.
     */
    public void applyValues(BorderValues borderWidths) {
        if (borderWidths == null) {
            return;
        }

        GLES20.glUniform1f(leftLocation, borderWidths.left);
        GLES20.glUniform1f(topLocation, borderWidths.top);
        GLES20.glUniform1f(rightLocation, borderWidths.right);
        GLES20.glUniform1f(bottomLocation, borderWidths.bottom);
    }

    public static class BorderValues {
        public float left, right, top, bottom;
    }

    public static class BorderAnimation extends Animation2 {
        /**
         * Because from equals to in each pair, the defaults of 0 for left and top and 1 for right
         * and bottom cover the whole 0..1 texture range and never move.
         */
        private float leftFrom = 0f, leftTo = 0f;
        private float rightFrom = 1f, rightTo = 1f;
        private float topFrom = 0f, topTo = 0f;
        private float bottomFrom = 1f, bottomTo = 1f;

        public BorderAnimation setLeft(float from, float to) {
            leftFrom = from;
            leftTo = to;
            return this;
        }

        public BorderAnimation setRight(float from, float to) {
            rightFrom = from;
            rightTo = to;
            return this;
        }

        public BorderAnimation setTop(float from, float to) {
            topFrom = from;
            topTo = to;
            return this;
        }

        @Override
        public void applyTo(GLView view) {
            super.applyTo(view);
            // A fresh BorderValues is attached to the view so that applyFrame can write to it each frame.
            view.setTag(new BorderValues());
        }

        @Override
        protected void applyFrame(float progress, long time, GLView target) {
            super.applyFrame(progress, time, target);
            BorderValues values = (BorderValues) target.getTag();
            if (values == null) {
                return;
            }

            // This is linear interpolation: if left goes from 0 to 0.2, progress 0.5 gives 0 + 0.2
            // * 0.5 = 0.1.
            values.left = leftFrom + (leftTo - leftFrom) * progress;
            values.top = topFrom + (topTo - topFrom) * progress;
            values.right = rightFrom + (rightTo - rightFrom) * progress;
            values.bottom = bottomFrom + (bottomTo - bottomFrom) * progress;
        }

        public BorderAnimation setBottom(float from, float to) {
            bottomFrom = from;
            bottomTo = to;
            return this;
        }
    }
}
