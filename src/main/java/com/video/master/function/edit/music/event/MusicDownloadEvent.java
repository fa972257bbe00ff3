/*
 * Immutable event reporting one track's download: its music id, a DownloadState and a progress
 * value.
 */
package com.video.master.function.edit.music.event;

import com.video.master.wowhttp.DownloadState;

public class MusicDownloadEvent {
    private String musicId;

    private DownloadState downloadState;

    private int progress;

    public MusicDownloadEvent(String musicId, DownloadState downloadState, int progress) {
        this.musicId = musicId;
        this.downloadState = downloadState;
        this.progress = progress;
    }

    public DownloadState getDownloadState() {
        return this.downloadState;
    }

    public String getMusicId() {
        return this.musicId;
    }

    public int getProgress() {
        return this.progress;
    }

    @Override
    public String toString() {
        // Labels itself MusicDownloadProgressEvent with m-prefixed field names, so log searches
        // must use that text rather than the class name.
        return "MusicDownloadProgressEvent{" +
                "mMusicId='" + musicId + '\'' +
                ", mDownloadState=" + downloadState +
                ", mProgress=" + progress +
                '}';
    }
}
