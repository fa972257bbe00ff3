/*
 * Carries one int index, fixed at construction and read through getIndex.
 */
package com.video.master.function.edit.resolution;

public class EditShareIndexEvent {

    public int getIndex() {
        return index;
    }

    private int index;

    public EditShareIndexEvent(int index) {
        this.index = index;
    }
}
