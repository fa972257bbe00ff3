/*
 * Immutable event carrying an enabled flag, a position and a count, plus an optional loaded flag.
 */
package com.video.master.function.edit.music.event;

public class MusicAddEvent {
    private int position;
    private int count;
    private boolean enabled = false;
    private boolean loaded;

    /**
     * Leaves loaded false; the four-argument form sets it.
     */
    public MusicAddEvent(boolean enabled, int position, int count) {
        this.enabled = enabled;
        this.position = position;
        this.count = count;
    }

    public MusicAddEvent(boolean enabled, int position, int count, boolean loaded) {
        this.enabled = enabled;
        this.position = position;
        this.count = count;
        this.loaded = loaded;
    }

    public int getPosition() {
        return this.position;
    }

    public int getCount() {
        return this.count;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isLoaded() {
        return this.loaded;
    }
}
