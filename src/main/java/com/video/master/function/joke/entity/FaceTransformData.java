package com.video.master.function.joke.entity;

import androidx.annotation.Keep;

/**
 * Where the user's face sits in one frame of a joke video, in video pixels: position, rotation in
 * degrees, scale in percent and the extra mouth drop. The pivot is set from the face image, not
 * read from the resource.
 */
@Keep
public class FaceTransformData {

    private float posX;
    private float posY;
    private float rotation;
    /**
     * 100 means unscaled, so a frame in face.json without a scale keeps the face at full size.
     */
    private float scaleX = 100f;
    private float scaleY = 100f;
    /**
     * 0 when absent: no mouth drop.
     */
    private float mouthY;
    /**
     * transient: Gson neither reads nor writes the pivots, so they exist only after being set from
     * the face image.
     */
    private transient float pivotX;
    private transient float pivotY;

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public float getRotation() {
        return rotation;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getMouthY() {
        return mouthY;
    }

    public float getPivotX() {
        return pivotX;
    }

    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }
}
