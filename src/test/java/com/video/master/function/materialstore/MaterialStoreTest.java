/*
 * Robolectric tests that drive the material store against a local HTTP server: the store list and
 * a paint's detail page, the paint's download, using that paint on a picked clip through to the
 * editor, and unzipping the built-in sticker pack. Before each test the server starts from stub
 * data, OkDownload's provider is set up and free space is faked. After each test the server stops.
 * Downloads and unzips run off the main thread, so the tests poll with waitFor, which advances the
 * main looper between checks. Files on storage outlive a test, so tests that download paint 6101
 * delete its directory first.
 */
package com.video.master.function.materialstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.video.master.Screens;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.magic.MagicViewManager;
import com.video.master.function.materialstore.adapter.MaterialMagicAdapter;
import com.video.master.function.materialstore.manager.StickerMaterialManager;
import com.video.master.function.materialstore.materialmodel.bean.StickerMaterialBean;
import com.video.master.function.videolist.PickerTest;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.function.videolist.VideoListManager;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.file.FileUtils;
import com.zalmevik.video.master.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/**
 * The store lists the magic paints of the server and a row opens its detail page with that paint;
 * the built-in emoji pack comes from the app's assets.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class MaterialStoreTest {
    /**
     * Started anew before each test and stopped after it, so every test binds its own instance to
     * the same port.
     */
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        // Must be running before any store activity is built, because the list and the paint
        // download both request from it.
        server = LocalServer.start(8080, new File("stubs/localserver/data"));
        // OkDownload's content provider is not created on its own in this environment, so it is
        // set up explicitly before any download starts.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // Registers block counts for "/" so that a free-space check finds room for the download.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
    }

    @After
    public void stopServer() {
        // Frees port 8080 so the next test's start can bind it again.
        server.stop();
    }

    /**
     * Polls up to 100 times, about 10 seconds in all, and then asserts, so a condition that never
     * holds fails the test instead of passing silently.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            // The looper's fake clock advances so that delayed main-thread posts run. The real
            // sleep gives download and unzip threads time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The paint's download from its detail page ends its row at 100% and finished (okdownload calls back late here). */
    @Test
    public void storeListsTheMagicPaintsAndARowOpensItsDetailWhoseDownloadFinishesTheRow() throws Exception {
        Screens.prepare();
        // Storage outlives a test here: a paint that another test downloaded is removed first.
        FileUtils.deleteRecursively(StorageUtils.getMagicMaterialDir() + "6101");
        // setup() runs create, start and resume, which starts loading the list from the server.
        MaterialStoreActivity store = Robolectric.buildActivity(MaterialStoreActivity.class).setup().get();
        RecyclerView list = store.findViewById(R.id.rr);
        // The first row exists only once the server's answer has been bound by the adapter on the
        // main thread.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // This holder is captured once, and the checks below all read this same row view.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        waitFor(() -> row.itemView.findViewById(R.id.a8s).getVisibility() == android.view.View.GONE);
        Screens.draw(store, "material_store");
        Screens.assertVisible(store.findViewById(R.id.material_store_back));
        Screens.assertVisible(row.itemView.findViewById(R.id.hw));
        // These texts come from the stub data the server returns for the first paint.
        assertEquals("Fire", ((TextView) row.itemView.findViewById(R.id.a77)).getText().toString());
        assertEquals("Fire trail", ((TextView) row.itemView.findViewById(R.id.xl)).getText().toString());

        // Robolectric records the started intent rather than launching it, so the test builds the
        // detail activity itself from that intent.
        row.itemView.findViewById(R.id.hw).performClick();
        Intent detail = shadowOf(store).getNextStartedActivity();
        assertEquals(MaterialStoreDetailActivity.class.getName(), detail.getComponent().getClassName());
        MaterialStoreDetailActivity page = Robolectric.buildActivity(MaterialStoreDetailActivity.class, detail).setup().get();
        assertEquals("Fire", ((TextView) page.findViewById(R.id.shop_detail_content_title)).getText().toString());
        assertEquals("Paint a trail of fire", ((TextView) page.findViewById(R.id.shop_detail_content)).getText().toString());
        Screens.draw(page, "material_store_detail");
        Screens.assertVisible(page.findViewById(R.id.shop_detail_back_img));
        Screens.assertVisible(page.findViewById(R.id.shop_detail_download_progress));

        page.findViewById(R.id.shop_detail_download_progress).performClick();
        // The file is fetched before the main thread hears of the start.
        assertNotNull(server.await(r -> r.headers.getOrDefault("range", "").matches("bytes=0-[1-9]\\d*"), 10000));
        // Gives the download thread time to post its callbacks before idle() runs them on the main
        // looper.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // The adapter checked is the store's, so the detail page's download must also update the
        // row in the list.
        MaterialMagicAdapter rows = (MaterialMagicAdapter) list.getAdapter();
        // A progress past 100% would make the row ignore the finish and stay downloading.
        waitFor(() -> !rows.isDownloading(0));
    }

    /** The downloaded paint's "Use in video" picks a clip and opens the editor with that paint ready. */
    @Test
    public void aDownloadedPaintUsedInAPickedClipOpensTheEditorWithThatPaint() throws Exception {
        Screens.prepare();
        // Without this delete, a paint left by the first test would already count as downloaded,
        // and the download and its result would not happen again.
        FileUtils.deleteRecursively(StorageUtils.getMagicMaterialDir() + "6101");
        MaterialStoreActivity store = Robolectric.buildActivity(MaterialStoreActivity.class).setup().get();
        RecyclerView list = store.findViewById(R.id.rr);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.hw).performClick();
        MaterialStoreDetailActivity page = Robolectric.buildActivity(MaterialStoreDetailActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        page.findViewById(R.id.shop_detail_download_progress).performClick();
        // Here the detail page sets RESULT_OK once the download completes. Only after that does
        // the same button start the clip picker.
        waitFor(() -> shadowOf(page).getResultCode() == Activity.RESULT_OK);
        page.findViewById(R.id.shop_detail_download_progress).performClick();   // "Use in video"

        // the device's one clip, padded past the picker's 10 KB floor
        File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/fire.mp4");
        clip.getParentFile().mkdirs();
        // The raw resource is copied first. The appended 12000 bytes form one "free" box: an
        // 8-byte header whose size field equals that total, followed by 11992 zero bytes. This
        // takes the file past the size floor without changing the clip data before it.
        try (InputStream in = store.getResources().openRawResource(R.raw.g); OutputStream out = new FileOutputStream(clip)) {
            in.transferTo(out);
            out.write(new byte[] {0, 0, 0x2e, (byte) 0xe0, 'f', 'r', 'e', 'e'});
            out.write(new byte[12000 - 8]);
        }
        // Robolectric's retriever returns no metadata for a path unless it is registered, so this
        // clip is given 160x160 pixels and a duration of 3000.
        DataSource source = DataSource.toDataSource(clip.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "160");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // These lists are static and shared with other tests, so they are cleared to leave this
        // clip as the only media found.
        PickerTest.MediaStoreProvider.videos.clear();
        PickerTest.MediaStoreProvider.images.clear();
        PickerTest.MediaStoreProvider.videos.add(clip);
        // Registered under the "media" authority so that MediaStore queries from the picker reach
        // the fake provider.
        Robolectric.setupContentProvider(PickerTest.MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Clears the static instance so that a list cached in an earlier test is not reused by the
        // picker.
        ReflectionHelpers.setStaticField(VideoListManager.class, "sInstance", null);
        VideoListFragmentActivity picker = Robolectric.buildActivity(VideoListFragmentActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        RecyclerView grid = picker.findViewById(R.id.u5);
        waitFor(() -> grid.getChildCount() > 0);
        Screens.draw(picker, "material_store_picker");
        Screens.assertVisible(grid.getChildAt(0));
        // Selects the first cell through R.id.a53, then R.id.ap4 on the picker is expected to
        // start the next activity.
        grid.getChildAt(0).findViewById(R.id.a53).performClick();
        picker.findViewById(R.id.ap4).performClick();
        waitFor(() -> shadowOf(picker).peekNextStartedActivity() != null);

        ShadowChoreographer.setPaused(true);   // the editor's loading loops run only as the clock moves
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        waitFor(() -> MagicViewManager.getInstance().getCurrentConfig() != null);
        // The id is the same 6101 whose directory was deleted and downloaded again above.
        assertEquals("6101", MagicViewManager.getInstance().getCurrentPaint().getPaintId());
        Screens.draw(editor, "material_store_editor");
    }

    @Test
    public void theBuiltInEmojiPackIsFoundOnceUnzippedFromTheAssets() throws Exception {
        StickerMaterialManager stickers = StickerMaterialManager.getInstance();
        // No server is involved: pack 6036 comes only from the app's assets.
        stickers.unzipInnerStickers();
        File pack = new File(StorageUtils.getStickerMaterialDir(), "6036");
        // The unzip runs on its own thread and deletes the copied archive when done.
        waitFor(() -> stickers.findMaterialById(6036) != null
                && new File(pack, "image_03.jpg").isFile() && !new File(pack, "image.zip").exists());
        StickerMaterialBean emoji = stickers.findMaterialById(6036);
        assertTrue(emoji.isInnerSticker());
        // decodeFile returns null for a missing or undecodable file, so each check proves that a
        // real image exists at the bean's path.
        assertNotNull(BitmapFactory.decodeFile(emoji.getCoverUrl()));
        for (String image : emoji.getShowImgUrls()) {
            assertNotNull(BitmapFactory.decodeFile(image));
        }
    }
}
