package com.video.master.function.edit.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.filter.manager.FilterManager;

import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.av.edit.VideoCropRatio;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.bgcolor.VideoBgFilterManager;
import com.video.master.function.edit.bgcolor.VideoBgParams;
import com.video.master.function.edit.glitch.GlitchManager;
import com.video.master.function.edit.glitch.data.GlitchRecord;
import com.video.master.function.edit.glitch.data.GlitchType;
import com.video.master.function.edit.glitch.ui.VideoEditGlitchFragment;
import com.video.master.function.edit.magic.NewMagicViewFragment;
import com.video.master.function.edit.adjust.SeekBarView;
import com.video.master.function.edit.adjust.VideoEditAdjustFragment;
import com.video.master.function.edit.data.AdjustType;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.filter.VideoEditFilterFragment;
import com.video.master.function.edit.fragment.EditFragmentManager;
import com.video.master.function.edit.fragment.bottom.VideoEditToolFragment;
import com.video.master.gpuimage.filter.AdjustFilter;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.BrightnessFilter;
import com.zalmevik.video.master.R;
import com.zalmevik.video.master.ResourceIds;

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
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
        // The GL thread's first callbacks (surface made and sized) are made here, as the device
        // makes them: they hand the clips to the player.
        GLSurfaceView surface = editor.getNavigator().getPlayerFragment().getGlSurfaceView();
        Field rendererField = GLSurfaceView.class.getDeclaredField("mRenderer");
        rendererField.setAccessible(true);
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) rendererField.get(surface);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 360, 640);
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

    private static void touch(View view, int action, float rawX) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, rawX, view.getHeight() / 2f, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void adjustToolCarriesTheDraggedValueToTheClipAndItsFilter() throws Exception {
        tapTool(R.id.tg);
        VideoEditAdjustFragment adjust = panels().getAdjustFragment();
        assertTrue(adjust.isVisible());

        // Brightness is the first type; its bar starts at the centre. Dragging to the right end
        // asks for the largest brightening.
        SeekBarView bar = adjust.requireView().findViewById(ResourceIds.seekbar_adjust);
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        touch(bar, MotionEvent.ACTION_DOWN, bar.getLeft() + bar.getWidth() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getLeft() + bar.getWidth());
        touch(bar, MotionEvent.ACTION_UP, bar.getLeft() + bar.getWidth());
        idle();

        EditMediaItem clip = editor.getNavigator().getPlayerFragment().getFirstClip();
        assertEquals(0.5f, clip.getSpeedInfo().getStates().get(AdjustType.Brightness).getValue(), 1e-6);
        BrightnessFilter filter = null;
        for (BaseFilter f : editor.getNavigator().getPlayerFragment().getEditResources().getGroup4().getFilterList()) {
            if (f instanceof BrightnessFilter) {
                filter = (BrightnessFilter) f;
            }
        }
        // The filter draws the clip with the top of brightness' trimmed range: -1 + 2 * 0.65.
        Method inRange = AdjustFilter.class.getDeclaredMethod("isInTimeRange", long.class);
        inRange.setAccessible(true);
        assertTrue((Boolean) inRange.invoke(filter, 0L));
        Field value = BrightnessFilter.class.getDeclaredField("brightness");
        value.setAccessible(true);
        assertEquals(0.3f, value.getFloat(filter), 1e-4);

        adjust.requireView().findViewById(ResourceIds.confirm).performClick();
        idle();
        assertFalse(adjust.isAdded());
        assertEquals(0.5f, clip.getSpeedInfo().getStates().get(AdjustType.Brightness).getValue(), 1e-6);
    }

    @Test
    public void glitchToolKeepsThePressedEffectOnConfirmAndFlagsPremiumOnes() {
        tapTool(R.id.tp);
        VideoEditGlitchFragment glitch = panels().getGlitchFragment();
        assertTrue(glitch.isVisible());

        // A long press on an effect starts it and its release ends it (VideoEditGlitchAdapter).
        glitch.applyGlitch(GlitchType.GlitchRb);
        glitch.restoreGlitch();
        glitch.applyGlitch(GlitchType.GlitchRgb);
        glitch.restoreGlitch();
        glitch.requireView().findViewById(R.id.confirm).performClick();
        idle();

        assertFalse(glitch.isVisible());
        List<GlitchType> applied = new ArrayList<>();
        for (GlitchRecord record : GlitchManager.instance.getAppliedRecords()) {
            applied.add(record.getGlitch());
        }
        assertTrue(applied.contains(GlitchType.GlitchRb));
        assertTrue(GlitchManager.instance.hasPremiumRecord());
        assertEquals(2, GlitchManager.instance.getBackupRecords().size());
    }

    @Test
    public void ratioToolCropsThePictureToTheChosenShape() {
        tapTool(R.id.tv);
        View panel = editor.findViewById(R.id.ru);
        panel.performClick();
        idle();
        ViewGroup.LayoutParams size = editor.getNavigator().getPlayerFragment().getGlSurfaceView().getLayoutParams();
        assertEquals(VideoCropRatio.YOU_TUBE, editor.getNavigator().getPlayerFragment().getScaleController().getCropRatio());
        assertTrue(size.width > 0);
        assertEquals(16f / 9f, size.width / (float) size.height, 0.02f);
    }

    @Test
    public void backgroundToolSetsTheBlurOfTheChosenButton() {
        tapTool(R.id.tv);
        editor.findViewById(R.id.qs).performClick();
        idle();
        editor.findViewById(R.id.qu).performClick();
        idle();
        VideoBgFilterManager background = editor.getNavigator().getPlayerFragment().getBgColorController();
        assertEquals(VideoBgParams.BgType.BlurBg, background.getBgType());
        assertEquals(0.5f, background.getBgAlpha(), 1e-6);
    }

    @Test
    public void magicToolOpensItsPaintPanelAndClosesWithItsButton() {
        tapTool(R.id.ts);
        NewMagicViewFragment magic = panels().getMagicViewFragment();
        assertTrue(magic.isVisible());
        magic.requireView().findViewById(R.id.a49).performClick();
        idle();
        assertFalse(magic.isVisible());
    }
}
