package com.video.master.function.edit.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import app.filter.manager.FilterManager;

import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.filter.VideoEditFilterFragment;
import com.video.master.function.edit.fragment.EditFragmentManager;
import com.video.master.function.edit.fragment.bottom.VideoEditToolFragment;
import com.zalmevik.video.master.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {
    private VideoEditActivity editor;

    @Before
    public void openEditor() throws Exception {
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        File video = new File(picker.getCacheDir(), "clip.mp4");
        try (InputStream in = picker.getResources().openRawResource(R.raw.h);
             OutputStream out = new FileOutputStream(video)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "360");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "640");
        VideoEditDataManager.getInstance().initWithPaths(Collections.singletonList(video.getPath()));
        VideoEditActivity.start(picker, video.getPath(), Intent.ACTION_EDIT, 100, -1, "1", null);
        Intent started = shadowOf(picker).getNextStartedActivity();
        ActivityController<VideoEditActivity> controller =
                Robolectric.buildActivity(VideoEditActivity.class, started).create().start().resume();
        editor = controller.get();
        // No GL frame is drawn here, so the preview's first-frame callback never ends the loading
        // state; the player is told so as that callback would.
        editor.getNavigator().getPlayerFragment().setControlsVisible(false);
        controller.visible();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditFragmentManager panels() {
        return editor.getNavigator().getPanelHandler();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of the editor's tool bar, as the user does after choosing the tools tab. */
    private void tapTool(int buttonId) {
        editor.startFragment(VideoEditToolFragment.class, null);
        idle();
        panels().getToolPanel().requireView().findViewById(buttonId).performClick();
        idle();
    }

    @Test
    public void filterToolAppliesTheChosenFilterToTheClipAndKeepsItOnConfirm() {
        tapTool(R.id.tm);
        VideoEditFilterFragment filter = (VideoEditFilterFragment) editor.getSupportFragmentManager()
                .findFragmentById(R.id.t_);
        assertTrue(filter.isVisible());

        filter.onFilterItemSelected(3);
        idle();
        assertEquals(3, editor.getNavigator().getPlayerFragment().getFirstClip().getFilters().getArtIndex());
        assertEquals(3, FilterManager.getSelectedIndex());

        filter.requireView().findViewById(R.id.m4).performClick();
        idle();
        assertFalse(filter.isVisible());
        assertEquals(3, FilterManager.getSelectedIndex());
    }
}
