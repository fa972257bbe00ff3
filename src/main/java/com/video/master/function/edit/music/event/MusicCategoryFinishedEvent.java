/*
 * Immutable event carrying a single music id string.
 */
package com.video.master.function.edit.music.event;

public class MusicCategoryFinishedEvent {
    private String musicId;

    /**
     * The id is stored as given, null included.
     */
    public MusicCategoryFinishedEvent(String musicId) {
        this.musicId = musicId;
    }

    public String getMusicId () {
        return this.musicId;
    }
}
