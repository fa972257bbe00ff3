package com.video.master.function.shot.event;

/**
 * Posted when a shot could not be written: the failure type and what went wrong (the path or
 * the error text).
 */
public class PathHolder {
    private final int type;
    private final String path;

    public PathHolder(int type, String path) {
        this.type = type;
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
