/*
 * Pairs a DownloadState with an int progress; both are public and mutable, and the only
 * constructor sets both.
 */
package com.video.master.function.edit.keytheme.download;

import com.video.master.wowhttp.DownloadState;

public class DownloadRecord {
    public int progress = 0;
    public DownloadState state;

    public DownloadRecord(DownloadState state, int progress) {
        this.state = state;
        this.progress = progress;
    }
}
