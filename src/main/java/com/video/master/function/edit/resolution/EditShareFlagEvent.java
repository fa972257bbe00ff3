/*
 * Takes a boolean in its constructor but stores nothing, so instances hold no state.
 */
package com.video.master.function.edit.resolution;

public class EditShareFlagEvent {
    public EditShareFlagEvent(boolean flag) {
    }
}
