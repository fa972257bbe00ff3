/*
 * Keyframe record read by Gson under the field names shown. It holds position, rotation in
 * degrees, and scale and alpha in percent, which KeyframeAnimationFilter divides by 100.
 */
package com.video.master.function.magicvideo.video.compose;

import com.google.gson.annotations.SerializedName;

public class KeyframePoint {
    @SerializedName("x")
    private float x;
    @SerializedName("y")
    private float y;
    @SerializedName("rotate")
    private float rotate;
    @SerializedName("scaleX")
    private float scaleX;
    @SerializedName("scaleY")
    private float scaleY;
    @SerializedName("alpha")
    private float alpha;

    /**
     * Points made here get scale 100 on both axes, meaning no scaling; alpha uses the same percent
     * units.
     */
    public KeyframePoint(float x, float y, float rotate, float alpha) {
        this.x = x;
        this.y = y;
        this.rotate = rotate;
        this.scaleX = 100;
        this.scaleY = 100;
        this.alpha = alpha;
    }

    public float getAlpha() {
        return alpha;
    }

    public float getRotate() {
        return rotate;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
