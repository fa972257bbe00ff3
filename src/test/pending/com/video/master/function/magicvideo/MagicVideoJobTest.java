package com.video.master.function.magicvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.video.master.function.magicvideo.entity.MagicConfig;
import com.video.master.function.magicvideo.entity.MagicVideoListData;
import com.video.master.function.magicvideo.manager.MagicVideoDownloadRepository;
import com.video.master.function.magicvideo.manager.MagicVideoListRepository;
import com.video.master.function.magicvideo.tensorflow.FaceSdkWrapper;
import com.video.master.function.magicvideo.tensorflow.HumanBodyDetectManager;
import com.video.master.function.magicvideo.video.compose.FilterGroupComposer;
import com.video.master.function.magicvideo.video.compose.VideoComposeSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/** J13: the theme the magic tab was opened for reaches the magic video page with its effect. */
@RunWith(RobolectricTestRunner.class)
public class MagicVideoJobTest {
    private static final int STAR = 31946;
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start(8080, new File("stubs/localserver/data"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void themeChosenForAPickedPhotoReachesMagicVideoActivityWithItsEffect() throws Exception {
        FaceSdkWrapper.INSTANCE.initAsync();
        MagicVideoListRepository themes = MagicVideoListRepository.getInstance();
        themes.getListStatus();
        waitFor(() -> themes.findById(STAR) != null);

        // The picker opened by the magic tab (entrance 17) for the star theme.
        Intent pick = new Intent().putExtra("go_through_entrance", 17).putExtra("key_click_from_magic_id", STAR);
        FragmentActivity picker = Robolectric.buildActivity(FragmentActivity.class, pick).setup().get();
        HumanBodyDetectManager detector = HumanBodyDetectManager.create(picker, MagicConfig.getThemeName(STAR));
        // The segmenter's answer for the picked photo (its model cannot run here).
        detector.onDetected(new float[256][256][1], Collections.singletonList(new Point(128, 128)),
                Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));

        Intent started = shadowOf(picker).getNextStartedActivity();
        assertEquals(MagicVideoActivity.class.getName(), started.getComponent().getClassName());
        MagicVideoActivity page = Robolectric.buildActivity(MagicVideoActivity.class, started).setup().get();
        assertEquals(STAR, page.getCurrentMagicId());
        assertTrue(new File(page.getHumanBodyData().getResultPath()).isFile());

        MagicVideoListData star = themes.findById(STAR);
        MagicVideoDownloadRepository.getInstance().download(STAR);
        waitFor(() -> star.getFilePathData().isFileReady());
        FilterGroupComposer effect = page.getFragmentActions().buildEditParams(
                VideoComposeSource.builder().setMagicVideoData(star).setParentWidth(1080).setParentHeight(1080));
        assertEquals(star.getFilePathData().getPath() + "/star_bg.png", effect.getEditData().getMediaInfo().getPath());
    }
}
