/*
 * Accepts a step number but keeps nothing, so every instance is stateless.
 */
package com.video.master.function.edit.resolution;

public class EditShareProgressEvent {
    public EditShareProgressEvent(int step) {

    }
}
