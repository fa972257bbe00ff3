/*
 * Robolectric tests of the rules the edit data singleton applies: the merge params it chooses for
 * export (scale type, crop ratio, frame size and audio fallback), the duration a photo gets, and
 * how a split video is joined back. A further test checks which file times the thumbnail extractor
 * reads for a split piece. Each test writes its media into the app's cache dir, has the shadow
 * metadata retriever report the duration, size or frames it needs, and calls initWithPaths on the
 * shared singleton before checking it.
 */
package com.video.master.function.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import com.video.master.application.WowApplication;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.av.edit.VideoCropRatio;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.utils.VideoFrameExtractor;
import com.zalmevik.video.master.R;

import app.media.MediaParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// WowApplication.onCreate blocks in AccountInitializer.initPlatforms under Robolectric (being fixed
// elsewhere), so the plain Application runs and is handed to WowApplication as its onCreate does.
@Config(application = Application.class)
public class VideoEditDataRulesTest {

    @Before
    public void setUp() {
        // Runs before each test because Robolectric creates a new Application per test, and the
        // static field must point at the current one.
        ReflectionHelpers.setStaticField(WowApplication.class, "application", RuntimeEnvironment.getApplication());
    }

    /**
     * Copies the raw resource byte for byte into the cache dir and returns the absolute path.
     * FileOutputStream truncates any earlier file of that name, so calling this again for the same
     * name is harmless.
     */
    private static String copyRaw(int res, String name) throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(res);
             OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
        }
        return out.getAbsolutePath();
    }

    /**
     * Writes a blank 720x1280 JPEG, which is portrait 9:16, as p.jpg and returns its path. The
     * frame size expected in the second test comes from these dimensions.
     */
    private static String photo() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        return out.getAbsolutePath();
    }

    @Test
    public void exportScaleFollowsClipShapesAndOrderSwaps() throws Exception {
        VideoEditDataManager data = VideoEditDataManager.getInstance();
        String g = copyRaw(R.raw.g, "g.mp4");
        data.initWithPaths(Arrays.asList(g));
        // With a single item there is no mix of shapes, so the export is not scaled.
        assertEquals(GPUImageScaleType.NONE, data.getMergeParams().cropType);

        // a portrait photo beside the video: mixed shapes fit into 1:1
        String p = photo();
        data.initWithPaths(Arrays.asList(g, p));
        assertEquals(GPUImageScaleType.FIT, data.getMergeParams().cropType);
        assertEquals(VideoCropRatio.INS_RECT, data.getMergeParams().cropRatio);

        // Swapping positions 0 and 1 must also reorder the paths the manager reports, not only its
        // items.
        data.swapItems(0, 1);
        assertEquals(Arrays.asList(p, g), data.getItemPaths());
    }

    @Test
    public void sameShapeItemsKeepTheirShapeInTheWiderFrameAndPhotosLastThreeSeconds() throws Exception {
        String h = copyRaw(R.raw.h, "h.mp4");
        DataSource source = DataSource.toDataSource(h);
        // The shadow reports 180x320, the same 9:16 ratio as the 720x1280 photo, so the two items
        // share one shape but differ in size.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "180");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        VideoEditDataManager data = VideoEditDataManager.getInstance();
        data.initWithPaths(Arrays.asList(h, photo()));

        // two portrait 9:16 items: fit, in their own ratio, at the size of the wider (the photo)
        MediaParams params = data.getMergeParams();
        assertEquals(GPUImageScaleType.FIT, params.cropType);
        assertEquals(VideoCropRatio.CUSTOM, params.cropRatio);
        // The larger size of the two 9:16 items wins: 720x1280 from the photo rather than 180x320
        // from the video.
        assertEquals(720, params.videoWidth);
        assertEquals(1280, params.videoHeight);
        // no item has a sound track the host can read: the export's audio falls back to 48 kHz stereo
        assertEquals(48000, params.audioSampleRate);
        assertEquals(2, params.audioChannels);

        // The video keeps the 2000 ms the shadow reports, while the photo, which has no duration
        // of its own, is given 3000 ms.
        assertEquals(2000, data.getEditItems().get(0).getTrimInfo().getDuration());
        assertEquals(3000, data.getEditItems().get(1).getTrimInfo().getDuration());
    }

    @Test
    public void aSplitVideoIsWholeAgainAfterTheSplitDataIsCleaned() throws Exception {
        String g = copyRaw(R.raw.g, "g.mp4");
        // Only the duration is faked, so a split at 1000 ms falls exactly in the middle of the
        // 2000 ms clip.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(g),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        VideoEditDataManager data = VideoEditDataManager.getInstance();
        data.initWithPaths(Arrays.asList(g));

        // split in the middle: two pieces of one video
        data.setSelectedIndex(0);
        // Passing the same path with 1000 ms splits the selected item at 1 s; the assertion
        // requires the manager to report success.
        assertTrue(data.replaceItem(g, 1000));
        assertEquals(2, data.getEditItems().size());
        // The first piece runs from 0 to 1000 ms, so its trimmed duration is 1000.
        assertEquals(1000, data.getEditItems().get(0).getTrimInfo().getDuration());

        // leaving the editor joins the pieces back into the whole video
        data.cleanSplitData();
        assertEquals(1, data.getEditItems().size());
        // The two 1000 ms pieces add back up to the 2000 ms the shadow reports for the file.
        assertEquals(2000, data.getEditItems().get(0).getTrimInfo().getDuration());
    }

    /** After a split, the thumbnail bar's frames of the video's second piece come from that piece's part of the file. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thumbnailsOfASplitVideosSecondPieceComeFromItsPartOfTheFile() throws Exception {
        String g = copyRaw(R.raw.g, "g.mp4");
        DataSource source = DataSource.toDataSource(g);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        Bitmap early = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        early.eraseColor(Color.RED);
        Bitmap late = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        late.eraseColor(Color.BLUE);
        // Frame times are in microseconds. 500000 is 0.5 s into the first piece, and 1500000 is
        // 1.0 s plus 0.5 s, which is 0.5 s into the second piece. Red can only come from the first
        // piece and blue only from the second.
        ShadowMediaMetadataRetriever.addFrame(source, 500_000, early);
        ShadowMediaMetadataRetriever.addFrame(source, 1_500_000, late);
        VideoEditDataManager data = VideoEditDataManager.getInstance();
        data.initWithPaths(Arrays.asList(g));
        data.setSelectedIndex(0);
        assertTrue(data.replaceItem(g, 1000));

        // four thumbnails over the two 1 s pieces: at 0.5 s into each piece there is a frame
        List<Bitmap> frames = new ArrayList<>();
        // Uses the clip times of both pieces and the summed trimmed durations (2000 ms). The
        // callback may deliver more than once, so it replaces the list each time and the last
        // delivery is the one checked.
        VideoFrameExtractor.extractFixedStepFrames(data.getItemPaths(), data.getClipTimes(), data.sumTrimmedDurations(), 4, 8,
                shown -> {
                    frames.clear();
                    frames.addAll(shown);
                });
        // Two bitmaps are expected, in piece order, and each is checked at the centre pixel (4, 4)
        // of its 8x8 image.
        assertEquals(2, frames.size());
        assertEquals(Color.RED, frames.get(0).getPixel(4, 4));
        assertEquals(Color.BLUE, frames.get(1).getPixel(4, 4));
    }
}
