package com.video.master.function.materialstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.video.master.function.materialstore.adapter.MaterialMagicAdapter;
import com.video.master.function.materialstore.manager.StickerMaterialManager;
import com.video.master.function.materialstore.materialmodel.bean.StickerMaterialBean;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.file.FileUtils;
import com.zalmevik.video.master.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/**
 * The store lists the magic paints of the server and a row opens its detail page with that paint;
 * the built-in emoji pack comes from the app's assets.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialStoreTest {
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start(8080, new File("stubs/localserver/data"));
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The paint's download from its detail page ends its row at 100% and finished (okdownload calls back late here). */
    @Test
    public void storeListsTheMagicPaintsAndARowOpensItsDetailWhoseDownloadFinishesTheRow() throws Exception {
        // Storage outlives a test here: a paint that another test downloaded is removed first.
        FileUtils.deleteRecursively(StorageUtils.getMagicMaterialDir() + "6101");
        MaterialStoreActivity store = Robolectric.buildActivity(MaterialStoreActivity.class).setup().get();
        RecyclerView list = store.findViewById(R.id.rr);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("Fire", ((TextView) row.itemView.findViewById(R.id.a77)).getText().toString());

        row.itemView.findViewById(R.id.hw).performClick();
        Intent detail = shadowOf(store).getNextStartedActivity();
        assertEquals(MaterialStoreDetailActivity.class.getName(), detail.getComponent().getClassName());
        MaterialStoreDetailActivity page = Robolectric.buildActivity(MaterialStoreDetailActivity.class, detail).setup().get();
        assertEquals("Fire", ((TextView) page.findViewById(R.id.shop_detail_content_title)).getText().toString());
        assertEquals("Paint a trail of fire", ((TextView) page.findViewById(R.id.shop_detail_content)).getText().toString());

        page.findViewById(R.id.shop_detail_download_progress).performClick();
        // The file is fetched before the main thread hears of the start.
        assertNotNull(server.await(r -> r.headers.getOrDefault("range", "").matches("bytes=0-[1-9]\\d*"), 10000));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        MaterialMagicAdapter rows = (MaterialMagicAdapter) list.getAdapter();
        // A progress past 100% would make the row ignore the finish and stay downloading.
        waitFor(() -> !rows.isDownloading(0));
    }

    @Test
    public void theBuiltInEmojiPackIsFoundOnceUnzippedFromTheAssets() throws Exception {
        StickerMaterialManager stickers = StickerMaterialManager.getInstance();
        stickers.unzipInnerStickers();
        File pack = new File(StorageUtils.getStickerMaterialDir(), "6036");
        // The unzip runs on its own thread and deletes the copied archive when done.
        waitFor(() -> stickers.findMaterialById(6036) != null
                && new File(pack, "image_03.jpg").isFile() && !new File(pack, "image.zip").exists());
        StickerMaterialBean emoji = stickers.findMaterialById(6036);
        assertTrue(emoji.isInnerSticker());
        assertNotNull(BitmapFactory.decodeFile(emoji.getCoverUrl()));
        for (String image : emoji.getShowImgUrls()) {
            assertNotNull(BitmapFactory.decodeFile(image));
        }
    }
}
