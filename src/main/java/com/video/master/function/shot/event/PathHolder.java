package com.video.master.function.shot.event;

/**
 * Posted when a recorded clip cannot be saved: the failing step and the error text.
 */
public class PathHolder {

    /**
     * index is the failing step; getPath returns the error text, not a file path.
     */
    public final int index;
    private final String path;

    public PathHolder(int index, String path) {
        this.index = index;
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
