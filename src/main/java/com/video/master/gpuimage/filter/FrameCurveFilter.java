package com.video.master.gpuimage.filter;

/**
 * Lookup filter whose strength follows a curve, one value per frame of a clip: it draws from
 * the clip's start frame to its end frame, with the curve's value for the frame as opacity
 * (the last value holds when the curve is shorter).
 */
public class FrameCurveFilter extends BitmapGpuFilter {
    private int fps = 25;
    private int startFrame;
    private int endFrame;
    private float[] curve;

    /**
     * @param fps        frames per second of the clip
     * @param startFrame first frame drawn
     * @param endFrame   last frame drawn
     * @param curve      opacity (0..1) per frame from startFrame on
     */
    public void setCurve(int fps, int startFrame, int endFrame, float[] curve) {
        this.fps = fps;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.curve = curve;
    }

    @Override
    protected boolean isInTimeRange(long time) {
        // Time is in milliseconds and the division truncates: 1500 ms at 25 fps gives frame 37.
        long frame = time * fps / 1000;
        if (curve == null || curve.length == 0 || frame < startFrame || frame > endFrame
                || !super.isInTimeRange(time)) {
            return false;
        }
        // frame is at least startFrame here, so the index starts at 0; it is capped at the last
        // curve entry, which then holds.
        setOpacity(curve[(int) Math.min(frame - startFrame, curve.length - 1)]);
        return true;
    }
}
