/*
 * Defines the callbacks a media player uses to report seeks, progress, loading state, video size
 * changes, errors, buffering and lifecycle events to its client. LoadingStatue gives each of its
 * three constants a lowercase string form.
 */
package com.video.master.function.edit.player;

public interface IMediaPlayerListener {

    void onSeekComplete(int position);

    void onProgress(int index, int currentSecond, int totalSecond, boolean isVideo, long rawPosition, long duration);

    void onLoadingStatusChanged(LoadingStatue status);

    void onVideoSizeChanged(int index, boolean enabled);

    void onError(MediaPlayerException ex);

    void onBufferingUpdate(int percent);

    void onCompletion();

    void onPrepared();

    void onPlayStarted();

    void onStopped();

    enum LoadingStatue {
        START,
        FINISH,
        ERROR;

        public String asString() {
            switch (this) {
                case START:
                    return "start";
                case FINISH:
                    return "finish";
                case ERROR:
                    return "error";
            }
            // The switch covers every constant, so this throw is reached by no current value. It
            // exists because the compiler needs every path to end in a return or a throw.
            throw new IllegalStateException("Unknown statue!");
        }
    }
}
