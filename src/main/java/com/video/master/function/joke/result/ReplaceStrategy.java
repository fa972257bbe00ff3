/*
 * Once the surface exists, a new source gets its filters applied without the statistic, the media
 * set, and playback stopped 200 ms later. A face change reapplies the filters with the statistic
 * enabled and replays the preview. Neither step uses a loading overlay or a ready flag.
 */
package com.video.master.function.joke.result;

import com.video.master.application.WorkerThreads;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.joke.base.JokeVideoHost;

public class ReplaceStrategy implements FaceJokeStrategy {

    private JokeVideoHost host;

    @Override
    public void setHost(JokeVideoHost host) {
        this.host = host;
    }

    @Override
    public void refresh() {
        if (host == null) {
            return;
        }
        host.applyFilter(true, null);
        host.refreshPreview();
    }

    @Override
    public void setVideoSource(EditMediaItem mediaItem) {
        if (host == null) {
            return;
        }
        host.runWhenReady(() -> {
            host.applyFilter(false, null);
            host.setMediaData(mediaItem);
            WorkerThreads.runOnMainDelayed(() -> host.stopPlayback(), 200L);
        });
    }
}
