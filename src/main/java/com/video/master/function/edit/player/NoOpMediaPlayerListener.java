/*
 * Listener whose every callback has an empty body. A subclass can override only the events it
 * needs, and an instance fits anywhere a non-null IMediaPlayerListener is required.
 */
package com.video.master.function.edit.player;

public class NoOpMediaPlayerListener implements IMediaPlayerListener {
    @Override
    public void onSeekComplete(int position) {
        // no-op
    }

    @Override
    public void onProgress(int index, int currentSecond, int totalSecond, boolean isVideo, long rawPosition, long duration) {
        // no-op
    }

    @Override
    public void onLoadingStatusChanged(LoadingStatue status) {
        // no-op
    }

    @Override
    public void onVideoSizeChanged(int index, boolean enabled) {
        // no-op
    }

    /**
     * Errors are dropped without any trace here. A caller that needs to see failures must override
     * this method.
     */
    @Override
    public void onError(MediaPlayerException ex) {
        // no-op
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // no-op
    }

    @Override
    public void onCompletion() {
        // no-op
    }

    @Override
    public void onPrepared() {
        // no-op
    }

    @Override
    public void onPlayStarted() {
        // no-op
    }

    @Override
    public void onStopped() {
        // no-op
    }
}
