package com.video.master.function.shot.event;

/**
 * Posted when recording starts (true) or stops (false).
 */
public class ToggleState {

    /**
     * Final: the value cannot change after the event is posted.
     */
    public final boolean on;

    public ToggleState(boolean on) {
        this.on = on;
    }
}
