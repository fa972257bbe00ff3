package com.video.master.av;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A Muxer writing an MP4 file with MediaMuxer: one video track, plus one audio track when asked.
 */
public class MediaFileMuxer extends Muxer {
    private final MediaMuxer muxer;

    private MediaFileMuxer(String outputPath, FORMAT format, int tracks) throws IOException {
        super(outputPath, format, tracks);
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /**
     * Two tracks when audio is wanted, so the file starts only after both the video and the audio
     * track are added.
     */
    public static MediaFileMuxer create(String outputPath, FORMAT format, boolean withAudio) throws IOException {
        return new MediaFileMuxer(outputPath, format, withAudio ? 2 : 1);
    }

    /**
     * Must be called before the first track is added.
     */
    public void setOrientationHint(int degrees) {
        muxer.setOrientationHint(degrees);
    }

    /**
     * Must be called before the first track is added.
     */
    public void setLocation(float latitude, float longitude) {
        muxer.setLocation(latitude, longitude);
    }

    @Override
    protected int onAddTrack(MediaFormat trackFormat) {
        return muxer.addTrack(trackFormat);
    }

    @Override
    protected void onStart() {
        muxer.start();
    }

    @Override
    protected void onWriteSampleData(int trackIndex, ByteBuffer data, MediaCodec.BufferInfo info) {
        muxer.writeSampleData(trackIndex, data, info);
    }

    @Override
    protected void onRelease(boolean started) {
        // MediaMuxer.stop throws on a muxer that never started, so it is skipped then; release
        // runs in finally so the native muxer is freed even when stop throws.
        try {
            if (started) {
                muxer.stop();
            }
        } finally {
            muxer.release();
        }
    }
}
