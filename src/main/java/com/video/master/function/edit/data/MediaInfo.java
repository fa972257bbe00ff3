package com.video.master.function.edit.data;

public interface MediaInfo {
    String getPath();
    /**
     * Duration in milliseconds (the comment 毫秒 means milliseconds).
     */
    long getDuration(); // 毫秒

    int getHeight();
    int getWidth();

    int getFrameRate();
    int getDegrees();
    int getBitRate();

    String[] getLocations();
    int getCorrectedWidth();
    int getCorrectedHeight();
}
