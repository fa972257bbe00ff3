/*
 * Mutable holder for one position, updated in place through shared references.
 */
package com.video.master.function.videolist.model;

public class PositionHolder {
    public int position;

    public PositionHolder(int pos) {
        this.position = pos;
    }
}
