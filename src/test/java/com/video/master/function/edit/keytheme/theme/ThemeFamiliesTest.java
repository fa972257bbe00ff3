/*
 * Robolectric tests of the one-key theme code, run against a local server that serves stub data.
 * The first test fetches the theme list, waits for a bus event and then for the list to fill, and
 * goes through eight theme keys in turn. For each key it waits for the download, loads a clip and
 * a photo into the edit data singleton, selects and saves the theme, and binds the chain's theme,
 * caption and effect into a filter group. It then checks that both items lost their default
 * function type and that the group received filters. The second test runs one arranger on its own
 * over five photos and a clip, and checks the grouping, function types and durations it assigns.
 */
package com.video.master.function.edit.keytheme.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.video.master.application.EventBusHelper;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.data.ImageInfo;
import com.video.master.function.edit.keytheme.download.DownloadExtra;
import com.video.master.function.edit.keytheme.model.OneKeyThemeDataBean;
import com.video.master.function.edit.keytheme.onekey.OneKeyThemeDataManager;
import com.video.master.function.edit.keytheme.session.OneKeyThemeManager;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.utils.StorageUtils;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/** Every theme family of the one-key list, downloaded, builds its executor and effect set for a clip and a photo. */
@RunWith(RobolectricTestRunner.class)
public class ThemeFamiliesTest {
    /**
     * Started on port 8080 from the stubs data directory before each test and stopped after it.
     */
    private LocalServer server;
    /**
     * Written by the bus subscriber on a background thread and polled from the test thread, so it
     * must be atomic for the write to become visible.
     */
    private final AtomicBoolean listRebuilt = new AtomicBoolean();

    /** The manager posts this once a fetch has rebuilt its list, which it does off the main thread. */
    @Subscribe
    public void onListRebuilt(DownloadExtra event) {
        listRebuilt.set(true);
    }

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start(8080, new File("stubs/localserver/data"));
        // Registers the download library's content provider with Robolectric before any download
        // starts.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // Fakes block counts for the root filesystem (total, free and available), so code that
        // checks free space sees room.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
    }

    @After
    public void stopServer() {
        // The test leaves the bus before the server stops, so no late event reaches a finished
        // test.
        EventBusHelper.getBus().unregister(this);
        server.stop();
    }

    /**
     * Polls up to 150 rounds, about 15 s in all. Each round runs the main looper's queued work, so
     * results that background threads post to it get delivered, then sleeps 100 ms. The final
     * assert fails the test if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void eachFamilyBuildsItsExecutorAndEffectSetForAClipAndAPhoto() throws Exception {
        File clip = new File(StorageUtils.getRootDir(), "clip.mp4");
        // An empty file is enough because the shadow retriever supplies duration and size keyed by
        // this path.
        new FileOutputStream(clip).close();
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        File photo = new File(StorageUtils.getRootDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 72x128 JPEG, 9:16 like the clip, so the photo can actually be decoded.
            Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // Home fetches the list (and starts downloading the first themes); each family is picked
        // from it, downloaded, then applied as the player does.
        OneKeyThemeDataManager themes = OneKeyThemeDataManager.getInstance();
        EventBusHelper.register(this);
        themes.fetchThemeList(false);
        // The bus event only signals that a rebuild happened. The next wait makes sure the list
        // holds more than eight entries and that the entry for 31863 already has its zip name
        // before the loop reads it.
        waitFor(listRebuilt::get);
        waitFor(() -> themes.getThemeItems().size() > 8 && !themes.getThemeItems().get(themes.indexOfThemeKey(31863)).getZipName().isEmpty());
        for (int id : new int[] {31858, 31859, 31860, 31863, 31866, 31867, 31868, 31869}) {
            OneKeyThemeDataBean theme = themes.getThemeItems().get(themes.indexOfThemeKey(id));
            // The fetch may already be downloading this theme. Waiting until it is ready or idle
            // means a second download starts only for a theme that is idle and still not ready.
            waitFor(() -> theme.isMusicReady() || !theme.isDownloading());
            if (!theme.isMusicReady()) themes.downloadTheme(theme, true);
            waitFor(theme::isMusicReady);

            // Reloaded every round so function types from the previous theme cannot satisfy this
            // round's checks.
            VideoEditDataManager.getInstance().initWithPaths(Arrays.asList(clip.getPath(), photo.getPath()));
            OneKeyThemeManager selection = themes.getSelection();
            // Uses the same 720x1280 as the clip's faked size.
            selection.setOffset(720, 1280);
            selection.selectTheme(id);
            // The checks below read the edit items only after this call, so the selected theme's
            // types must be in place by then.
            VideoEditDataManager.getInstance().saveKeyTheme();
            FilterGroup group = new FilterGroup();
            selection.getChain().bindTheme(group);
            selection.getChain().bindCaption(group);
            selection.getChain().bindEffect(group);

            assertEquals(id, selection.getChain().getThemeId());
            List<EditMediaItem> items = VideoEditDataManager.getInstance().getEditItems();
            // The theme name is the failure message, so an assert names the family that broke.
            // Each family must replace both default function types.
            assertFalse(theme.getThemeName(), items.get(0).getFunctionType() == KeyThemeFunctionType.DefaultVideo);
            assertFalse(theme.getThemeName(), items.get(1).getFunctionType() == KeyThemeFunctionType.DefaultPic);
            assertTrue(theme.getThemeName(), items.get(1).getMediaInfo() instanceof ImageInfo);
            assertFalse(theme.getThemeName(), group.getFilterList().isEmpty());
        }
    }

    /** Arranger rules: photos go single, pair, single ([1-2-1]); a clip keeps its time and restarts the pattern. */
    @Test
    public void arrangerPairsPhotosInItsPatternAndTimesThemByFunction() throws Exception {
        List<EditMediaItem> items = new java.util.ArrayList<>();
        for (String name : new String[] {"a.jpg", "b.jpg", "c.jpg", "d.jpg", "clip.mp4", "e.jpg"}) {
            File file = new File(StorageUtils.getRootDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (name.endsWith(".jpg")) Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // All six files, photos included, get a faked 6000 ms duration; only the clip is
            // expected to keep it.
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
            items.add(new EditMediaItem(file.getPath()));
        }
        long clipDuration = items.get(4).getTrimInfo().getDuration();

        // Runs the arranger on its own, with no theme manager, list or downloads involved.
        List<EditMediaItem> arranged = new com.video.master.function.edit.keytheme.theme.foodies.FoodiesFunctionTypes().applyTheme(items);

        assertEquals(Arrays.asList(items.get(0), items.get(1), items.get(3), items.get(4), items.get(5)), arranged);
        assertEquals(KeyThemeFunctionType.FoodiesPicFunctionOne, items.get(0).getFunctionType());
        assertEquals(KeyThemeFunctionType.FoodiesDoublePicFunctionOne, items.get(1).getFunctionType());
        assertEquals(items.get(2).getMediaInfo(), ((ImageInfo) items.get(1).getMediaInfo()).getChildren()[0]);
        assertEquals(KeyThemeFunctionType.FoodiesPicFunctionTwo, items.get(3).getFunctionType());
        assertEquals(KeyThemeFunctionType.FoodiesVideoFunctionOne, items.get(4).getFunctionType());
        assertEquals(KeyThemeFunctionType.FoodiesPicFunctionThree, items.get(5).getFunctionType());
        // Both photos shown get 5000 ms instead of their faked 6000, while the clip keeps the
        // duration it had before arranging.
        assertEquals(5000L, items.get(0).getTrimInfo().getDuration());
        assertEquals(5000L, items.get(1).getTrimInfo().getDuration());
        assertEquals(clipDuration, items.get(4).getTrimInfo().getDuration());
    }
}
