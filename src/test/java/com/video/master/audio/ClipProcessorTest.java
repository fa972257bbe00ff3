/*
 * Checks that ClipProcessor writes each clip's samples to its output at the target rate, channel
 * count and bit width, using Robolectric's media extractor and codec shadows. Sources are
 * generated raw PCM tracks, decoded by a codec that copies its input. run processes a list of
 * clips and records every listener event in order until the final one arrives. The last test
 * drives AudioFactory with music whose length the player reports as zero and waits for the cut
 * file.
 */
package com.video.master.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClipProcessorTest {
    private static final String RAW = "audio/raw";
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Listener events in order of arrival; each test compares the whole list, so both the order
     * and the count matter.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // the host's decoder here hands the samples through, as a PCM source decodes to itself
        ShadowMediaCodec.addDecoder(RAW, new ShadowMediaCodec.CodecConfig(4096, 4096,
                (in, out) -> out.put(in)));
    }

    @After
    public void tearDown() {
        // The registered codecs and tracks are static in the shadows, so they are cleared to keep
        // one test's sources out of the next.
        ShadowMediaCodec.clearCodecs();
        ShadowMediaExtractor.reset();
    }

    private String source(String name, int sampleRate, int channels, int frames) {
        String path = new File(temp.getRoot(), name).getPath();
        MediaFormat format = MediaFormat.createAudioFormat(RAW, sampleRate, channels);
        // In each 2-byte sample, the first byte stays 0 and the second is the sample's index
        // modulo 100, so the data is not silent and repeats every 100 samples.
        byte[] pcm = new byte[frames * channels * 2];
        for (int i = 0; i < pcm.length; i += 2) {
            pcm[i + 1] = (byte) (i / 2 % 100);
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, pcm);
        return path;
    }

    private ClipProcessor.Clip clip(String sourcePath, String output) {
        // filled the way AudioRecombiner fills it from the editor's builder
        ClipProcessor.Clip clip = ClipProcessor.Clip.create();
        clip.setSourcePath(sourcePath);
        clip.setOutputPath(output);
        clip.setTempDir(temp.getRoot().getPath() + "/audioTemp/");
        clip.setVolume(1f);
        clip.setBitWidth(16);
        clip.setChannels(2);
        clip.setSampleRate(44100);
        // With the range (0, 0), the first test's output still covers the whole second of the
        // source.
        clip.setRange(0, 0);
        return clip;
    }

    private void run(List<ClipProcessor.Clip> clips) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ClipProcessor.processClips(clips, new ClipProcessor.ClipListener() {
            @Override
            public void onClipInterrupted() {
                events.add("interrupted");
            }

            @Override
            public void onClipError(ClipProcessor.Clip clip, Exception error) {
                events.add("error " + clip.outputPath);
            }

            @Override
            public void onClipFinished(ClipProcessor.Clip clip) {
                events.add("finished " + clip.outputPath);
            }

            @Override
            public void onProgress(float progress) {
                events.add("progress " + progress);
            }

            @Override
            public void onAllClipsFinished() {
                events.add("all");
                done.countDown();
            }
        });
        // Fails if onAllClipsFinished does not arrive within 10 s.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void clipIsResampledToTheTargetRateAndChannels() throws Exception {
        ClipProcessor.Clip clip = clip(source("music.raw", 22050, 1, 22050), "1.wav");

        run(Arrays.asList(clip));

        // For each clip, the result event comes first and then the progress, which is the share of
        // clips handled.
        assertEquals(Arrays.asList("finished 1.wav", "progress 1.0", "all"), events);
        // one second of mono at 22050 Hz becomes one second of stereo 16-bit at 44100 Hz
        assertEquals(44100 * 2 * 2, new File(clip.getOutputPath()).length());
    }

    @Test
    public void clipAtTheTargetRateIsOnlyConvertedAndAFailedClipIsReported() throws Exception {
        ClipProcessor.Clip same = clip(source("same.raw", 44100, 2, 4410), "1.wav");
        // Only the bit width differs from the 44100 Hz stereo source, so no resampling is needed.
        same.setBitWidth(8);
        // No extractor track is registered for this path, so this clip fails.
        ClipProcessor.Clip missing = clip(new File(temp.getRoot(), "none.mp3").getPath(), "2.wav");

        run(Arrays.asList(same, missing));

        // The failed second clip is reported and then counted like a finished one, so 2 of 2 gives
        // 1.0 before the final event.
        assertEquals(Arrays.asList("finished 1.wav", "progress 0.5", "error 2.wav", "progress 1.0", "all"), events);
        // 8 bits per sample: one byte per sample, same number of frames
        assertEquals(4410 * 2, new File(same.getOutputPath()).length());
    }

    @Test
    public void musicWhoseLengthCannotBeReadIsStillCutForTheShot() throws Exception {
        // the player reports no length for this music, as for a file it cannot prepare
        File music = temp.newFile("shot.raw");
        try (FileOutputStream out = new FileOutputStream(music)) {
            // 4410 frames of 16-bit stereo silence, 0.1 s, matching the KEY_DURATION of 100000 µs
            // below.
            out.write(new byte[4410 * 2 * 2]);
        }
        MediaFormat format = MediaFormat.createAudioFormat(RAW, 44100, 2);
        format.setLong(MediaFormat.KEY_DURATION, 100000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(music.getPath()), format, new byte[4410 * 2 * 2]);
        // MediaInfo(0, 0) gives the player a zero duration for this file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.getPath()), new ShadowMediaPlayer.MediaInfo(0, 0));
        File cut = new File(AudioFactory.TEMP_DIR, "clip_audio_file.wav");
        // Deleted first, so that its presence afterwards shows this run produced it.
        cut.delete();

        // as the super shot asks for a 3 s part with its music at full volume
        new AudioFactory(RuntimeEnvironment.getApplication(), music.getPath(), 0f, 3000f, 3000, 44100, 2, 16)
                .setVolume(1f, false);

        // The cut is made off the test thread, so the file is polled up to 100 times at 50 ms
        // intervals, about 5 s.
        for (int i = 0; i < 100 && !cut.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(cut.exists());
    }
}
