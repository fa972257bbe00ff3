/*
 * Rotates the view's matrix by an angle interpolated between the from and to degrees, about the -z
 * axis. The rotation is post-multiplied onto whatever the matrix already holds, so its order
 * relative to other animations in a set affects the result.
 */
package com.video.master.gpuimage.animation;

import android.opengl.Matrix;

public class RotateAnimation extends Animation2 {
    private float fromDegrees;
    private float toDegrees;

    public void setToDegrees(float toDegrees) {
        this.toDegrees = toDegrees;
    }

    @Override protected void applyTransform(float t, GLView view) {
        super.applyTransform(t, view);
        // For example, from 0 and to 90 at t 0.5 give 45.
        float degree = fromDegrees + (toDegrees - fromDegrees) * t;
        Matrix.rotateM(view.getMatrix(), 0, degree, 0f, 0f, -1f);
    }

    public void setFromDegrees(float fromDegrees) {
        this.fromDegrees = fromDegrees;
    }
}
