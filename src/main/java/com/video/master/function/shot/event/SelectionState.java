package com.video.master.function.shot.event;

/**
 * Posted when the shot controls are locked (false) while a clip is finished, and unlocked
 * (true) again.
 */
public class SelectionState {
    private final boolean enabled;

    public SelectionState(boolean enabled) {
        this.enabled = enabled;
    }
}
