package com.video.master.function.magicvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.video.master.function.WowFunction;
import com.video.master.function.WowFunctionManager;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.joke.entry.FaceJokeEntranceActivity;
import com.video.master.function.magicvideo.entity.MagicConfig;
import com.video.master.function.magicvideo.manager.MagicVideoListRepository;
import com.video.master.function.magicvideo.tensorflow.HumanBodyDetectManager;
import com.video.master.function.magicvideo.video.MagicVideoFragment;
import com.video.master.function.videolist.PickerTest;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.utils.ViewUtils;
import com.video.master.Screens;
import com.zalmevik.video.master.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/** The theme the magic tab was opened for reaches the magic video page with its effect. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class MagicVideoJobTest {
    private static final int STAR = 31946;
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start(8080, new File("stubs/localserver/data"));
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        // The page's loading dots restart themselves until the GL renderer has drawn, which it
        // never does here: frames come only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        // The save button's double-click guard keeps its last click time across tests, while the
        // host's clock starts again with each test.
        ReflectionHelpers.setStaticField(ViewUtils.class, "lastClickTime", 0L);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void themeOfTheMagicTabReachesMagicVideoPageWithItsEffect() throws Exception {
        Screens.prepare();
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FaceJokeEntranceActivity.start(home);
        FaceJokeEntranceActivity entrance = Robolectric.buildActivity(FaceJokeEntranceActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((ViewPager) entrance.findViewById(R.id.joke_entry_pager)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView themes = entrance.getNavigator().getMagicFragment().getView().findViewById(R.id.a_j);
        waitFor(() -> themes.findViewHolderForAdapterPosition(0) != null);
        waitFor(() -> ((ImageView) themes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.z1)).getDrawable() != null);
        Screens.draw(entrance, "magic_entrance");
        Screens.assertVisible(themes.findViewHolderForAdapterPosition(0).itemView);
        themes.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent pick = shadowOf(entrance).getNextStartedActivity();
        assertEquals(17, pick.getIntExtra("go_through_entrance", 0));
        FragmentActivity picker = Robolectric.buildActivity(VideoListFragmentActivity.class, pick).setup().get();
        // The segmenter's answer for the picked photo (its model cannot run here).
        HumanBodyDetectManager.create(picker, MagicConfig.getThemeName(STAR)).onDetected(new float[256][256][1],
                Collections.singletonList(new Point(128, 128)), Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));

        Intent started = shadowOf(picker).getNextStartedActivity();
        assertEquals(MagicVideoActivity.class.getName(), started.getComponent().getClassName());
        MagicVideoActivity page = Robolectric.buildActivity(MagicVideoActivity.class, started).setup().get();
        assertTrue(new File(page.getHumanBodyData().getResultPath()).isFile());
        // The none theme plays first while the star theme downloads; the renderer's report that it drew.
        ((MagicVideoFragment) page.getFragmentActions()).onFrameReady();
        String starBackground = MagicVideoListRepository.getInstance().findById(STAR).getFilePathData().getPath() + "/star_bg.png";
        waitFor(() -> {
            EditMediaItem project = page.getStateViewModel().getProject().getValue();
            return project != null && starBackground.equals(project.getMediaInfo().getPath());
        });

        ((MagicVideoFragment) page.getFragmentActions()).onFrameReady(); // the star filter drew
        waitFor(() -> page.findViewById(R.id.magic_save).isEnabled());
        Screens.draw(page, "magic_video");
        for (int id : new int[]{R.id.magic_back, R.id.magic_edit, R.id.magic_save, R.id.a_y}) {
            Screens.assertVisible(page.findViewById(id));
        }
        // Saving starts the 1080x1080 encode under the progress overlay; while it exports, back
        // keeps the page. (The host has no AVC encoder, so the file never reaches the share screen.)
        page.findViewById(R.id.magic_save).performClick();
        assertNotNull(page.findViewById(R.id.a_q));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Screens.draw(page, "magic_video_saving");
        Screens.assertVisible(page.findViewById(R.id.sp));
        page.onBackPressed();
        assertFalse(page.isFinishing());
    }

    /** A picked photo that does not decode: the picker says no portrait was found and stays open. */
    @Test
    public void pickedPhotoThatDoesNotDecodeShowsTheNoPortraitToast() throws Exception {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent pick = VideoListFragmentActivity.newIntent(home);
        pick.putExtra("go_through_entrance", 17);
        pick.putExtra("key_click_from_magic_id", STAR);
        VideoListFragmentActivity picker = Robolectric.buildActivity(VideoListFragmentActivity.class, pick).setup().get();
        PickerTest.pickPhotoThatDoesNotDecode(picker);
        waitFor(() -> picker.getString(R.string.no_portrait_detected).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(picker.isFinishing());
    }

    /** A magic video made after a magic paint was used is recorded beside it, and each record is taken off alone. */
    @Test
    public void magicVideoUseIsRecordedBesideTheMagicPaintUse() {
        WowFunctionManager.clearAll();
        WowFunctionManager.addUsage(WowFunction.create("6004", "Fire Ball", WowFunction.Magic), false);
        WowFunctionManager.addUsage(WowFunction.MagicVideo, false);
        assertEquals(2, WowFunctionManager.getUsingFuncSize());
        WowFunctionManager.removeByFunction(WowFunction.Magic);
        assertTrue(WowFunctionManager.isUsed(WowFunction.MagicVideo));
        WowFunctionManager.clearAll();
    }

    /** The user leaves the photo picker before the segmenter answers: the late answer is dropped. */
    @Test
    public void segmenterAnswerAfterThePickerClosedIsDropped() {
        ActivityController<FragmentActivity> picker = Robolectric.buildActivity(FragmentActivity.class).setup();
        HumanBodyDetectManager manager = HumanBodyDetectManager.create(picker.get(), MagicConfig.getThemeName(STAR));
        picker.pause().stop().destroy();

        manager.onDetectFailed(-100);
        manager.onDetected(new float[256][256][1], Collections.singletonList(new Point(128, 128)),
                Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(picker.get()).getNextStartedActivity());
    }
}
