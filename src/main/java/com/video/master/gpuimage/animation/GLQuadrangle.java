/*
 * A solid-colour quad that stores its colour as red, green and blue floats in 0..1. Its alpha is
 * the shared GLView alpha field, so setColor writes that field and any later alpha change, such as
 * one from FloatAnimation, shows up in getColor.
 */
package com.video.master.gpuimage.animation;

import android.graphics.Color;

public class GLQuadrangle extends GLView {
    /**
     * Same corner layout as GLImageView: (x, y) pairs at ±0.5, in the order top-left, top-right,
     * bottom-right, bottom-left.
     */
    private float[] vertexCoords = { -0.5f, 0.5f, 0.5f, 0.5f, 0.5f, -0.5f, -0.5f, -0.5f };
    private float red;
    private float green;
    private float blue;

    public float getBlue() {
        return blue;
    }

    public float getGreen() {
        return green;
    }

    public float[] getVertexCoords() {
        return vertexCoords;
    }

    /**
     * The ARGB colour last set, rebuilt from the stored channels.
     */
    public int getColor() {
        // Each channel is scaled back to 0..255 and rounded; for example, a stored 128/255 returns
        // 128. The alpha part reflects the current alpha, not necessarily the one passed to
        // setColor.
        return Color.argb(Math.round(alpha * 255), Math.round(red * 255), Math.round(green * 255), Math.round(blue * 255));
    }

    public float getRed() {
        return red;
    }

    /**
     * Alpha is written directly rather than through setAlpha. The division by 255 always gives
     * 0..1, so the range check would never fire.
     */
    public void setColor(int color) {
        this.red = Color.red(color) / 255f;
        this.green = Color.green(color) / 255f;
        this.blue = Color.blue(color) / 255f;
        this.alpha = Color.alpha(color) / 255f;
    }

    public void setVertexCoords(float[] vertexCoords) {
        this.vertexCoords = vertexCoords;
    }

    /**
     * The colour channels are not included in this text.
     */
    @Override public String toString() {
        //noinspection StringBufferReplaceableByString
        final StringBuilder sb = new StringBuilder("GLQuadrangle{");
        sb.append("mX=").append(posX);
        sb.append(", mY=").append(posY);
        sb.append(", mXGL=").append(glX);
        sb.append(", mYGL=").append(glY);
        sb.append(", mWidth=").append(width);
        sb.append(", mHeight=").append(height);
        sb.append(", mWidthGL=").append(glWidth);
        sb.append(", mHeightGL=").append(glHeight);
        sb.append(", mDegree=").append(degree);
        sb.append(", mAlpha=").append(alpha);
        sb.append(", mParentWidth=").append(parentWidth);
        sb.append(", mParentHeight=").append(parentHeight);
        sb.append(", mAspectRatioX=").append(aspectRatioX);
        sb.append(", mAspectRatioY=").append(aspectRatioY);
        sb.append(", mStartTime=").append(startTime);
        sb.append(", mEndTime=").append(endTime);
        sb.append(", mGLAnimation=").append(animation);
        sb.append(", mGravity=").append(gravity);
        sb.append('}');
        return sb.toString();
    }
}
