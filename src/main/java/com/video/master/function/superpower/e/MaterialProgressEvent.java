/*
 * Carries one material's download update from the download side to the list fragment: its state,
 * progress, name, id, size and list position. The fragment turns the state into an adapter payload
 * for that position. Fields are set only in the constructors.
 */
package com.video.master.function.superpower.e;

import com.video.master.wowhttp.MaterialDownloadState;

public class MaterialProgressEvent {

    private MaterialDownloadState state;
    private int progress;
    private String name;
    private long id;
    private long size;
    /**
     * Adapter position, passed straight to notifyItemChanged.
     */
    private int position;

    public MaterialDownloadState getState() {
        return state;
    }

    public long getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public int getProgress() {
        return progress;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    /**
     * This constructor leaves size at 0.
     */
    public MaterialProgressEvent(String name, long id, MaterialDownloadState state, int progress, int position) {
        this.name = name;
        this.id = id;
        this.state = state;
        this.progress = progress;
        this.position = position;
    }

    public MaterialProgressEvent(String name, long id, MaterialDownloadState state, int progress, long size, int position) {
        this.state = state;
        this.progress = progress;
        this.id = id;
        this.name = name;
        this.size = size;
        this.position = position;
    }


}
