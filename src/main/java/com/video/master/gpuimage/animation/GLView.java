/*
 * The base drawable item for the GL scene. It stores a pixel-space layout (top-left position,
 * size, offset, gravity), GL-space counterparts, timing data and a rotation, plus a working
 * transform matrix and texture-coordinate buffer that animations modify in place. layout records
 * the parent size and aspect ratios, aligns the view according to gravity, and regenerates texture
 * coordinates for the rotation. resetMatrices restores the identity matrix and the texture buffer,
 * so repeated per-frame Matrix.*M calls do not pile up. addAnimation keeps a single animation slot
 * by merging into an AnimationSet2. copy relies on newInstance so that subclasses copy as their
 * own type.
 */
package com.video.master.gpuimage.animation;

import com.video.master.gpuimage.util.Rotation;
import com.video.master.gpuimage.util.TextureCoords;

/**
 * Basic view class for GL View
 */

public class GLView {
    /**
     * Source for resetMatrices. It is kept separate from the matrix field so the identity values
     * are never overwritten.
     */
    private final static float[] IDENTITY_MATRIX = new float[] {
        1, 0, 0, 0,
        0, 1, 0, 0,
        0, 0, 1, 0,
        0, 0, 0, 1
    };

    Object tag;
    float posX;// top-left x point
    float posY;// top-left y point
    float offsetX = 0;
    float offsetY = 0;
    float glX;// gl x point
    float glY;// gl y point
    float width;// width
    float height;// height
    float glWidth;// gl width
    float glHeight;// gl height
    int degree;// degree
    /**
     * Starts fully opaque; setAlpha keeps it in 0..1.
     */
    float alpha = 1;// alpha
    int parentWidth;
    int parentHeight;
    float aspectRatioX;
    float aspectRatioY;
    long startTime;
    long endTime;
    long[] timeStamps;
    long[] timeSpans;

    Animation2 animation;
    /**
     * Gravity 0 means layout does no alignment.
     */
    float gravity = 0;

    /**
     * A 4x4 matrix that rotate, scale and translate animations post-multiply in place. Changes
     * accumulate across frames unless resetMatrices runs in between.
     */
    private float[] matrix = new float[] {
        1, 0, 0, 0,
        0, 1, 0, 0,
        0, 0, 1, 0,
        0, 0, 0, 1
    };

    private Rotation rotation = Rotation.NORMAL;

    /**
     * Base texture coordinates for the current rotation; layout replaces this array.
     */
    private float[] texCoords = new float[] {
        0.0f, 1.0f,
        1.0f, 1.0f,
        0.0f, 0.0f,
        1.0f, 0.0f };

    /**
     * Working copy that per-frame effects such as a texture-crop scale overwrite. It is a separate
     * array so the base coordinates stay intact for the next frame.
     */
    private float[] texCoordsBuffer = new float[] {
        0.0f, 1.0f,
        1.0f, 1.0f,
        0.0f, 0.0f,
        1.0f, 0.0f };

    public void resetMatrices() {
        System.arraycopy(IDENTITY_MATRIX, 0, matrix, 0, matrix.length);
        System.arraycopy(texCoords, 0, texCoordsBuffer, 0, texCoordsBuffer.length);
    }

    /**
     * For example, 1.2 or -0.1 throws. copy assigns the field directly, so copying skips this
     * check.
     */
    public void setAlpha(float alpha) {
        if (alpha < 0 || alpha > 1) {
            throw new IllegalArgumentException("Alpha must between 0 to 1. Current value is " + alpha);
        }
        this.alpha = alpha;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setTimeSpans(long[] timeSpans) {
        this.timeSpans = timeSpans;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setAnimation(Animation2 animation) {
        this.animation = animation;
    }

    public float getGravity() {
        return gravity;
    }

    public void setGravity(float gravity) {
        this.gravity = gravity;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setGlHeight(float glHeight) {
        this.glHeight = glHeight;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setRotation(Rotation rotation) {
        this.rotation = rotation;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTimeStamps(long[] timeStamps) {
        this.timeStamps = timeStamps;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setGlWidth(float glWidth) {
        this.glWidth = glWidth;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public void setGlX(float glX) {
        this.glX = glX;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public void setGlY(float glY) {
        this.glY = glY;
    }

    /**
     * Maps a pixel x to GL units measured from the view's own posX. For example, posX 0, x 540,
     * parent width 1080 and aspect 1 give 1.0. Before layout the parent width is 0, so the result
     * is infinite or NaN.
     */
    public float toGlX(float x) {
        return (x - posX) / (parentWidth / 2.0f) * aspectRatioX;
    }

    /**
     * Same scale as toGlX, but with the sign flipped because pixel y grows downward. For example,
     * posY 0, y 960 and parent height 1920 give -1.0.
     */
    public float toGlY(float y) {
        return (posY - y) * 2 / parentHeight * aspectRatioY;
    }

    /**
     * With no animation yet, the argument is stored as is. If a set is already present, the
     * argument (or, for a set, its children) is appended. A single existing animation is wrapped
     * in a new set together with the argument. An incoming set contributes only its children; its
     * own listener and timing are dropped.
     */
    public void addAnimation(Animation2 animation) {
        if (this.animation != null) {
            if (this.animation instanceof AnimationSet2) {
                if (animation instanceof AnimationSet2) {
                    ((AnimationSet2) this.animation).addAnimations(((AnimationSet2) animation).getAnimations());
                } else {
                    ((AnimationSet2) this.animation).addAnimation(animation);
                }
            } else {
                // The wrapper set keeps its default zero start, end and duration and has no
                // listener.
                AnimationSet2 set = new AnimationSet2();
                set.addAnimation(this.animation);
                if (animation instanceof AnimationSet2) {
                    set.addAnimations(((AnimationSet2) animation).getAnimations());
                } else {
                    set.addAnimation(animation);
                }
                this.animation = set;
            }
        } else {
            this.animation = animation;
        }
    }

    /**
     * A shallow copy: arrays, the animation, the tag and the rotation are shared by reference. The
     * matrix and both texture-coordinate arrays are not copied, so the new view starts from its
     * own defaults until layout runs.
     */
    public <T extends GLView> T copy() {
        final GLView view = newInstance();
        view.setPosX(posX);
        view.setPosY(posY);
        view.setOffsetX(offsetX);
        view.setOffsetY(offsetY);
        view.setGlX(glX);
        view.setGlY(glY);
        view.setWidth(width);
        view.setHeight(height);
        view.setGlWidth(glWidth);
        view.setGlHeight(glHeight);
        view.setDegree(degree);
        view.alpha = alpha;
        view.alpha = alpha;
        view.parentWidth = parentWidth;
        view.parentHeight = parentHeight;
        view.aspectRatioX = aspectRatioX;
        view.aspectRatioY = aspectRatioY;
        view.setStartTime(startTime);
        view.setTimeStamps(timeStamps);
        view.setEndTime(endTime);
        view.setTimeSpans(timeSpans);
        view.setAnimation(animation);
        view.setGravity(gravity);
        view.setTag(tag);
        view.setRotation(rotation);
        return (T) view;
    }

    /**
     * Subclasses override this so that copy creates their own type.
     */
    protected <T extends GLView> T newInstance() {
        return (T) new GLView();
    }

    public <T> T getTag() {
        return (T) tag;
    }

    public float getAlpha() {
        return alpha;
    }

    public float[] getTexCoords() {
        return texCoords;
    }

    public int getDegree() {
        return degree;
    }

    public long getEndTime() {
        return endTime;
    }

    public long[] getTimeSpans() {
        return timeSpans;
    }

    public Animation2 getAnimation() {
        return animation;
    }

    public float getHeight() {
        return height;
    }

    public float getGlHeight() {
        return glHeight;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public int getParentHeight() {
        return parentHeight;
    }

    public int getParentWidth() {
        return parentWidth;
    }

    public float[] getMatrix() {
        return matrix;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public long getStartTime() {
        return startTime;
    }

    public long[] getTimeStamps() {
        return timeStamps;
    }

    public float[] getTexCoordsBuffer() {
        return texCoordsBuffer;
    }

    public float getWidth() {
        return width;
    }

    public float getGlWidth() {
        return glWidth;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    /**
     * Must run before alignment or toGlX/toGlY give meaningful values. The parent size is stored
     * first because GLPositioner reads it.
     */
    public void layout(int parentWidth, int parentHeight, float aspectRatioX, float aspectRatioY) {
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        // gravity 1: center, 3: horizontal, 2: vertical
        if (gravity == 1.0f) {
            GLPositioner.alignCenter(this);
        } else if (gravity == 3.0f) {
            GLPositioner.alignHorizontal(this);
        } else if (gravity == 2.0f) {
            GLPositioner.alignVertical(this);
        }
        // getCoords supplies a new base array for the rotation. It is copied into the buffer so
        // the working coordinates match the new rotation right away.
        texCoords = TextureCoords.getCoords(rotation, false, false);
        System.arraycopy(texCoords, 0, texCoordsBuffer, 0, texCoordsBuffer.length);
    }
}
