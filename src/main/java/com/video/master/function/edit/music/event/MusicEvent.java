/*
 * Immutable event with a key, name and URL, and optionally progress and total counts.
 */
package com.video.master.function.edit.music.event;

public class MusicEvent {
    private String key;
    private String name;
    private String url;
    private int progress;
    private int total;

    /**
     * Leaves progress and total at 0.
     */
    public MusicEvent(String key, String name, String url) {
        this.key = key;
        this.name = name;
        this.url = url;
    }

    /**
     * Delegates to the three-argument constructor, then sets the two counts.
     */
    public MusicEvent(String key, String name, String url, int progress, int total) {
        this(key, name, url);
        this.progress = progress;
        this.total = total;
    }

    public String getKey() {
        return this.key;
    }

    public int getProgress() {
        return this.progress;
    }

    public int getTotal() {
        return this.total;
    }

    public String getName() {
        return this.name;
    }

    public String getUrl() {
        return this.url;
    }
}
