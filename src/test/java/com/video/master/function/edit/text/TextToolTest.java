package com.video.master.function.edit.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.video.master.Screens;
import com.video.master.function.edit.text.fragment.VideoEditTextFragment;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.sticker.TextTimelineManager;
import com.video.master.function.edit.sticker.fragment.VideoTextEditFragment;
import com.video.master.function.edit.text.adapter.TextDetailAdapter;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.edit.text.bean.TextStyle;
import com.video.master.function.edit.text.view.TextEditStickerWidget;
import com.video.master.function.edit.text.view.LoadingOverlay;
import com.video.master.utils.StorageUtils;
import com.zalmevik.video.master.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The editor's text tool adds a text item, edits and times it, and the export reads it with its time. */
@RunWith(RobolectricTestRunner.class)
public class TextToolTest {

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static VideoTextEditFragment textFragment(VideoEditActivity editor) {
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoTextEditFragment && fragment.isAdded()) return (VideoTextEditFragment) fragment;
        }
        return null;
    }

    /** The editor opened on a photo, then the tool bar's text tool, which adds a text item; returns the editor. */
    private static VideoEditActivity openTextTool() throws Exception {
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // The player's loading overlay animates until the first GL frame; frames run only as time passes.
        ShadowChoreographer.setPaused(true);
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        File photo = new File(StorageUtils.getRootDir(), "text_photo.jpg");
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
        editor.findViewById(R.id.u1).performClick();
        // The tap lands while the bar's texts load; the loader replays it at once, past the bar's 200 ms double-tap filter.
        Thread.sleep(1000);
        waitFor(() -> textFragment(editor) != null && textFragment(editor).getTextCount() == 1);
        return editor;
    }

    @Test
    public void textAddedEditedAndTimedReachesTheExport() throws Exception {
        VideoEditActivity editor = openTextTool();

        VideoTextEditFragment texts = textFragment(editor);
        texts.applyText("Hello", 1, texts.getSticker());
        texts.syncSticker(texts.getSticker());
        TextTimelineManager.getInstance().updateRange(500, 2500);

        assertEquals("Hello", TextTimelineManager.getInstance().getItems().get(0).getTextBean().getText());
        List<TextStyle> styles = texts.buildTextBeans(720, 1280);
        assertEquals(1, styles.size());
        assertArrayEquals(new long[] {500, 2500}, styles.get(0).getFrames());
        assertNotNull(styles.get(0).getBitmap());
    }

    /** Two quick taps on the timing list's back, before the list has gone, go back to the text panel once, with one new text. */
    @Test
    public void timingListBackTappedTwiceGoesBackOnce() throws Exception {
        VideoEditActivity editor = openTextTool();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoEditTextFragment) fragment.requireView().findViewById(R.id.o9).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        View back = editor.findViewById(R.id.air);
        back.performClick();
        back.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(2, textFragment(editor).getTextCount());
        // Leaving the editor clears its shared text timeline; this editor is left open.
        TextTimelineManager.getInstance().clear();
    }

    /** In the timing list of three texts, with the newest deleted on the preview, a tap on the last row selects the text it shows. */
    @Test
    public void timingListRowTappedAfterADeletionSelectsItsText() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        TextTimelineManager timeline = TextTimelineManager.getInstance();
        timeline.clear();
        timeline.setBaseRange(0, 3000);
        List<TextEditStickerWidget> widgets = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            TextBean bean = new TextBean();
            timeline.addItem(i * 1000, bean);
            widgets.add(new TextEditStickerWidget(screen, null));
            widgets.get(i).setTextBean(bean);
        }
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        TextDetailAdapter adapter = new TextDetailAdapter(screen, widgets);
        list.setAdapter(adapter);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        // The list shows the newest first; deleting the newest text takes off the first row (VideoTextEditFragment.onTouching).
        timeline.removeAt(2);
        adapter.removeItem(adapter.reverseIndex(2));
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(timeline.getItems().get(0).isSelected());
        timeline.clear();
    }

    /** The loading overlay, shown on another screen while it still fades out from the last one, stays shown there. */
    @Test
    public void loadingOverlayShownAgainWhileFadingOutStays() {
        // The overlay's dots animate for as long as it shows; frames run only as time passes.
        ShadowChoreographer.setPaused(true);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(screen);
        FrameLayout first = new FrameLayout(screen);
        FrameLayout second = new FrameLayout(screen);
        root.addView(first);
        root.addView(second);
        screen.setContentView(root);
        LoadingOverlay overlay = LoadingOverlay.getInstance(screen);
        overlay.showTransparent(first, null);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        overlay.hideWithAnimation();
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        overlay.showTransparent(second, null);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertSame(second, overlay.getParent());
        assertEquals(1f, overlay.getAlpha(), 0f);
        overlay.reset();
    }

    /** The text panel as drawn at phone size: its tabs, the grid of text styles, the colours, and the input line. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void textPanelAsDrawn() throws Exception {
        Screens.prepare();
        VideoEditActivity editor = openTextTool();
        VideoEditTextFragment panel = null;
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoEditTextFragment) panel = (VideoEditTextFragment) fragment;
        }
        View view = panel.requireView();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Screens.draw(editor, "tool_text");
        RecyclerView styles = view.findViewById(R.id.ob);
        for (View shown : new View[] {view.findViewById(R.id.o7), view.findViewById(R.id.oa), view.findViewById(R.id.o8),
                view.findViewById(R.id.o9), styles, styles.getChildAt(0)}) Screens.assertVisible(shown);
        view.findViewById(R.id.o8).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Screens.draw(editor, "text_colours");
        Screens.assertVisible(view.findViewById(R.id.ln));

        // a tap on the chosen text opens its input line
        com.video.master.function.edit.sticker.fragment.VideoTextEditFragment texts = textFragment(editor);
        texts.getSticker().setSelecting(true);
        texts.onTouching(texts.getSticker(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Dialog input = ShadowDialog.getLatestDialog();
        Screens.draw(input.getWindow().getDecorView(), "text_input");
        for (int id : new int[] {R.id.aiy, android.R.id.edit, R.id.aiz}) Screens.assertVisible(input.findViewById(id));
        input.dismiss();

        // the panel's save opens the timing list of the texts
        view.findViewById(R.id.o9).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        RecyclerView timing = editor.findViewById(R.id.aiq);
        waitFor(() -> ((ImageView) timing.getChildAt(0).findViewById(R.id.aob)).getDrawable() != null);
        Screens.draw(editor, "text_timing");
        for (View shown : new View[] {editor.findViewById(R.id.air), editor.findViewById(R.id.ais), timing, timing.getChildAt(0)}) {
            Screens.assertVisible(shown);
        }

        // Save opens the resolution sheet over the timing list: the editor draws its pages by height (Z), then in
        // order, and the sheet's page comes last
        editor.findViewById(R.id.st).performClick();
        waitFor(() -> editor.findViewById(R.id.sr) != null && editor.findViewById(R.id.sr).getTranslationY() == 0);
        Screens.draw(editor, "text_timing_save");
        for (int id : new int[] {R.id.a2z, R.id.a5w, R.id.vk}) Screens.assertVisible(editor.findViewById(id));
        FragmentManager pages = editor.getSupportFragmentManager();
        assertTrue(pages.findFragmentById(R.id.edit_view).requireView().getZ()
                >= pages.findFragmentById(R.id.edit_bottom).requireView().getZ());
    }
}
