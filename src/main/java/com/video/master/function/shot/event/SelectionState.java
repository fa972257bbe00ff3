package com.video.master.function.shot.event;

/**
 * Posted when the recorded clip may (true) or may not (false) be picked for editing.
 */
public class SelectionState {

    /**
     * Final: the value cannot change after the event is posted.
     */
    public final boolean selectable;

    public SelectionState(boolean selectable) {
        this.selectable = selectable;
    }
}
