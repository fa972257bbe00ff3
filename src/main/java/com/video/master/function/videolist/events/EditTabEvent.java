package com.video.master.function.videolist.events;

/**
 * Posted when the editor's bottom bar switches tab: 4 music, 101 theme, 102 tool, 103 clip.
 */
public class EditTabEvent {
    /**
     * One of 4, 101, 102, 103; the values are not consecutive.
     */
    public final int tab;

    public EditTabEvent(int tab) {
        this.tab = tab;
    }
}
