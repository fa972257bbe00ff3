/*
 * Drives a GLView through a list of keyframes, each giving position, pivot, rotation and scale,
 * sampled at a fixed frame rate. On each tick applyFrame maps elapsed time to a frame index and
 * finds how far the tick is toward the next frame. It then applies the blended translation,
 * rotation and scale to the view matrix, and subclasses add more through applyExtraTransform.
 * Looping wraps the index and shifts time by an offset; otherwise the last frame is held.
 */
package com.video.master.function.joke.helper;

import android.opengl.Matrix;

import com.video.master.function.joke.entity.FaceTransformData;
import com.video.master.gpuimage.animation.Animation2;
import com.video.master.gpuimage.animation.GLView;

import java.util.List;

public class JokeFrameFilter extends Animation2 {
    /**
     * Index and time of the most recently applied frame, protected so subclasses can read them.
     */
    protected int currentIndex;
    protected long elapsedTime;
    protected List<FaceTransformData> frames;
    /**
     * Multipliers for keyframe x and y positions in applyTranslation. normalizeScale replaces
     * non-positive values with 1.
     */
    private float scaleX;
    private float scaleY;
    private boolean loop;
    private int frameRate;
    private int frameDurationMs;
    private boolean interpolate = true;
    private int offsetMs;

    /**
     * @param scaleX 单帧的宽度
     * @param scaleY 单帧的高度
     */
    public JokeFrameFilter(List<FaceTransformData> frames, float scaleX, float scaleY, int offsetMs, boolean loop) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.frames = frames;
        this.loop = loop;
        this.offsetMs = offsetMs;
        setFillAfter(true);
        setFrameRate(25);
        normalizeScale();
    }

    private void applyRotation(GLView glView, float fromDegrees, float toDegrees, float interpolatedTime) {
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
        // The axis is (0, 0, -1), so positive degrees turn the opposite way from a rotation about
        // +z.
        Matrix.rotateM(glView.getMatrix(), 0, degrees, 0, 0, -1f);
    }

    /**
     * Frames store scale as percentages, and the caller divides by 100, so 150 becomes 1.5. The z
     * scale stays 1.
     */
    private void applyScale(GLView glView, float fromX, float fromY, float toX, float toY, float interpolatedTime) {
        float sx, sy;
        sx = fromX + ((toX - fromX) * interpolatedTime);
        sy = fromY + ((toY - fromY) * interpolatedTime);
        Matrix.scaleM(glView.getMatrix(), 0, sx, sy, 1f);
    }

    private void applyTranslation(GLView glView, float x0, float y0, float x1, float y1, float interpolatedTime) {
        float x, y;
        x = x0 + ((x1 - x0) * interpolatedTime);
        y = y0 + ((y1 - y0) * interpolatedTime);
        // Positions are multiplied after blending. With scaleX 2, a blend from 10 to 20 at 0.5
        // gives 15, then 30.
        x *= scaleX;
        y *= scaleY;
        Matrix.translateM(glView.getMatrix(), 0, glView.toGlX(x), glView.toGlY(y), 0);
    }

    private void normalizeScale() {
        if (scaleX <= 0) {
            scaleX = 1;
        }
        if (scaleY <= 0) {
            scaleY = 1;
        }
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
        // Integer division: 25 fps gives 40 ms, 30 fps gives 33 ms, and a rate of 0 throws
        // ArithmeticException.
        this.frameDurationMs = 1000 / frameRate;
    }

    @Override
    protected void applyFrame(float interpolatedTime, long currentTime, GLView glView) {
        super.applyFrame(interpolatedTime, currentTime, glView);
        elapsedTime = currentTime;
        // An empty list leaves the view with only what super.applyFrame applied.
        if (frames.isEmpty()) {
            return;
        }
        if (loop) {
            // Looping shifts the clock by offsetMs. With 40 ms frames, an offset of 80 starts on
            // frame 2.
            elapsedTime += offsetMs;
        }
        // At 40 ms per frame, 130 ms gives index 3. Looping wraps it; otherwise it holds the last frame.
        currentIndex = (int) (elapsedTime / frameDurationMs);
        currentIndex = loop ? currentIndex % frames.size() : Math.min(currentIndex, frames.size() - 1);

        FaceTransformData currentFrame = frames.get(currentIndex);
        // When looping, the last frame blends toward the first so the loop runs without a jump.
        FaceTransformData nextFrame = frames.get(loop ? (currentIndex + 1) % frames.size() : Math.min(currentIndex + 1, frames.size() - 1));
        // Fraction through the current frame: at 130 ms with 40 ms frames, (130 − 120) / 40 =
        // 0.25. Past the end without looping, for example at 1000 ms over ten frames, the index is
        // held at 9 and the fraction comes out as 16. It is clamped to 1, and since current and
        // next are then the same frame, nothing moves.
        float frameInterpolatedTime = (elapsedTime - (currentIndex * frameDurationMs)) / (float) (frameDurationMs);
        if (frameInterpolatedTime < 0 || frameInterpolatedTime > 1f) {
            frameInterpolatedTime = 1;
        }
        // interpolate starts true. When it is false, the view snaps to each current frame with no
        // blending.
        if (!interpolate) {
            frameInterpolatedTime = 0;
        }
        //位移动画
        applyTranslation(glView, currentFrame.getPosX() + currentFrame.getPivotX(), currentFrame.getPosY() + currentFrame.getPivotY(),
                nextFrame.getPosX() + nextFrame.getPivotX(), nextFrame.getPosY() + nextFrame.getPivotY(), frameInterpolatedTime);
        //旋转动画
        applyRotation(glView, currentFrame.getRotation(), nextFrame.getRotation(), frameInterpolatedTime);
        //缩放动画
        applyScale(glView, currentFrame.getScaleX() / 100f, currentFrame.getScaleY() / 100f, nextFrame.getScaleX() / 100f, nextFrame.getScaleY() / 100f, frameInterpolatedTime);
        // Runs after the three base transforms with the same frames and fraction.
        // android.opengl.Matrix post-multiplies, so the calls above scale vertices first, then
        // rotate, then translate. Anything applied here acts on vertices before all three.
        applyExtraTransform(currentFrame, nextFrame, frameInterpolatedTime, glView);
    }

    /**
     * Hook for subclasses; it does nothing by default.
     */
    protected void applyExtraTransform(FaceTransformData currentFrame, FaceTransformData nextFrame, float interpolatedTime, GLView glView) {
    }
}
