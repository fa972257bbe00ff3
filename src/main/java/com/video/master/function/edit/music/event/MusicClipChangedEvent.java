/*
 * The constructor arguments are not stored; only the type carries meaning.
 */
package com.video.master.function.edit.music.event;

public class MusicClipChangedEvent {

    public MusicClipChangedEvent(int musicId, int length, boolean forward) {
    }
}
