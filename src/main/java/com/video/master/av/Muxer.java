package com.video.master.av;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Writes encoded tracks into one container. Samples can only be written once every expected
 * track has been added; those that come earlier are dropped.
 */
public abstract class Muxer {
    public enum FORMAT {
        MPEG4
    }

    protected final String outputPath;
    protected final FORMAT format;
    private int expectedTracks;
    private int addedTracks;
    private boolean started;
    private boolean released;

    protected Muxer(String outputPath, FORMAT format, int expectedTracks) {
        this.outputPath = outputPath;
        this.format = format;
        this.expectedTracks = expectedTracks;
    }

    /**
     * Adds a track and starts the container once the last expected one is in.
     *
     * @return the track index to write its samples with
     */
    public synchronized int addTrack(MediaFormat trackFormat) {
        int index = onAddTrack(trackFormat);
        addedTracks++;
        if (addedTracks == expectedTracks) {
            onStart();
            started = true;
        }
        return index;
    }

    /**
     * Gives up an expected track that will not come, starting the container if the others are in.
     */
    public synchronized void dropExpectedTrack() {
        expectedTracks--;
        if (!started && addedTracks == expectedTracks) {
            onStart();
            started = true;
        }
    }

    public synchronized boolean isStarted() {
        return started;
    }

    /**
     * @return false when the sample was dropped because the container has not started
     */
    public synchronized boolean writeSampleData(int trackIndex, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (!started || released) {
            return false;
        }
        onWriteSampleData(trackIndex, data, info);
        return true;
    }

    /**
     * Finishes the file; a container that never started is left out.
     */
    public synchronized void release() {
        if (released) {
            return;
        }
        released = true;
        onRelease(started);
    }

    protected abstract int onAddTrack(MediaFormat trackFormat);

    protected abstract void onStart();

    protected abstract void onWriteSampleData(int trackIndex, ByteBuffer data, MediaCodec.BufferInfo info);

    protected abstract void onRelease(boolean started);
}
