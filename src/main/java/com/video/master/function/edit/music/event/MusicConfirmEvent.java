/*
 * Immutable event pairing a ready flag with an index.
 */
package com.video.master.function.edit.music.event;

public class MusicConfirmEvent {
    private int index;
    private boolean ready = false;

    /**
     * Both values are fixed here; the class has no setters.
     */
    public MusicConfirmEvent(boolean ready, int index) {
        this.ready = ready;
        this.index = index;
    }

    public boolean isReady() {
        return this.ready;
    }

    public int getIndex() {
        return this.index;
    }
}
