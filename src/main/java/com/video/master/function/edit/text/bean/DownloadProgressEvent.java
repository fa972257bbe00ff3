/*
 * Carries one font download update: the font id, its position in the font list and its state are
 * fixed at construction, while the percentage is set afterwards and stays 0 until setProgress is
 * called.
 */
package com.video.master.function.edit.text.bean;

import com.video.master.wowhttp.DownloadState;

/**
 * 字体下载进度事件：字体id、在字体列表中的位置、下载状态与百分比
 */
public class DownloadProgressEvent {
    private final long id;
    private final int position;
    private final DownloadState state;
    private int progress;

    public DownloadProgressEvent(long id, int position, DownloadState state) {
        this.id = id;
        this.position = position;
        this.state = state;
    }

    public long getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public DownloadState getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
