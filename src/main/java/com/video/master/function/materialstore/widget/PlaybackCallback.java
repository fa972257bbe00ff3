/*
 * Callback a playback host uses to resume or seek to a position.
 */
package com.video.master.function.materialstore.widget;

public interface PlaybackCallback {
    void onResume();

    void seekTo(int pos);
}
