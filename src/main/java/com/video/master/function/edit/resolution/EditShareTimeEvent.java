/*
 * Carries one long time value, passed in as seek and read-only afterwards.
 */
package com.video.master.function.edit.resolution;

public class EditShareTimeEvent {
    private long time;

    public EditShareTimeEvent(long seek) {
        time = seek;
    }

    public long getTime() {
        return time;
    }
}
