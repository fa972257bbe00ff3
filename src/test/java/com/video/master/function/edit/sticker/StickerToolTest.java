package com.video.master.function.edit.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.video.master.Screens;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.ExportJobTest;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.collage.CollageManager;
import com.video.master.function.edit.collage.VideoCollageEditFragment;
import com.video.master.function.edit.collage.VideoCollageTimePanelFragment;
import com.video.master.function.edit.fragment.state.EditState;
import com.video.master.function.edit.service.SaveVideoService;
import com.video.master.function.edit.sticker.fragment.StickerCommonFragment;
import com.video.master.function.edit.sticker.fragment.VideoEditStickerFragment;
import com.video.master.function.edit.sticker.fragment.VideoEmojiEditFragment;
import com.video.master.function.edit.text.adapter.TextEmojiAdapter;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.edit.text.bean.TextStyle;
import com.video.master.function.edit.text.view.TextStickerWidget;
import com.video.master.function.home.ThumbnailBean;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.OverlayFilter;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.file.FileUtils;
import com.zalmevik.video.master.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import localserver.LocalServer;

/** A sticker pack from the server is downloaded in the editor's sticker panel and one sticker placed on the clip. */
@RunWith(RobolectricTestRunner.class)
public class StickerToolTest {
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start(8080, new File("stubs/localserver/data"));
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        // The player's loading overlay animates until the first GL frame; frames run only as time passes.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static <T extends Fragment> T find(Class<T> type, Iterable<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            if (fragment.getClass() == type && fragment.isAdded()) return type.cast(fragment);
        }
        return null;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The editor opened on a photo, then its tool bar's sticker tool; returns the panel. */
    private static Supplier<VideoEditStickerFragment> openStickerPanel(VideoEditActivity[] opened) throws Exception {
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        File photo = new File(StorageUtils.getRootDir(), "sticker_photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        VideoEditDataManager.getInstance().initWithPaths(Arrays.asList(photo.getPath()));
        VideoEditActivity.start(picker, photo.getPath(), "com.video.master.action.MOTION_EDIT_AND_PUBLISH", 701, 0, "2", new Bundle());
        Intent started = shadowOf(picker).getNextStartedActivity();
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        editor.findViewById(R.id.t9).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // A tap before the tool bar has loaded its sticker data is only remembered; the user taps again.
        Supplier<VideoEditStickerFragment> panel = () -> find(VideoEditStickerFragment.class, editor.getSupportFragmentManager().getFragments());
        waitFor(() -> {
            if (panel.get() == null) editor.findViewById(R.id.ty).performClick();
            return panel.get() != null && panel.get().getView() != null;
        });
        opened[0] = editor;
        return panel;
    }

    @Test
    public void downloadedPackPlacesAStickerOnTheClip() throws Exception {
        VideoEditActivity[] opened = new VideoEditActivity[1];
        Supplier<VideoEditStickerFragment> panel = openStickerPanel(opened);
        VideoEditActivity editor = opened[0];

        // The server's pack is a tab of its own; it offers a download until its stickers are on disk.
        ViewPager pager = panel.get().getView().findViewById(R.id.o5);
        Supplier<StickerCommonFragment> pack = () -> {
            for (Fragment page : editor.getSupportFragmentManager().getFragments()) {
                if (page instanceof StickerCommonFragment && page.isAdded() && ((StickerCommonFragment) page).getGroup() != null
                        && ((StickerCommonFragment) page).getGroup().getDownloadUrl() != null) return (StickerCommonFragment) page;
            }
            return null;
        };
        waitFor(() -> {
            for (int i = 0; pack.get() == null && pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
                pager.setCurrentItem(i, false);
                layout(pager);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return pack.get() != null;
        });
        assertEquals("Star", pack.get().getGroup().getName());
        // The server's list names the built-in packs too, so they keep their tabs beside it.
        waitFor(() -> pager.getAdapter().getCount() == 4);
        pack.get().getView().findViewById(R.id.sticker_choose_download_button).performClick();
        waitFor(() -> !pack.get().getTextBeans().isEmpty());

        RecyclerView grid = pack.get().getView().findViewById(R.id.text_sticker_recyclerview);
        layout(grid);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        assertEquals(1, TextTimeManager.getInstance().getItems().size());
        VideoEmojiEditFragment stickers = find(VideoEmojiEditFragment.class, editor.getSupportFragmentManager().getFragments());
        assertNotNull(stickers);
        assertEquals(1, stickers.getStickerCount());
        assertEquals(1, stickers.collectTextBeans(720, 1280).size());
    }

    /** A moving sticker whose first frame on disk does not decode (a download cut short) still takes its place in its pack's grid. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void movingStickerWithAFrameThatDoesNotDecodeIsListed() throws Exception {
        File pack = new File(StorageUtils.getTextStickerDir(), "moving");
        File frames = new File(pack, "dynamic/wave");
        frames.mkdirs();
        File icon = new File(pack, "wave.png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileOutputStream out = new FileOutputStream(new File(frames, "0.png"))) {
            out.write(new byte[] {1, 2, 3});
        }
        TextBean wave = TextStickerManager.getInstance().createDynamicSticker("moving", "wave.png", icon.getPath(), 1);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView grid = new RecyclerView(screen);
        grid.setLayoutManager(new GridLayoutManager(screen, 4));
        grid.setAdapter(new TextEmojiAdapter(screen, new ArrayList<>(Arrays.asList(wave))));
        layout(grid);
        assertEquals(1, grid.getChildCount());
        FileUtils.deleteRecursively(pack.getPath());
    }

    /** The sticker panel as drawn at phone size: its category tabs, confirm, a page of stickers, the server pack's download. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void stickerPanelAsDrawn() throws Exception {
        Screens.prepare();
        // Storage outlives a test here: the pack that another test downloaded is removed first.
        FileUtils.deleteRecursively(StorageUtils.getTextStickerDir());
        VideoEditActivity[] opened = new VideoEditActivity[1];
        View view = openStickerPanel(opened).get().getView();
        ViewGroup tabs = view.findViewById(R.id.o3).findViewById(R.id.aee);
        // the server's list adds its tabs once it answers
        waitFor(() -> tabs.getChildCount() >= 2 && tabs.getWidth() > 0);
        Screens.draw(opened[0], "sticker");
        ViewPager pager = view.findViewById(R.id.o5);
        // the server's pack is the page that offers a download; the user swipes to it
        View[] shown = new View[1];
        waitFor(() -> {
            for (int i = 0; shown[0] == null && i < pager.getAdapter().getCount(); i++) {
                pager.setCurrentItem(i, false);
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                for (int c = 0; c < pager.getChildCount(); c++) {
                    View button = pager.getChildAt(c).findViewById(R.id.sticker_choose_download_button);
                    if (pager.getChildAt(c).getLeft() == pager.getScrollX() && button.isShown() && button.getWidth() > 0) {
                        shown[0] = pager.getChildAt(c);
                    }
                }
            }
            return shown[0] != null;
        });
        View page = shown[0];
        View download = page.findViewById(R.id.sticker_choose_download_button);
        for (View control : new View[] {tabs, view.findViewById(R.id.o2), pager, download}) Screens.assertVisible(control);

        // the pack's download fills its page with stickers
        download.performClick();
        RecyclerView grid = page.findViewById(R.id.text_sticker_recyclerview);
        waitFor(() -> grid.getChildCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Screens.draw(opened[0], "sticker_pack");
        Screens.assertVisible(grid.getChildAt(0));

        // a sticker placed, the panel's confirm opens the timing list of the stickers
        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        view.findViewById(R.id.o2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        RecyclerView timing = opened[0].findViewById(R.id.aea);
        waitFor(() -> ((ImageView) timing.getChildAt(0).findViewById(R.id.ao6)).getDrawable() != null);
        Screens.draw(opened[0], "sticker_timing");
        for (View control : new View[] {opened[0].findViewById(R.id.aeb), opened[0].findViewById(R.id.aec), timing, timing.getChildAt(0)}) {
            Screens.assertVisible(control);
        }
    }

    /** A photo picked from the collage tab shows in its frame on the clip and lies in the export's render at its place and time. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void collagePhotoShowsOnTheClipAndInTheExport() throws Exception {
        Screens.prepare();
        VideoEditActivity[] opened = new VideoEditActivity[1];
        ViewGroup tabs = openStickerPanel(opened).get().getView().findViewById(R.id.o3).findViewById(R.id.aee);
        VideoEditActivity editor = opened[0];
        // the collage tab heads the strip; it opens the picker, which hands back the photo the user picks
        waitFor(() -> tabs.getChildCount() > 0);
        tabs.getChildAt(0).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        VideoListFragmentActivity picker = Robolectric.buildActivity(VideoListFragmentActivity.class, pick).setup().get();
        File photo = new File(StorageUtils.getRootDir(), "collage_photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap red = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ThumbnailBean picked = new ThumbnailBean();
        picked.setPath(photo.getPath());
        picker.onItemSelected(picked, 0, true);
        picker.findViewById(R.id.ap4).performClick();

        Supplier<VideoCollageEditFragment> collage = () -> find(VideoCollageEditFragment.class, editor.getSupportFragmentManager().getFragments());
        waitFor(() -> collage.get() != null && collage.get().getStickerCount2() == 1);
        // the collage times panel takes the sticker panel's place below the clip
        waitFor(() -> {
            Fragment times = find(VideoCollageTimePanelFragment.class, editor.getSupportFragmentManager().getFragments());
            return times != null && times.getView().getHeight() > 0;
        });
        ViewGroup layer = (ViewGroup) collage.get().getView();
        TextStickerWidget widget = (TextStickerWidget) layer.getChildAt(layer.getChildCount() - 1);
        Screens.draw(editor, "collage");
        assertNotNull(((ImageView) widget.getContentView()).getDrawable());

        // saved at the medium size, the service's render holds the photo where it lies on the clip, from where it was added
        SaveVideoService run = ExportJobTest.save(editor);
        run.onDestroy();
        List<FilterGroup> renders = ReflectionHelpers.getField(run, "renders");
        List<BaseFilter> chain = renders.get(0).getFilterList();
        GLImageView shown = ((OverlayFilter) chain.get(chain.size() - 1)).getItems().get(0);
        // the collage layer keeps the photo's place on the surface in rotation (x) and alpha (y), the surface width in posX
        TextStyle placed = EditState.Companion.get().getGlitchListBak().get(0);
        float scale = EditState.Companion.get().getCropIndex() / placed.getPosX();
        assertEquals(Color.RED, shown.getBitmap().getPixel(shown.getBitmap().getWidth() / 2, shown.getBitmap().getHeight() / 2));
        assertEquals((int) (widget.getContentView().getWidth() * scale), (int) shown.getWidth());
        assertEquals((int) (placed.getRotation() * scale), (int) shown.getPosX());
        assertEquals((int) (placed.getAlpha() * scale), (int) shown.getPosY());
        assertEquals(CollageManager.getInstance().getRange(0).getStartTime(), shown.getStartTime());
        assertEquals(CollageManager.getInstance().getRange(0).getEndTime(), shown.getEndTime());
    }

}
