/*
 * Registers PlaybackCallback listeners by setting one, adding one, or removing one.
 */
package com.video.master.function.materialstore.widget;

public interface PlaybackHost {

    void setCallback(PlaybackCallback callback);

    void addCallback(PlaybackCallback callback);

    void removeCallback(PlaybackCallback callback);
}
