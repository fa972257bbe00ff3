package com.video.master.function.edit.music.event;

/**
 * Screen point under which the first-music guide bubble is shown.
 */
public class MusicFirstGuideEvent {
    private int x;
    private int y;

    /**
     * Fixed once made; x and y are screen pixels.
     */
    public MusicFirstGuideEvent(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }
}
