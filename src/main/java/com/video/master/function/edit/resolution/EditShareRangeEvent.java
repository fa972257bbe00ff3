/*
 * Mutable pair of start and end indices, both 0 until set. The setters accept any values without
 * checking their order against each other.
 */
package com.video.master.function.edit.resolution;

public class EditShareRangeEvent {
    private int startIndex = 0;
    private int endIndex = 0;

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }
}
