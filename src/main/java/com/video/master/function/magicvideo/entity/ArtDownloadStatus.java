/*
 * Snapshot of a download: a state code, a progress value and an optional payload. The fields have
 * no setters, so a value can only be built through the static factories. The factories use these
 * codes: -1 for empty, 0 for completed, 1 for downloading and 3 for loading. withState accepts any
 * code and leaves progress at 0 and data at null.
 */
package com.video.master.function.magicvideo.entity;

public class ArtDownloadStatus {
    private int progress;
    private int state;
    private Object data;

    /**
     * State -1, progress 0, no data.
     */
    public static ArtDownloadStatus empty() {
        return withState(-1);
    }

    public static ArtDownloadStatus withState(int state) {
        ArtDownloadStatus status = new ArtDownloadStatus();
        status.state = state;
        return status;
    }

    /**
     * State 0 with progress 100. completedWith builds the same pair and adds a payload.
     */
    public static ArtDownloadStatus completed() {
        ArtDownloadStatus status = new ArtDownloadStatus();
        status.state = 0;
        status.progress = 100;
        return status;
    }

    /**
     * State 3, which is distinct from downloading's state 1. Progress is stored as given and is
     * not clamped to 0..100.
     */
    public static ArtDownloadStatus loading(int progress) {
        ArtDownloadStatus status = new ArtDownloadStatus();
        status.state = 3;
        status.progress = progress;
        return status;
    }

    public static ArtDownloadStatus downloading(int progress) {
        ArtDownloadStatus status = new ArtDownloadStatus();
        status.state = 1;
        status.progress = progress;
        return status;
    }

    public int getProgress() {
        return progress;
    }

    public int getState() {
        return state;
    }

    public Object getData() {
        return data;
    }

    public static ArtDownloadStatus completedWith(Object data) {
        ArtDownloadStatus status = new ArtDownloadStatus();
        status.state = 0;
        status.progress = 100;
        status.data = data;
        return status;
    }
}
