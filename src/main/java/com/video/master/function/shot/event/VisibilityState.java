package com.video.master.function.shot.event;

/**
 * Posted when the user confirms (true) dropping the last recorded segment.
 */
public class VisibilityState {

    /**
     * True means the user confirmed dropping the last recorded segment.
     */
    private final boolean visible;

    public VisibilityState(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
