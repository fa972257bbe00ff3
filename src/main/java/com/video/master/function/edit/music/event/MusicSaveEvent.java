/*
 * Immutable event carrying a single visibility flag.
 */
package com.video.master.function.edit.music.event;

public class MusicSaveEvent {
    private boolean visible;

    /**
     * The flag is fixed here; the class has no setter.
     */
    public MusicSaveEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }
}
