/*
 * Checks, under Robolectric, that VideoEncoder's static builders copy a MediaConfig's recording
 * settings into the MediaFormats given to the codecs. One config, built as for a portrait 1080p
 * recording, feeds both createVideoFormat and createAudioFormat. Each key read back must equal
 * either the value set on the builder or a fixed codec choice: H.264 fed from a Surface, and AAC.
 */
package com.video.master.av;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoEncoderTest {

    @Test
    public void encoderFormatsComeFromTheRecordingConfig() {
        // as GPUImageRenderer's RecordTask builds it from a 1080p camcorder profile
        MediaConfig config = new MediaConfig.Builder("/tmp/out.mp4", true)
                .setVideoSize(1080, 1920)
                .setOrientation(0)
                .setVideoBitRate(17000000)
                .setAudioBitRate(96000)
                .setAudioSampleRate(48000)
                .build();

        MediaFormat video = VideoEncoder.createVideoFormat(config);
        assertEquals("video/avc", video.getString(MediaFormat.KEY_MIME));
        assertEquals(1080, video.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(1920, video.getInteger(MediaFormat.KEY_HEIGHT));
        assertEquals(17000000, video.getInteger(MediaFormat.KEY_BIT_RATE));
        // COLOR_FormatSurface makes the encoder take frames from an input Surface rather than from
        // byte buffers, so rendered frames can be drawn straight into it.
        assertEquals(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface, video.getInteger(MediaFormat.KEY_COLOR_FORMAT));

        MediaFormat audio = VideoEncoder.createAudioFormat(config);
        assertEquals("audio/mp4a-latm", audio.getString(MediaFormat.KEY_MIME));
        assertEquals(48000, audio.getInteger(MediaFormat.KEY_SAMPLE_RATE));
        // One channel is expected even though the builder was never given a channel count.
        assertEquals(1, audio.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
        assertEquals(96000, audio.getInteger(MediaFormat.KEY_BIT_RATE));
    }
}
