/*
 * View model for one entry in the clip strip. It holds the source paths, whether the source is a
 * video or a multi-picture image, the frame offset for thumbnails and the selection flag.
 * setDuration turns milliseconds into display text once, and only that string is stored.
 */
package com.video.master.function.edit.clip;

import java.util.concurrent.TimeUnit;

public class ClipItem {
    private boolean selected;
    private long offset;
    private String durationText;
    private String[] paths;
    private boolean multiSource;
    private boolean videoSource;

    /**
     * Returns "" for 0 or -1 so the label is hidden. Otherwise it splits milliseconds into hours,
     * minutes left within the hour and seconds left within the minute: 3,725,000 ms gives 1 h 2
     * min 5 s, printed as " 1: 2:05" because %2d pads with spaces, and 65,000 ms gives "01:05".
     */
    private String formatTime(long time) {
        if (time == -1 || time == 0) {
            return "";
        }

        String timeStr = "";

        long hours = TimeUnit.MILLISECONDS.toHours(time);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time));

        // The hour format is used whenever there is a whole hour.
        if (hours != 0) {
            timeStr = String.format("%2d:%2d:%02d", hours, minutes, seconds);
        } else if (minutes != 0 || seconds != 0) {
            timeStr = String.format("%02d:%02d", minutes, seconds);
        } else {
            // Positive durations under one second, e.g. 500 ms, are shown as one second rather
            // than zero.
            timeStr = "00:01";
        }

        return timeStr;
    }

    public String getDurationText() {
        return durationText;
    }

    public String[] getPaths() {
        return paths;
    }

    public long getOffset() {
        return offset;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isMultiSource() {
        return multiSource;
    }

    public boolean isVideoSource() {
        return videoSource;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDuration(long duration) {
        this.durationText = formatTime(duration);
    }

    public void setPaths(String[] paths) {
        this.paths = paths;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setMultiSource(boolean multiSource) {
        this.multiSource = multiSource;
    }

    public void setVideoSource(boolean videoSource) {
        this.videoSource = videoSource;
    }
}
