/*
 * Immutable event carrying one position value.
 */
package com.video.master.function.edit.music.event;

public class MusicAdjustEvent {

    private int position;

    /**
     * Only position is stored; the index argument is not kept.
     */
    public MusicAdjustEvent(int index, int position) {
        this.position = position;
    }

    public int getPosition() {
        return this.position;
    }
}
