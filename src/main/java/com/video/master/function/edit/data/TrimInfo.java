/*
 * Holds a clip's start and end times plus a playback speed. Stored times are 1000 times finer than
 * the value getDuration returns: the duration constructor multiplies by 1000 and getDuration
 * divides by 1000. The scaled getters divide by speed, so speed 2 halves every time.
 */
package com.video.master.function.edit.data;

public class TrimInfo {
    private long startTime;
    private long endTime;
    private float speed = 1f;

    /**
     * The speed is copied too, not just the two times.
     */
    public TrimInfo(TrimInfo other) {
        startTime = other.getStartTime();
        endTime = other.getEndTime();
        speed = other.getSpeed();
    }

    public TrimInfo(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public TrimInfo(long duration) {
        this.startTime = 0;
        // A duration of 3000 gives an end time of 3,000,000.
        this.endTime = duration * 1000;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getScaledEndTime() {
        // With endTime 3,000,000 and speed 2, this returns 1,500,000.
        return (long) (endTime / speed);
    }

    public long getScaledStartTime() {
        return (long) (startTime / speed);
    }

    public long getScaledDuration() {
        // This is in getDuration's unit: a 3,000,000 span is 3000, and at speed 2 it becomes 1500.
        return (long) (getDuration() / speed);
    }

    public float getSpeed() {
        return speed;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return (endTime - startTime) / 1000;
    }

    public boolean isNormalSpeed() {
        return speed == 1f;
    }

    /**
     * Keeps the start and moves the end so the trim lasts duration, given in the unit of the start
     * and end times (4,040,000 for 4.04 s), not in the unit getDuration returns.
     */
    public void setDuration(long duration) {
        this.endTime = startTime + duration;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setSpeed(float speed) {
        // 0 or -1 becomes 1, which keeps the scaled getters from dividing by zero or going
        // negative.
        this.speed = speed <= 0 ? 1f : speed;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        return "VideoEditTrimInfo{" +
                "mStartTime=" + startTime +
                ", mEndTime=" + endTime +
                '}';
    }
}
