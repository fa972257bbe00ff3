/*
 * Scales a view by a per-axis factor interpolated between from and to values, or by the to values
 * on every frame when absolute is set. Texture-crop mode changes texture coordinates instead of
 * geometry. Centre-pivot mode scales the matrix about the view's own centre. Otherwise the matrix
 * is scaled about the GL origin. setScale gives both axes the same values.
 */
package com.video.master.gpuimage.animation;

import android.opengl.Matrix;

public class ScaleAnimation2 extends Animation2 {
    private float fromScaleX = 1;
    private float toScaleX = 1;
    private float fromScaleY = 1;
    private float toScaleY = 1;
    /**
     * When set, the scale crops the texture buffer and leaves the matrix untouched.
     */
    private boolean textureCrop = false;
    private boolean centerPivot = false;

    public float getFromScaleX() {
        return fromScaleX;
    }

    public float getFromScaleY() {
        return fromScaleY;
    }

    public float getToScaleX() {
        return toScaleX;
    }

    public float getToScaleY() {
        return toScaleY;
    }

    public void setFromScaleY(float fromScaleY) {
        this.fromScaleY = fromScaleY;
    }

    public ScaleAnimation2 setTextureCrop(boolean textureCrop) {
        this.textureCrop = textureCrop;
        return this;
    }

    /**
     * With a centre pivot the view scales about its own centre rather than the output's.
     */
    public void setCenterPivot(boolean centerPivot) {
        this.centerPivot = centerPivot;
    }

    /**
     * Despite the X names, both parameters are applied to the X and Y axes alike.
     */
    public ScaleAnimation2 setScale(float fromScaleX, float toScaleX) {
        //noinspection SuspiciousNameCombination
        setFromScaleX(fromScaleX);
        //noinspection SuspiciousNameCombination
        setFromScaleY(fromScaleX);
        //noinspection SuspiciousNameCombination
        setToScaleX(toScaleX);
        //noinspection SuspiciousNameCombination
        setToScaleY(toScaleX);
        return this;
    }

    public void setToScaleX(float toScaleX) {
        this.toScaleX = toScaleX;
    }

    public void setToScaleY(float toScaleY) {
        this.toScaleY = toScaleY;
    }

    @Override protected void applyTransform(float t, GLView view) {
        super.applyTransform(t, view);
        float scaleX;
        float scaleY;
        if (absolute) {
            scaleX = toScaleX;
            scaleY = toScaleY;
        }else {
            scaleX = fromScaleX + (toScaleX - fromScaleX) * t;
            scaleY = fromScaleY + (toScaleY - fromScaleY) * t;
        }
        if (textureCrop) {
            // scale by cropping the texture coordinates instead of the vertex matrix
            float[] intCoords = view.getTexCoordsBuffer();
            // Half the cropped fraction of each axis; for example, scale 2 gives (1 - 0.5) / 2 =
            // 0.25. Scale 1 gives 0, and a scale below 1 gives a negative offset that pushes
            // coordinates outside 0..1.
            float offsetX = (1f - 1/scaleX) /2;
            float offsetY = (1f - 1/scaleY) /2;
            for (int i = 0; i < intCoords.length; i++) {
                boolean isX = (i % 2 == 0);
                float off = isX ? offsetX : offsetY;
                // Coordinates below 1 are treated as the low edge and moved inward, and the others
                // are moved down. With offset 0.25, 0 becomes 0.25 and 1 becomes 0.75, so the
                // middle half fills the quad. Reading from the base coordinates each frame keeps
                // the offsets from piling up.
                intCoords[i] = view.getTexCoords()[i] < 1 ? view.getTexCoords()[i] + off:  view.getTexCoords()[i] - off;
            }
        } else if (centerPivot) {
            // The quad lies in output GL space, so the view's centre is moved to the origin for
            // the scale and back afterwards.
            float centerX = (view.posX + view.width / 2 - view.parentWidth / 2f) / (view.parentWidth / 2f) * view.aspectRatioX;
            float centerY = (view.parentHeight / 2f - view.posY - view.height / 2) / (view.parentHeight / 2f) * view.aspectRatioY;
            Matrix.translateM(view.getMatrix(), 0, centerX, centerY, 0);
            Matrix.scaleM(view.getMatrix(), 0, scaleX, scaleY, 1);
            Matrix.translateM(view.getMatrix(), 0, -centerX, -centerY, 0);
        }else {
            // Scaling about the GL origin also moves a view that sits off the output centre.
            Matrix.scaleM(view.getMatrix(), 0, scaleX, scaleY, 1);
        }
    }

    public void setFromScaleX(float fromScaleX) {
        this.fromScaleX = fromScaleX;
    }
}
