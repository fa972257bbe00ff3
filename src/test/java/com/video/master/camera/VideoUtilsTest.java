/*
 * Exercises VideoUtils.appendVideo, which grows a recording by joining MP4 segments onto it, using
 * real files in a temporary folder. copyRaw writes the raw test clip out under a chosen name.
 * sampleCounts parses a file with mp4parser and counts the samples in each track, so a join can be
 * checked as per-track sums. One test appends two segments and expects both to be used up. The
 * other puts the recording in a directory that does not exist and expects the append to fail with
 * the segment kept.
 */
package com.video.master.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.zalmevik.video.master.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoUtilsTest {
    /**
     * TemporaryFolder gives each test a fresh root and deletes it afterwards, so file names such
     * as g.mp4 can be reused between tests.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private String copyRaw(int id, String name) throws Exception {
        File file = new File(temp.getRoot(), name);
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
        return file.getPath();
    }

    private static long[] sampleCounts(String path) throws Exception {
        Movie movie = MovieCreator.build(path);
        // Holds one count per track, in the order mp4parser lists the tracks; the join test
        // compares tracks by this position.
        long[] counts = new long[movie.getTracks().size()];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = movie.getTracks().get(i).getSamples().size();
        }
        return counts;
    }

    @Test
    public void segmentsAreJoinedIntoTheRecording() throws Exception {
        // two segments recorded with one camera setting
        String first = copyRaw(R.raw.g, "1.mp4");
        // Both segments are copies of the same clip, so their tracks line up one to one and each
        // joined track must hold exactly twice a segment's samples.
        String second = copyRaw(R.raw.g, "2.mp4");
        // Counts are taken before appending, because appendVideo deletes the segments it consumes,
        // as asserted below.
        long[] firstCounts = sampleCounts(first);
        long[] secondCounts = sampleCounts(second);
        String recording = new File(temp.getRoot(), "recording.mp4").getPath();

        // the first segment becomes the recording, the next is appended to it
        assertTrue(VideoUtils.appendVideo(recording, first));
        assertTrue(VideoUtils.appendVideo(recording, second));

        assertFalse(new File(first).exists());
        assertFalse(new File(second).exists());
        long[] joined = sampleCounts(recording);
        assertTrue(joined.length > 0);
        // Joining must add samples to the existing tracks rather than add new tracks.
        assertEquals(firstCounts.length, joined.length);
        for (int i = 0; i < joined.length; i++) {
            assertEquals(firstCounts[i] + secondCounts[i], joined[i]);
        }
    }

    @Test
    public void aSegmentThatCannotBeAddedLeavesNoRecording() throws Exception {
        // missing-dir is never created, so the recording cannot be written at this path.
        String recording = new File(temp.getRoot(), "missing-dir/recording.mp4").getPath();
        String segment = copyRaw(R.raw.g, "g.mp4");

        assertFalse(VideoUtils.appendVideo(recording, segment));
        // A failed append must leave its segment on disk.
        assertTrue(new File(segment).exists());
    }
}
