/*
 * Fetches resource lists and files from the local stub server through the app's managers and
 * loaders. It checks both the parsed lists and the files that land in storage. Downloads are
 * awaited with waitFor, which idles the main looper between sleeps so callbacks posted there run.
 * The failure tests drive WowListDataLoader and HttpClient.renderStyle against an unserved path, a
 * 404 and a connection that drops mid-body. Each records which callback fired in an
 * AtomicReference. One test swaps the stub server for a raw HttpServer on the same port and
 * restarts the stub in finally, so @After and later tests find it running.
 */
package com.video.master.wowhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import app.home.banner.HomeBannerLoader;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.video.master.baseconfig.bean.HomeBannerConfig;
import com.video.master.function.edit.artfilter.ArtCategoryConfig;
import com.video.master.function.edit.artfilter.ArtFilterConfig;
import com.video.master.function.edit.artfilter.ArtFilterManager;
import com.video.master.function.edit.magic.MagicPaintBean;
import com.video.master.function.edit.magic.MagicPenConfig;
import com.video.master.function.edit.magic.load.MagicPenLoadTask;
import com.video.master.function.edit.sticker.StickerFontManager;
import com.video.master.function.materialstore.manager.MagicMaterialManager;
import com.video.master.function.materialstore.materialmodel.bean.MagicMaterialBean;
import com.video.master.utils.StorageUtils;
import com.video.master.wowhttp.bean.WowHttpModuleResBean;
import com.video.master.wowhttp.bean.WowHttpResourceBean;
import com.video.master.wowhttp.okhttp.HttpClient;
import com.video.master.wowhttp.okhttp.callback.Result;
import com.video.master.wowhttp.okhttp.callback.ResultCallback;
import com.video.master.wowhttp.bean.RenderDataBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/** Resource lists and files from the local server, as the material manager and WowListDataLoader fetch them. */
@RunWith(RobolectricTestRunner.class)
public class ResourceDownloadTest {
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start(8080, new File("stubs/localserver/data"));
        // okdownload takes its context from its provider and checks the free space of the disk
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Allows up to 100 rounds of 100 ms, about 10 s, before the final assert fails.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void materialListAndItsFileDownloadIntoStorage() throws Exception {
        MagicMaterialManager manager = MagicMaterialManager.getInstance();
        manager.loadMaterials(true);
        waitFor(() -> manager.getMaterials().size() == 1);
        MagicMaterialBean fire = manager.getMaterials().get(0);
        assertEquals("Fire", fire.getName());
        // Material URLs in the served list point back at the stub server's own host and port.
        assertEquals("http://" + server.hostPort() + "/files/magic/6101.zip", fire.getMaterialUrl());

        // The file goes into the magic material folder under the material id and is saved as the
        // id followed by ".zip".
        manager.downloadMaterial(fire.getMaterialUrl(), StorageUtils.getMagicMaterialDir() + fire.getId(),
                fire.getIdString() + ".zip", fire.getId(), fire.getName(), "2");
        // The archive's own top folder lands inside the id folder, hence 6101/6101. Waiting on
        // config.json covers both the download and the unzip.
        File unzipped = new File(StorageUtils.getMagicMaterialDir() + "6101/6101/config.json");
        waitFor(unzipped::isFile);
        assertTrue(manager.isMaterialDownloaded(fire));

        // The editor's magic pen reads the unzipped folder: its frame list and frames.
        MagicPaintBean paint = new MagicPaintBean(fire);
        // An anonymous subclass adds load(), so doInBackground runs directly on the test thread
        // with the frame path. The other constructor arguments are passed as null.
        MagicPenConfig pen = new MagicPenLoadTask(null, paint, null) {
            MagicPenConfig load() {
                return doInBackground(paint.getGifFramePath());
            }
        }.load();
        assertNotNull(pen);
        // The pen's image list is expected as fire_0 then fire_1, read from the unzipped folder.
        assertEquals(Arrays.asList("fire_0", "fire_1"), pen.getImagePaths());
    }

    /** Home's banners, the sticker fonts and the art filters come from their server lists. */
    @Test
    public void bannerFontAndArtFilterListsComeFromTheServer() throws Exception {
        // The banners are only read here. Fonts are refreshed, and the art manager is initialised
        // before it is refreshed.
        MutableLiveData<List<HomeBannerConfig>> banners = HomeBannerLoader.INSTANCE.getBannerFetcher().getData();
        StickerFontManager fonts = StickerFontManager.getInstance();
        fonts.refreshFonts(true);
        ArtFilterManager art = ArtFilterManager.getInstance();
        art.init();
        art.refresh();
        // A single wait covers all three lists together, ending once the banners exist and there
        // are two fonts and two art filters.
        waitFor(() -> banners.getValue() != null && fonts.getFonts().size() == 2 && art.getFilterConfigs().size() == 2);
        assertEquals(3, banners.getValue().size());
        assertTrue(banners.getValue().get(0).isTemplate());
        assertEquals("http://" + server.hostPort() + "/files/font/Arvo-Bold.ttf", fonts.getFonts().get(0).getDownloadUrl());
        ArtFilterConfig sepia = art.getFilterConfigs().get(0);
        assertEquals("http://" + server.hostPort() + "/files/art/sepia.zip", sepia.getResUrl());

        // A listed filter, once downloaded, is found where the filter looks for it.
        art.getDownloader().download(sepia.getResUrl(), sepia.getDownloadFolderName());
        waitFor(sepia::isResourceDownloaded);
        assertEquals("lookup.png", sepia.getResourceExtractor().getStickerConfig().lookupFilter);
        // Later tests in this process expect the built-in art filters of a session without the server.
        ((MutableLiveData<List<ArtCategoryConfig>>) art.getCategoriesLiveData()).setValue(new ArrayList<>());
    }

    @Test
    public void listMissingOnTheServerEndsInOnFailure() throws Exception {
        AtomicReference<String> outcome = new AtomicReference<>();
        loadModuleList(outcome);
        waitFor(() -> outcome.get() != null);
        // The stub serves nothing at this module path, so onFailure fires rather than onResult.
        assertEquals("failure", outcome.get());
    }

    @Test
    public void serverErrorOfAnImageRequestIsReportedAsErrorServer() throws Exception {
        AtomicReference<Result.ErrorMsg> error = new AtomicReference<>();
        renderStyle(error);
        waitFor(() -> error.get() != null);
        assertEquals(Result.ERROR_SERVER, error.get().getErrorCode());
        // A 404 from the stub is classed as ERROR_SERVER, and its message starts with "HTTP 404".
        assertTrue(error.get().getErrorMsg().startsWith("HTTP 404"));
    }

    /** The connection drops while an answer's body is read: the image request and the list load still end, in failure. */
    @Test
    public void connectionLostWhileReadingAnAnswerEndsInFailure() throws Exception {
        // The stub server is stopped first to free port 8080 for the raw server.
        server.stop();
        HttpServer cut = HttpServer.create(new InetSocketAddress(8080), 0);
        cut.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            // The request body is drained first. Each answer promises 100 bytes with status 200
            // but sends only 8 before closing, so reading the body fails partway.
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write("{\"code\":".getBytes());
            exchange.close();
        });
        cut.start();
        AtomicReference<Result.ErrorMsg> error = new AtomicReference<>();
        AtomicReference<String> list = new AtomicReference<>();
        try {
            renderStyle(error);
            loadModuleList(list);
            waitFor(() -> error.get() != null && list.get() != null);
        } finally {
            cut.stop(0);
            server = LocalServer.start(8080, new File("stubs/localserver/data"));
        }
        // A body cut short is classed as ERROR_NETWORK, unlike the 404 in the test above.
        assertEquals(Result.ERROR_NETWORK, error.get().getErrorCode());
        assertEquals("failure", list.get());
    }

    private static void loadModuleList(AtomicReference<String> outcome) {
        // The URL keeps %s where the host and port go. The callback records "result" on onResult
        // whatever isSuccess says, and "failure" on onFailure.
        WowListDataLoader.getInstance().loadModuleList(WowHttpModuleResBean.class, WowHttpResourceBean.class,
                "http://%s/api/v1/website/navigations/module?product_id=1918&module_id=1", null, null,
                new WowListDataLoader.ModuleListCallback<WowHttpModuleResBean>() {
                    @Override
                    public void onResult(boolean isSuccess, List<WowHttpModuleResBean> collection) {
                        outcome.set("result");
                    }

                    @Override
                    public void onFailure() {
                        outcome.set("failure");
                    }
                });
    }

    private static void renderStyle(AtomicReference<Result.ErrorMsg> error) {
        // onSuccess records nothing, so a successful render leaves the reference empty and the
        // caller's waitFor fails.
        HttpClient.getInstance().renderStyle(RuntimeEnvironment.getApplication(), "http://img/1.jpg", false, "oil", false,
                new ResultCallback<RenderDataBean>() {
                    @Override
                    public void onError(Result.ErrorMsg errorMsg) {
                        error.set(errorMsg);
                    }

                    @Override
                    public void onSuccess(RenderDataBean response) {
                    }
                });
    }
}
