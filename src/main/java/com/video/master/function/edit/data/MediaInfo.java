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

    /**
     * Forgets the sizes read from the file, until prepare reads them again.
     */
    void reset();

    /**
     * Reads the sizes and the other metadata from the file.
     */
    void prepare();
}
