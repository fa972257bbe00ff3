package com.video.master.function.edit.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.sticker.TextTimelineManager;
import com.video.master.function.edit.sticker.fragment.VideoTextEditFragment;
import com.video.master.function.edit.text.bean.TextStyle;
import com.video.master.utils.StorageUtils;
import com.zalmevik.video.master.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The editor's text tool adds a text item, edits and times it, and the export reads it with its time. */
@RunWith(RobolectricTestRunner.class)
public class TextToolTest {

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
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

    @Test
    public void textAddedEditedAndTimedReachesTheExport() throws Exception {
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
        waitFor(() -> textFragment(editor) != null && textFragment(editor).getTextCount() == 1);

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
}
