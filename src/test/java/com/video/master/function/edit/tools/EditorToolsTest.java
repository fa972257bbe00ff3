/*
 * Robolectric tests that drive the video editor's tool panels as a user would and then check the
 * shared editing state each tool leaves behind. openEditor must run first: it writes a 2 s,
 * 360x640 clip and a small photo, registers fake media metadata for the clip, starts
 * VideoEditActivity with the intent the picker would send, and makes the GL renderer's first
 * callbacks by hand so the player receives its clips. The tests then open panels through tap and
 * tapTool, find them with shown, and push or drag their controls. After that they assert on
 * singletons such as VideoEditDataManager, GlitchManager, FilterManager and TextTimelineManager.
 * Those singletons and the storage directories persist from one test to the next, so several tests
 * clear or restore them before or after use.
 */
package com.video.master.function.edit.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.filter.manager.FilterBean;
import app.filter.manager.FilterManager;

import com.video.master.application.AppManager;
import com.video.master.av.edit.VideoCropRatio;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.base.adapter.BaseViewHolder;
import com.video.master.base.fragment.BaseFragment;
import com.video.master.function.WowFunction;
import com.video.master.function.WowFunctionManager;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.adjust.SeekBarView;
import com.video.master.function.edit.adjust.VideoEditAdjustFragment;
import com.video.master.function.edit.artfilter.ArtFilterEditFragment;
import com.video.master.function.edit.artfilter.ArtFilterManager;
import com.video.master.function.edit.bgcolor.VideoBgFilterManager;
import com.video.master.function.edit.bgcolor.VideoBgParams;
import com.video.master.function.edit.clip.VideoClipListAdapter;
import com.video.master.function.edit.collage.CollageHelper;
import com.video.master.function.edit.collage.CollageManager;
import com.video.master.function.edit.collage.VideoCollageTimePanelFragment;
import com.video.master.function.edit.data.AdjustType;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.duration.VideoEditDurationFragment;
import com.video.master.function.edit.filter.FilterChooseAdapter;
import com.video.master.function.edit.filter.VideoEditFilterFragment;
import com.video.master.function.edit.fragment.EditFragmentManager;
import com.video.master.function.edit.fragment.VideoPlayerFragment;
import com.video.master.function.edit.fragment.bottom.VideoEditClipFragment;
import com.video.master.function.edit.fragment.bottom.VideoEditSpeedFragment;
import com.video.master.function.edit.fragment.bottom.VideoEditToolFragment;
import com.video.master.function.edit.glitch.GlitchManager;
import com.video.master.function.edit.glitch.data.GlitchType;
import com.video.master.function.edit.glitch.ui.VideoEditGlitchFragment;
import com.video.master.function.edit.magic.MagicEffectManager;
import com.video.master.function.edit.music.view.GlitchSeekView;
import com.video.master.function.edit.magic.MagicViewManager;
import com.video.master.function.edit.magic.NewMagicViewFragment;
import com.video.master.function.edit.ratio.VideoRatioFragment;
import com.video.master.function.edit.sticker.TextTimeManager;
import com.video.master.function.edit.sticker.TextTimelineManager;
import com.video.master.function.edit.sticker.fragment.StickerCommonFragment;
import com.video.master.function.edit.sticker.fragment.VideoEditStickerFragment;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.edit.trim.TrimRangeSeekBar;
import com.video.master.function.edit.trim.VideoEditTrimFragment;
import com.video.master.function.split.VideoEditSplitFragment;
import com.video.master.function.videolist.PickerTest;
import com.video.master.function.videolist.adapter.SimpleItemTouchHelperCallback;
import com.video.master.function.materialstore.manager.MagicMaterialManager;
import com.video.master.gpuimage.filter.AdjustFilter;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.BrightnessFilter;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.art.b.CartoonFilterGroup;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.ui.DiscreteSeekBar;
import com.video.master.ui.DiscreteSeekBarSurround;
import com.video.master.ui.ScaledSeekView;
import com.video.master.utils.StorageUtils;
import com.zalmevik.video.master.R;
import com.zalmevik.video.master.ResourceIds;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {
    /**
     * Set by openEditor; panels, tap, shown and every test read it, so calling any of them before
     * openEditor fails with a NullPointerException.
     */
    private VideoEditActivity editor;
    /**
     * Written by openEditor even when the photo is left out of the clip list; the collage test
     * uses it as an image path, and the delete test compares clip paths against it.
     */
    private File photo;

    /** Opens the editor on a 2 s video (after a photo when asked), as the picker starts it. */
    private void openEditor(boolean photoFirst) throws Exception {
        // A plain activity supplies the cache directory and raw resources, and serves as the
        // context VideoEditActivity.start launches from; its shadow records the intent that start
        // sends.
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        File video = new File(picker.getCacheDir(), "clip.mp4");
        // The editor works from file paths, so the raw clip is copied into the cache in 8 KB
        // chunks; the loop ends when read returns -1 at end of stream.
        try (InputStream in = picker.getResources().openRawResource(R.raw.h);
             OutputStream out = new FileOutputStream(video)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        // Robolectric's retriever does not parse the file and answers only from these registered
        // keys, per path. The 2000 ms duration and 360x640 size are the source of later
        // expectations such as 2_000_000 µs trim ends and the 640x360 frame in the ratio test.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "360");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "640");
        // A single 36x64 frame at time 0, a tenth of the registered size with the same 9:16 shape,
        // so any frame request at the start gets a bitmap.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888));
        // The photo is landscape, 64x48, in contrast to the portrait video; the collage test gives
        // its bean these same dimensions.
        photo = new File(picker.getCacheDir(), "photo.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With photoFirst the list is [photo, video], so clip(0) is the photo and clip(1) the
        // video; without it clip(0) is the video. The photo file exists in both cases.
        VideoEditDataManager.getInstance().initWithPaths(photoFirst
                ? Arrays.asList(photo.getPath(), video.getPath()) : Collections.singletonList(video.getPath()));
        VideoEditActivity.start(picker, video.getPath(), Intent.ACTION_EDIT, 100, -1, "1", null);
        // The intent is read back from the picker's shadow rather than launched, then passed to
        // buildActivity so the editor receives exactly the extras start put in it.
        Intent started = shadowOf(picker).getNextStartedActivity();
        // The controller stops at resume; visible() is called only after setBusy, so the view
        // attaches with the player already out of its loading state.
        ActivityController<VideoEditActivity> controller =
                Robolectric.buildActivity(VideoEditActivity.class, started).create().start().resume();
        editor = controller.get();
        // No GL frame is drawn here, so the preview's first-frame callback never ends the loading
        // state; the player is told so as that callback would.
        editor.getNavigator().getPlayerFragment().setBusy(false);
        controller.visible();
        // The GL thread's first callbacks (surface made and sized) are made here, as the device
        // makes them: they hand the clips to the player.
        GLSurfaceView surface = editor.getNavigator().getPlayerFragment().getGlSurfaceView();
        // GLSurfaceView keeps its renderer in the private framework field mRenderer; reading it
        // this way throws NoSuchFieldException if the platform's field name differs.
        Field rendererField = GLSurfaceView.class.getDeclaredField("mRenderer");
        rendererField.setAccessible(true);
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) rendererField.get(surface);
        // Null is passed for the GL and EGLConfig arguments, so this works only while the
        // renderer's callbacks do not dereference them.
        renderer.onSurfaceCreated(null, null);
        // The surface is sized to the registered 360x640 video, so the preview and the clip share
        // one size.
        renderer.onSurfaceChanged(null, 360, 640);
        // Runs the main-looper tasks the renderer callbacks posted, so the clips are in the player
        // before any test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The panel handler gives direct access to panel fragments such as the adjust, glitch and
     * magic panels, without searching the fragment manager.
     */
    private EditFragmentManager panels() {
        return editor.getNavigator().getPanelHandler();
    }

    /**
     * Runs every main-looper task due now without moving the clock; delayed tasks stay queued,
     * unlike the idleFor calls used to pass timed guards.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of the editor's tool bar, as the user does after choosing the tools tab. */
    private void tapTool(int buttonId) {
        // Goes through tap, so the tool bar fragment is started again on every call, not only the
        // first time.
        tap(VideoEditToolFragment.class, buttonId);
    }

    /** Opens a bottom panel as its tab does, then taps one of its buttons. */
    private void tap(Class<? extends BaseFragment> panel, int buttonId) {
        // Starts the panel with no arguments; the idle that follows commits the fragment
        // transaction, so the panel's view exists before requireView is called.
        editor.startFragment(panel, null);
        idle();
        // shown returns null when the panel is not visible, so a NullPointerException here means
        // the panel never appeared.
        shown(panel).requireView().findViewById(buttonId).performClick();
        idle();
    }

    /**
     * Returns the first fragment of the type, subclasses included through isInstance, that is
     * visible; added but hidden fragments are skipped. Returns null when none matches, which tests
     * use to assert that a panel has closed.
     */
    private <T extends Fragment> T shown(Class<T> type) {
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Up to 100 rounds, each an idle plus a 50 ms sleep, so about 5 s of wall time; the sleeps let
     * worker threads such as unzipping and paint loading move forward. The final assert fails the
     * test if the condition is still false.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Reads the live edit list, so after a split or delete the same index can refer to a different
     * clip.
     */
    private EditMediaItem clip(int index) {
        return VideoEditDataManager.getInstance().getEditItems().get(index);
    }

    @Test
    public void filterToolAppliesTheChosenFilterToTheClipAndKeepsItOnConfirm() throws Exception {
        openEditor(false);
        tapTool(R.id.tm);
        VideoEditFilterFragment filter = (VideoEditFilterFragment) editor.getSupportFragmentManager()
                .findFragmentById(R.id.t_);
        assertTrue(filter.isVisible());

        // The panel's selection callback is called directly with position 3, without going through
        // its grid; the clip's art index and the manager's selected index must then both be 3.
        filter.onFilterItemSelected(3);
        idle();
        assertEquals(3, editor.getNavigator().getPlayerFragment().getFirstClip().getFilters().getArtIndex());
        assertEquals(3, FilterManager.getSelectedIndex());

        // After this tap the panel is expected hidden, and the selection must still be 3, not
        // reset on leaving.
        filter.requireView().findViewById(R.id.m4).performClick();
        idle();
        assertFalse(filter.isVisible());
        assertEquals(3, FilterManager.getSelectedIndex());
    }

    @Test
    public void tappingTheChosenFilterAgainKeepsItChosen() throws Exception {
        openEditor(false);
        // A standalone grid is used with no layout pass; creating and binding the holder for
        // position 2 by hand is enough to give it a clickable item view.
        RecyclerView grid = new RecyclerView(editor);
        grid.setLayoutManager(new GridLayoutManager(editor, 4));
        FilterChooseAdapter adapter = new FilterChooseAdapter(editor);
        grid.setAdapter(adapter);
        BaseViewHolder row = adapter.createViewHolder(grid, adapter.getItemViewType(2));
        adapter.bindViewHolder(row, 2);
        // Two clicks on the same item: the second must not clear the selection the first made.
        row.itemView.performClick();
        row.itemView.performClick();
        idle();
        // Checks both the filter bean's own flag and the manager's index, since each holds the
        // selection.
        assertTrue(FilterManager.getAllFilters().get(2).isSelected());
        assertEquals(2, FilterManager.getSelectedIndex());
    }

    /**
     * Builds a synthetic event whose down and event times are both now, with y at the view's
     * vertical middle and metaState 0, and passes it straight to onTouchEvent. Touch listeners and
     * parent dispatch are skipped. x is used as given, with no offset applied.
     */
    private static void touch(View view, int action, float rawX) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, rawX, view.getHeight() / 2f, 0);
        view.onTouchEvent(event);
        // The event goes back to the pool and must not be touched after this.
        event.recycle();
    }

    @Test
    public void adjustToolCarriesTheDraggedValueToTheClipAndItsFilter() throws Exception {
        openEditor(false);
        tapTool(R.id.tg);
        VideoEditAdjustFragment adjust = panels().getAdjustFragment();
        assertTrue(adjust.isVisible());

        // Brightness is the first type; its bar starts at the centre. Dragging to the right end
        // asks for the largest brightening.
        SeekBarView bar = adjust.requireView().findViewById(ResourceIds.seekbar_adjust);
        // The bar is drawn once into an off-screen bitmap before any touch, so the touches arrive
        // after a first draw, as they would on a screen.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        // Press at the centre, where the bar starts, then move to the right end and release there;
        // the up event repeats the last x so it ends no further along.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getLeft() + bar.getWidth() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getLeft() + bar.getWidth());
        touch(bar, MotionEvent.ACTION_UP, bar.getLeft() + bar.getWidth());
        idle();

        EditMediaItem clip = editor.getNavigator().getPlayerFragment().getFirstClip();
        // The stored state is the bar's value, 0.5; the filter receives a value mapped from it,
        // checked below.
        assertEquals(0.5f, clip.getSpeedInfo().getStates().get(AdjustType.Brightness).getValue(), 1e-6);
        BrightnessFilter filter = null;
        // Keeps the last BrightnessFilter in group 4's list; if none is there, filter stays null
        // and the reflective invoke below fails.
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

        // Confirm must remove the panel (isAdded false, a stronger check than hidden) and leave
        // the clip's brightness state at 0.5.
        adjust.requireView().findViewById(ResourceIds.confirm).performClick();
        idle();
        assertFalse(adjust.isAdded());
        assertEquals(0.5f, clip.getSpeedInfo().getStates().get(AdjustType.Brightness).getValue(), 1e-6);
    }

    @Test
    public void glitchToolKeepsThePressedEffectOnConfirmAndFlagsPremiumOnes() throws Exception {
        openEditor(false);
        tapTool(R.id.tp);
        VideoEditGlitchFragment glitch = panels().getGlitchFragment();
        assertTrue(glitch.isVisible());

        // A long press on an effect starts it and its release ends it (VideoEditGlitchAdapter).
        glitch.applyGlitch(GlitchType.GlitchRgb);
        glitch.restoreGlitch();
        // Confirm turns the single press into an applied record; a backup copy of it is expected
        // as well.
        glitch.requireView().findViewById(R.id.confirm).performClick();
        idle();

        assertFalse(glitch.isVisible());
        // Exactly one applied record, of the pressed type, so one press and release gives one
        // record.
        assertEquals(1, GlitchManager.instance.getAppliedRecords().size());
        assertEquals(GlitchType.GlitchRgb, GlitchManager.instance.getAppliedRecords().get(0).getGlitch());
        // RGB is a subscribers' effect.
        assertTrue(GlitchManager.instance.hasPremiumRecord());
        assertEquals(1, GlitchManager.instance.getBackupRecords().size());
    }

    @Test
    public void overlappingGlitchPressesKeepTheWholeRangeAndTheLaterType() throws Exception {
        openEditor(false);
        tapTool(R.id.tp);
        VideoEditGlitchFragment glitch = panels().getGlitchFragment();
        assertTrue(glitch.isVisible());

        // Records of earlier tests' editors are dropped, as closing an editor does.
        GlitchManager.instance.reset();
        // The player does not move here, so the presses are given their times: RGB from 100 to
        // 200 ms, then RGB again from 50 to 300 ms, around the first.
        GlitchManager.instance.addGlitch(GlitchType.GlitchRgb, 100);
        GlitchManager.instance.adjustCurrentRecord(200);
        // Second press, same type, from 50 to 300 ms. Its range contains the first one, [100,
        // 200], so the expected result is a single range [50, 300].
        GlitchManager.instance.addGlitch(GlitchType.GlitchRgb, 50);
        GlitchManager.instance.adjustCurrentRecord(300);
        glitch.requireView().findViewById(R.id.confirm).performClick();
        idle();

        assertEquals(1, GlitchManager.instance.getAppliedRecords().size());
        // Both presses merge into one record with a single time range, not two records or two
        // ranges.
        List<long[]> ranges = GlitchManager.instance.getAppliedRecords().get(0).getTimeList();
        assertEquals(1, ranges.size());
        assertArrayEquals(new long[]{50, 300}, ranges.get(0));

        // RGB from 100 to 200 ms, then a later Game Boy press from 100 to 300 ms replaces it.
        tapTool(R.id.tp);
        GlitchManager.instance.reset();
        GlitchManager.instance.addGlitch(GlitchType.GlitchRgb, 100);
        GlitchManager.instance.adjustCurrentRecord(200);
        // The RGB record's time is saved so the Game Boy record's time can be set strictly later,
        // first + 1, even if both were created in the same clock tick.
        long first = GlitchManager.instance.getCurRecord().getTime();
        GlitchManager.instance.addGlitch(GlitchType.GlitchGb, 100);
        GlitchManager.instance.getCurRecord().setTime(first + 1);
        GlitchManager.instance.adjustCurrentRecord(300);
        glitch.requireView().findViewById(R.id.confirm).performClick();
        idle();

        // The later Game Boy press replaces RGB over the span the two share; the one record left
        // is Game Boy over [100, 300].
        assertEquals(1, GlitchManager.instance.getAppliedRecords().size());
        assertEquals(GlitchType.GlitchGb, GlitchManager.instance.getAppliedRecords().get(0).getGlitch());
        assertArrayEquals(new long[]{100, 300}, GlitchManager.instance.getAppliedRecords().get(0).getTimeList().get(0));
    }

    /** Undo on a glitch bar whose only glitch lies outside its range (pressed at the video's very end) has nothing to take off. */
    @Test
    public void glitchBarUndoWithEveryGlitchOutsideItsRangeTakesNothingOff() {
        // A bare bar with no layout is enough here; only its glitch bookkeeping is checked,
        // nothing is drawn.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        GlitchSeekView bar = new GlitchSeekView(screen, null);
        // The glitch is added at 2000 ms before the range is set, and 2000 is the range's end, so
        // the glitch lies at the very end of [0, 2000].
        bar.addGlitch(2000, GlitchType.GlitchRgb);
        bar.setRange(0, 2000);
        // Undo with no glitch named; the assertion expects the bar to report no unfinished glitch
        // afterwards.
        bar.removeGlitch(null);
        assertFalse(bar.hasUnfinishedGlitch());
    }

    /** A glitch bar moved on to a later range of the same length hides the glitch left before it. */
    @Test
    public void glitchBarShiftedToALaterRangeHidesTheGlitchBeforeIt() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        GlitchSeekView bar = new GlitchSeekView(screen, null);
        // The glitch runs from 500 to 800 ms inside [0, 2000]; the range then moves to [1000,
        // 3000], also 2000 ms long, which puts 800 before its start.
        bar.setRange(0, 2000);
        bar.addGlitch(500, GlitchType.GlitchRgb);
        bar.updateLastEnd(800);
        bar.setRange(1000, 3000);
        assertFalse(bar.hasUnfinishedGlitch());
    }

    /** A glitch pressed where an earlier one starts and held longer is drawn on the bar past the earlier one. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void glitchPressedAtAnEarlierOnesStartAndHeldLongerIsDrawn() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        GlitchSeekView bar = new GlitchSeekView(screen, null);
        // Laid out at an exact 200x100, so 2000 ms map onto 200 px, a tenth of a pixel per
        // millisecond.
        bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 200, 100);
        bar.setRange(0, 2000);
        // RGB covers [0, 500] and Game Boy covers [0, 1000], both starting at 0; each release is
        // followed by mergeOverlaps, as the panel does.
        bar.addGlitch(0, GlitchType.GlitchRgb);
        bar.updateLastEnd(500);
        bar.mergeOverlaps();
        bar.addGlitch(0, GlitchType.GlitchGb);
        bar.updateLastEnd(1000);
        bar.mergeOverlaps();
        // GraphicsMode NATIVE makes this draw real pixels, so the colour at a point can be read
        // back. Pixel x 75 is 750 ms, inside Game Boy's range and past RGB's end, at half height.
        Bitmap drawn = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        // 750 ms, a tenth of a pixel a millisecond.
        assertEquals(screen.getColor(GlitchType.GlitchGb.getColorRes()), drawn.getPixel(75, 50));
    }

    @Test
    public void ratioToolGivesTheExportTheChosenShape() throws Exception {
        openEditor(false);
        tapTool(R.id.tv);
        editor.findViewById(R.id.ru).performClick();
        idle();
        // After the tool's first option tap, the player's scale controller is expected to hold the
        // 16:9 YouTube ratio.
        assertEquals(VideoCropRatio.YOU_TUBE, editor.getNavigator().getPlayerFragment().getScaleController().getCropRatio());
        // The 360x640 video is fitted into a 16:9 frame as high as the video is wide.
        assertEquals(640, VideoEditDataManager.getInstance().getMergeParams().videoWidth);
        assertEquals(360, VideoEditDataManager.getInstance().getMergeParams().videoHeight);

        // This tap is expected to close the ratio panel and keep the YouTube ratio in the merge
        // parameters used for export.
        editor.findViewById(R.id.ry).performClick();
        idle();
        assertNull(shown(VideoRatioFragment.class));
        assertEquals(VideoCropRatio.YOU_TUBE, VideoEditDataManager.getInstance().getMergeParams().cropRatio);
    }

    @Test
    public void ratioCancelGivesUpTheEditAndKeepsTheFilledFrame() throws Exception {
        openEditor(false);
        tapTool(R.id.tv);
        editor.findViewById(R.id.ru).performClick();
        editor.findViewById(R.id.rt).performClick();
        editor.findViewById(R.id.ry).performClick();
        idle();
        // The first round ends with the frame in FULL mode, the state the cancelled round below
        // must go back to.
        assertEquals(GPUImageScaleType.FULL, VideoEditDataManager.getInstance().getMergeParams().cropType);

        // Opened again in the filled frame, fitted, then given up: the export keeps the filled frame.
        // past the tool bar's double-tap guard
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        tapTool(R.id.tv);
        // In the reopened panel this tap switches to FIT, and the merge parameters take FIT at
        // once, before any confirm.
        editor.findViewById(R.id.rs).performClick();
        idle();
        assertEquals(GPUImageScaleType.FIT, VideoEditDataManager.getInstance().getMergeParams().cropType);
        editor.findViewById(R.id.a8w).performClick();
        // getLatestDialog returns the most recently shown dialog, here the confirmation that
        // cancel opens; the tap on its button gives up the change.
        ShadowDialog.getLatestDialog().findViewById(R.id.hb).performClick();
        idle();
        assertNull(shown(VideoRatioFragment.class));
        // After cancel, both the crop type and the ratio chosen in the earlier, confirmed round
        // are back.
        assertEquals(GPUImageScaleType.FULL, VideoEditDataManager.getInstance().getMergeParams().cropType);
        assertEquals(VideoCropRatio.YOU_TUBE, VideoEditDataManager.getInstance().getMergeParams().cropRatio);
    }

    @Test
    public void backgroundToolSetsTheBlurOfTheChosenButtonAndCancelGivesItUp() throws Exception {
        openEditor(false);
        tapTool(R.id.tv);
        editor.findViewById(R.id.qs).performClick();
        idle();
        VideoBgFilterManager background = editor.getNavigator().getPlayerFragment().getBgColorController();
        // Type and blur level are saved before the change, so cancel can be checked against them
        // exactly.
        VideoBgParams.BgType before = background.getBgType();
        float alphaBefore = background.getBgBlurLevel();
        editor.findViewById(R.id.qu).performClick();
        idle();
        assertEquals(VideoBgParams.BgType.BlurBg, background.getBgType());
        // The blur button is expected to set the blur type with a level of 0.5.
        assertEquals(0.5f, background.getBgBlurLevel(), 1e-6);

        // Cancel asks before giving the change up.
        editor.findViewById(R.id.a8w).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.hb).performClick();
        idle();
        // The background controls close with the same panel, so its absence here shows that cancel
        // has closed it.
        assertNull(shown(VideoRatioFragment.class));
        assertEquals(before, background.getBgType());
        assertEquals(alphaBefore, background.getBgBlurLevel(), 1e-6);
    }

    /** With photos only (no video clip), the blur background is drawn under the picture, not over it. */
    @Test
    public void blurBackgroundOfPhotosOnlyGoesUnderThePicture() throws Exception {
        openEditor(true);
        // With photoFirst the edit list holds the photo and the video; the loop keeps only image
        // items, so the manager below sees photos only.
        VideoPlayerFragment player = editor.getNavigator().getPlayerFragment();
        List<EditMediaItem> photos = new ArrayList<>();
        for (EditMediaItem item : VideoEditDataManager.getInstance().getEditItems()) {
            if (item.isImage()) photos.add(item);
        }
        // A manager built just for this test over the photo list, separate from the player's own
        // background controller.
        VideoBgFilterManager background = new VideoBgFilterManager(player, photos);
        background.getBuilder().setBgType(VideoBgParams.BgType.BlurBg).setBlurLevel(0.5f).apply();
        FilterGroup group = player.getEditResources().getGroup1();
        // Builds the slot map for a 360x640 output against group 1, then puts the slots into that
        // same group's filter list.
        HashMap<Integer, BaseFilter> slots = background.buildFilterMap(360, 640, group);
        background.applyDisplayFilter(slots, group);

        // Slot 1 is the background, slot 3 the picture; the group draws its filters in list order.
        List<BaseFilter> drawn = group.getFilterList();
        // indexOf returns -1 for a missing filter, which would satisfy the less-than comparison by
        // itself; this first assert rules that out.
        assertTrue(drawn.indexOf(slots.get(1)) >= 0);
        assertTrue(drawn.indexOf(slots.get(1)) < drawn.indexOf(slots.get(3)));
    }

    /**
     * Offline, with no list kept from earlier tests, the paint list is the built-in pen, which the
     * tool bar unzips from the app's assets.
     */
    private static void offlineWithTheBuiltInPen() {
        // With no active network info, code that checks getActiveNetworkInfo sees the device as
        // offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The in-memory lists and the cached list file are both removed, since storage and
        // singletons persist from earlier tests; the paint manager's list is cleared too.
        MagicMaterialManager.getInstance().clearLists();
        new File(StorageUtils.getMagicMaterialDir(), "MagicMaterialList.txt").delete();
        MagicEffectManager.getInstance().clearPaints();
    }

    @Test
    public void magicToolSelectsTheBuiltInPenAndClosesWithItsButton() throws Exception {
        // A user who has seen the first-time guide (its pulse runs until the guide is dismissed).
        AppManager.getInstance().getPrefStore().setBoolean("first_magic_effect_guide", false);
        offlineWithTheBuiltInPen();
        openEditor(false);
        tapTool(R.id.ts);
        NewMagicViewFragment magic = panels().getMagicViewFragment();
        assertTrue(magic.isVisible());
        File pen = new File(StorageUtils.getMagicMaterialDir(), "6004");
        // The unpacked config under the nested 6004/6004 folder, together with the absence of
        // boom.zip, is taken as the sign that unpacking has finished.
        waitFor(() -> new File(pen, "6004/config.json").isFile() && !new File(pen, "boom.zip").exists());

        RecyclerView list = magic.requireView().findViewById(R.id.a4c);
        // The row is read from the laid-out list, so it is null if the list has not laid out a
        // first child.
        View first = list.getChildAt(0);
        assertEquals("Fire Ball", ((TextView) first.findViewById(R.id.alh)).getText().toString());
        first.findViewById(R.id.a_0).performClick();
        // The pen's config and frames are read on the magic worker thread.
        waitFor(() -> MagicViewManager.getInstance().getCurrentConfig() != null);
        assertEquals("6004", MagicViewManager.getInstance().getCurrentPaint().getPaintId());
        assertEquals(Arrays.asList("fire_0", "fire_1"), MagicViewManager.getInstance().getCurrentConfig().getImagePaths());

        // The panel's close button is expected to hide the magic panel.
        magic.requireView().findViewById(R.id.a49).performClick();
        idle();
        assertFalse(magic.isVisible());
    }

    @Test
    public void anEmptyPaintReloadKeepsTheShownPaintsForTheNextStroke() throws Exception {
        AppManager.getInstance().getPrefStore().setBoolean("first_magic_effect_guide", false);
        openEditor(false);
        tapTool(R.id.ts);
        NewMagicViewFragment magic = panels().getMagicViewFragment();
        RecyclerView list = magic.requireView().findViewById(R.id.a4c);
        // Waits for rows to be laid out; the item count and first name saved here are what the
        // empty reload must leave untouched.
        waitFor(() -> list.getChildCount() > 0);
        int shown = list.getAdapter().getItemCount();
        String firstShown = ((TextView) list.getChildAt(0).findViewById(R.id.alh)).getText().toString();
        // The list came from the server earlier, not the built-in default; a later load gives nothing.
        Field usingDefault = MagicEffectManager.class.getDeclaredField("mIsUsingDefault");
        usingDefault.setAccessible(true);
        boolean before = usingDefault.getBoolean(MagicEffectManager.getInstance());
        try {
            usingDefault.setBoolean(MagicEffectManager.getInstance(), false);
            // An empty list with no other data, as a reload that returns nothing would deliver.
            magic.updateMagicList(new ArrayList<>(), null);
            idle();
            assertEquals(shown, list.getAdapter().getItemCount());
            // A stroke drawn now is made with a paint of the list still shown.
            assertEquals(firstShown, magic.getSelectedMagic().getPaintName());
        } finally {
            usingDefault.setBoolean(MagicEffectManager.getInstance(), before);
        }
    }

    @Test
    public void artFilterToolDrawsTheTappedEffectAndKeepsItOnConfirm() throws Exception {
        openEditor(false);
        tapTool(R.id.tj);
        ArtFilterEditFragment art = shown(ArtFilterEditFragment.class);
        RecyclerView list = art.requireView().findViewById(R.id.m0);
        // Position 0 is the original picture; 1 is the first cartoon effect.
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder for position 1 is created and bound by hand, so no layout pass is needed
        // before its item view is clicked.
        RecyclerView.ViewHolder item = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(item, 1);
        item.itemView.performClick();
        idle();
        // The filter id string is compared exactly as the manager stores it, spelling included.
        assertEquals("Carton", ArtFilterManager.getInstance().getCurrentFilter().getFilterId());
        boolean drawn = false;
        // Looks for a CartoonFilterGroup anywhere in group 2's list; its presence shows the tapped
        // effect reaches the preview.
        for (BaseFilter f : editor.getNavigator().getPlayerFragment().getEditResources().getGroup2().getFilterList()) {
            drawn |= f instanceof CartoonFilterGroup;
        }
        assertTrue(drawn);

        art.requireView().findViewById(R.id.q7).performClick();
        idle();
        assertFalse(art.isVisible());
    }

    /**
     * Down, one move at the midpoint, one at the end, then up at the end. The target may lie
     * outside the view, as the speed tests pass -width or 2 * width, to push a control to its
     * limit.
     */
    private static void drag(View view, float fromX, float toX) {
        touch(view, MotionEvent.ACTION_DOWN, fromX);
        touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2);
        touch(view, MotionEvent.ACTION_MOVE, toX);
        touch(view, MotionEvent.ACTION_UP, toX);
    }

    @Test
    public void trimToolResetsAndCutsTheClipStartOnConfirm() throws Exception {
        openEditor(false);
        tap(VideoEditClipFragment.class, R.id.ll);
        VideoEditTrimFragment trim = shown(VideoEditTrimFragment.class);
        TrimRangeSeekBar bar = trim.requireView().findViewById(R.id.r_);
        // Drags the left thumb from 0 to half the bar's width, so the selected start is expected
        // above 0.
        drag(bar, 0, bar.getWidth() / 2f);
        idle();
        // Reset puts back the range the screen opened with, and the screen stays.
        assertTrue(bar.getSelectedMinValue().doubleValue() > 0);
        trim.requireView().findViewById(R.id.sd).performClick();
        idle();
        assertTrue(trim.isVisible());
        // After reset the range is [0, 2000] ms again, the clip's full 2 s, and the trim screen
        // stays open.
        assertEquals(0, bar.getSelectedMinValue().doubleValue(), 1e-6);
        assertEquals(2000, bar.getSelectedMaxValue().doubleValue(), 1e-6);

        drag(bar, 0, bar.getWidth() / 2f);
        idle();
        // The min value is unboxed to double and then truncated to whole milliseconds before
        // comparing with the clip.
        long start = (long) (double) bar.getSelectedMinValue();
        assertTrue(start > 0);

        trim.requireView().findViewById(R.id.sc).performClick();
        idle();
        assertFalse(trim.isVisible());
        // The clip keeps times in microseconds; the bar in milliseconds.
        assertEquals(start * 1000, clip(0).getTrimInfo().getStartTime());
        assertEquals(2_000_000L, clip(0).getTrimInfo().getEndTime());
        // Confirming a trim is expected to record the trim function as used.
        assertTrue(WowFunctionManager.isUsed(WowFunction.Trim));
    }

    /** The clip tool's strip, laid out wide enough to show every clip. */
    private RecyclerView openClipStrip(boolean photoFirst) throws Exception {
        openEditor(photoFirst);
        editor.startFragment(VideoEditClipFragment.class, null);
        idle();
        // The strip is taken from the clip panel's view once it is visible; layOutClipStrip then
        // gives it its size.
        RecyclerView strip = shown(VideoEditClipFragment.class).requireView().findViewById(R.id.lk);
        layOutClipStrip(strip);
        return strip;
    }

    private static void layOutClipStrip(RecyclerView strip) {
        // An exact 4000x300 layout leaves room for every item, since
        // findViewHolderForAdapterPosition returns null for positions that are not laid out.
        strip.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 4000, 300);
    }

    @Test
    public void swipingAClipOffTheStripRemovesThatClip() throws Exception {
        RecyclerView strip = openClipStrip(true);
        VideoClipListAdapter adapter = (VideoClipListAdapter) strip.getAdapter();
        // Adapter position 2 is the second clip, the video; position 0 is the leading spacer.
        RecyclerView.ViewHolder video = strip.findViewHolderForAdapterPosition(2);
        // The helper callback's swipe handler is called directly, without a gesture; the layout
        // pass after it applies the removal to the strip's views.
        new SimpleItemTouchHelperCallback(adapter).onSwiped(video, ItemTouchHelper.START);
        strip.requestLayout();
        layOutClipStrip(strip);
        idle();
        assertEquals(1, adapter.getClipCount());
        assertFalse(adapter.getItem(0).isVideoSource());
        // The strip holds two items beyond its clips: with one clip left the count is 3, and it
        // was 4 with both clips.
        assertEquals(3, strip.getLayoutManager().getItemCount());
    }

    /** A clip on the strip picked up and put down before its growing has ended is back at its size. */
    @Test
    public void aClipPickedUpAndPutDownAtOnceOnTheStripIsBackAtItsSize() throws Exception {
        RecyclerView strip = openClipStrip(false);
        // Without photoFirst, adapter position 1 is the only clip, the video.
        PickerTest.assertBackAtSizeAfterAQuickDrag(strip, strip.findViewHolderForAdapterPosition(1));
    }

    @Test
    public void splitToolCutsTheClipInTwoAtTheChosenPoint() throws Exception {
        openEditor(false);
        tap(VideoEditClipFragment.class, R.id.nz);
        VideoEditSplitFragment split = shown(VideoEditSplitFragment.class);
        // The cut point starts in the middle of the clip.
        split.requireView().findViewById(R.id.s7).performClick();
        idle();
        assertFalse(split.isVisible());
        assertEquals(2, VideoEditDataManager.getInstance().getEditItems().size());
        // Worked numbers: [0, 2_000_000] µs becomes [0, 1_000_000] and [1_000_000, 2_000_000],
        // meeting with no gap and no overlap.
        assertEquals(1_000_000L, clip(0).getTrimInfo().getEndTime());
        assertEquals(1_000_000L, clip(1).getTrimInfo().getStartTime());
        assertEquals(2_000_000L, clip(1).getTrimInfo().getEndTime());
    }

    @Test
    public void speedToolSetsTheFastestSpeedAndMarksItForSubscribersOnConfirm() throws Exception {
        openEditor(false);
        tap(VideoEditClipFragment.class, R.id.ak7);
        VideoEditSpeedFragment speed = shown(VideoEditSpeedFragment.class);
        ScaledSeekView bar = speed.requireView().findViewById(R.id.ad2);
        // The drag runs from the middle to twice the bar's width, well past its right edge, so the
        // speed is pushed to its top of 2x.
        drag(bar, bar.getWidth() / 2f, bar.getWidth() * 2f);
        idle();
        assertEquals(2f, clip(0).getTrimInfo().getSpeed(), 1e-6);

        speed.requireView().findViewById(R.id.s7).performClick();
        idle();
        assertFalse(speed.isVisible());
        assertEquals(2f, clip(0).getTrimInfo().getSpeed(), 1e-6);
        // The export plays the 2 s clip in 1 s.
        assertEquals(1000, clip(0).getTrimInfo().getScaledDuration());
        assertTrue(WowFunctionManager.isUsed(WowFunction.Speed));
    }

    @Test
    public void speedStopsAtHalfAndCancelPutsTheOldSpeedBack() throws Exception {
        openEditor(false);
        tap(VideoEditClipFragment.class, R.id.ak7);
        VideoEditSpeedFragment speed = shown(VideoEditSpeedFragment.class);
        ScaledSeekView bar = speed.requireView().findViewById(R.id.ad2);
        // The drag ends at -width, past the left edge, and the speed stops at 0.5x.
        drag(bar, bar.getWidth() / 2f, -bar.getWidth());
        idle();
        assertEquals(0.5f, clip(0).getTrimInfo().getSpeed(), 1e-6);

        // This tap is expected to put back the old speed of 1x and to leave the speed function
        // unused.
        speed.requireView().findViewById(R.id.s6).performClick();
        idle();
        assertEquals(1f, clip(0).getTrimInfo().getSpeed(), 1e-6);
        assertFalse(WowFunctionManager.isUsed(WowFunction.Speed));
    }

    @Test
    public void durationToolSetsHowLongThePhotoShows() throws Exception {
        openEditor(true);
        // With photoFirst the selected clip is the photo, so this opens the duration panel rather
        // than trim; the helper only waits for a visible VideoEditDurationFragment.
        tap(VideoEditClipFragment.class, R.id.ll);
        VideoEditDurationFragment duration = shown(VideoEditDurationFragment.class);
        DiscreteSeekBar bar = ((DiscreteSeekBarSurround) duration.requireView().findViewById(R.id.kt)).getDiscreteSeekBar();
        // The drag ends past the slider's right edge, so the duration goes to the slider's top.
        drag(bar, 0, bar.getWidth() * 2f);
        idle();
        duration.requireView().findViewById(R.id.r3).performClick();
        idle();
        assertFalse(duration.isVisible());
        // The slider's top is 10 s.
        assertEquals(10_000_000L, clip(0).getTrimInfo().getEndTime());
        // sumTrimmedDurations is in milliseconds: the 10 000 ms photo plus the 2000 ms video gives
        // 12 000.
        assertEquals(10_000 + 2000, VideoEditDataManager.getInstance().sumTrimmedDurations());
    }

    @Test
    public void clipToolDeletesTheSelectedClipAfterAsking() throws Exception {
        openEditor(true);
        // With photoFirst the photo is the selected clip; the tap opens a confirmation dialog, and
        // the button tapped in it confirms the delete.
        tap(VideoEditClipFragment.class, R.id.lj);
        ShadowDialog.getLatestDialog().findViewById(R.id.hb).performClick();
        idle();
        assertEquals(1, VideoEditDataManager.getInstance().getEditItems().size());
        // One clip is left and it is not the photo, so the deletion hit the selected clip and not
        // the video.
        assertFalse(clip(0).getMediaInfo().getPath().equals(photo.getPath()));
    }

    @Test
    public void collageToolPlacesThePickedPhotoFromThePlayPointToTheEnd() throws Exception {
        openEditor(false);
        editor.startFragment(VideoEditStickerFragment.class, null);
        // The play point is read back from the player after the seek rather than taken as 1200,
        // and must be above 0.
        editor.getNavigator().getPlayerFragment().seekTo(1200);
        idle();
        long playPoint = editor.getNavigator().getPlayerFragment().getPlayerTimeMs();
        assertTrue(playPoint > 0);
        TextBean picked = new TextBean();
        // The bean gets the photo's own 64x48 size and path; the collage type and category mark it
        // as a collage photo.
        picked.setWidth(64);
        picked.setHeight(48);
        picked.setImagePath(photo.getPath());
        picked.setStickerType("collage");
        picked.setStickerCategory("collage");
        CollageHelper.CollageBeansEvent event = new CollageHelper.CollageBeansEvent();
        event.beans = Collections.singletonList(picked);
        // The picked photo is delivered on the default EventBus, so whatever is subscribed to
        // CollageBeansEvent receives it.
        EventBus.getDefault().post(event);
        idle();

        assertEquals(1, editor.getNavigator().getFragmentSwitcher().getCollageFragment().getStickerCount2());
        // The newest collage is the last one; it runs from the play point to the video's end.
        List<CollageManager.CollageItem> items = CollageManager.getInstance().getItems();
        CollageManager.CollageItem item = items.get(items.size() - 1);
        assertTrue(item.isSelected());
        assertEquals(playPoint, item.getRange().getStartTime());
        // The new collage runs from the play point to 2000 ms, the end of the 2 s video, and it is
        // selected.
        assertEquals(2000, item.getRange().getEndTime());
        VideoCollageTimePanelFragment times = shown(VideoCollageTimePanelFragment.class);
        // This tap is expected to close the collage times panel.
        times.requireView().findViewById(R.id.aec).performClick();
        idle();
        assertFalse(times.isVisible());
    }

    @Test
    public void aFilterLockedForRatingIsNotApplied() throws Exception {
        openEditor(false);
        tapTool(R.id.tm);
        VideoEditFilterFragment filter = shown(VideoEditFilterFragment.class);
        // Nothing in this build sets a filter's rate lock, so the test sets it on one filter.
        FilterBean locked = FilterManager.getAllFilters().get(4);
        Field lock = FilterBean.class.getDeclaredField("lockForRate");
        lock.setAccessible(true);
        lock.setBoolean(locked, true);
        int before = editor.getNavigator().getPlayerFragment().getFirstClip().getFilters().getArtIndex();
        try {
            filter.onFilterItemSelected(4);
            idle();
            assertEquals(before, editor.getNavigator().getPlayerFragment().getFirstClip().getFilters().getArtIndex());
            // This check makes the test meaningful: if the clip already used filter 4, an
            // unchanged index would prove nothing.
            assertTrue(before != 4);
        } finally {
            lock.setBoolean(locked, false);
        }
    }

    @Test
    public void aFilledFrameCutsTheVideoToTheRatioAtAnEvenSize() throws Exception {
        openEditor(false);
        tapTool(R.id.tv);
        // The same two option taps as the cancel test, without closing the panel; the merge size
        // is read at once.
        editor.findViewById(R.id.ru).performClick();
        editor.findViewById(R.id.rt).performClick();
        idle();
        // 360 / (16 / 9) = 202.5, kept whole and even.
        assertEquals(360, VideoEditDataManager.getInstance().getMergeParams().videoWidth);
        assertEquals(202, VideoEditDataManager.getInstance().getMergeParams().videoHeight);
    }

    /** Records the rectangles a view draws, as the screen would show them. */
    private static List<RectF> drawnRects(View view) {
        List<RectF> rects = new ArrayList<>();
        // An anonymous Canvas subclass records each drawRect(RectF, Paint) call; other rectangle
        // overloads and shapes are not recorded. The backing bitmap is at least 1x1, since
        // createBitmap rejects zero sizes.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                // The rectangle is copied, as the view may reuse the same RectF for later draws.
                rects.add(new RectF(rect));
            }
        });
        return rects;
    }

    /** An effect pressed at a play point and released later, as the glitch panel's list runs it; the player reports the release point. */
    private void pressGlitch(VideoEditGlitchFragment glitch, GlitchType type, int from, int to) {
        // The seek puts the press at from; applyGlitch starts the effect there.
        editor.getNavigator().getPlayerFragment().seekTo(from);
        idle();
        glitch.applyGlitch(type);
        // The progress fragment is told the player reached to, as playback would report it, before
        // the release ends the record.
        editor.getNavigator().getProgressFragment().onBufferingUpdate(to);
        glitch.restoreGlitch();
        idle();
    }

    @Test
    public void glitchAndPaintAddedAfterASeekStartAtThePlayPoint() throws Exception {
        // A user who has seen the magic guide, offline, with only the built-in pen (as in the magic tool's test).
        AppManager.getInstance().getPrefStore().setBoolean("first_magic_effect_guide", false);
        offlineWithTheBuiltInPen();
        openEditor(false);
        tapTool(R.id.tp);
        VideoEditGlitchFragment glitch = panels().getGlitchFragment();
        GlitchManager.instance.reset();
        // RGB pressed 1.2 s into the 2 s video: its bar segment starts where the effect starts.
        pressGlitch(glitch, GlitchType.GlitchRgb, 1200, 1600);
        long playPoint = GlitchManager.instance.getCurRecord().getCurStartTime();
        assertTrue(playPoint > 0);
        View bar = editor.getNavigator().getProgressFragment().getGlitchSeekView();
        assertTrue(bar.getWidth() > 0);
        List<RectF> segments = drawnRects(bar);
        assertEquals(1, segments.size());
        // Worked numbers: with a 1000 px bar and a 1200 ms start over 2000 ms, the segment's left
        // edge is 1000 * 1200 / 2000 = 600 px, within 1 px.
        assertEquals(bar.getWidth() * playPoint / (float) VideoEditDataManager.getInstance().sumTrimmedDurations(), segments.get(0).left, 1f);
        glitch.requireView().findViewById(R.id.confirm).performClick();
        idle();

        // The built-in pen drawn from the same play point: its icon on the paint bar starts there.
        tapTool(R.id.ts);
        NewMagicViewFragment magic = panels().getMagicViewFragment();
        File pen = new File(StorageUtils.getMagicMaterialDir(), "6004");
        // The built-in pen must be unpacked before its row can be tapped, checked the same way as
        // in the magic tool test.
        waitFor(() -> new File(pen, "6004/config.json").isFile() && !new File(pen, "boom.zip").exists());
        ((RecyclerView) magic.requireView().findViewById(R.id.a4c)).getChildAt(0).findViewById(R.id.a_0).performClick();
        waitFor(() -> MagicViewManager.getInstance().getCurrentConfig() != null);
        editor.getNavigator().getPlayerFragment().seekTo(1200);
        idle();
        // The paint edits are applied at the 1200 ms seek, so the last icon on the paint bar must
        // start at the glitch's play point, within 1 ms.
        magic.applyMagicEdits();
        assertEquals(playPoint, editor.getNavigator().getProgressFragment().getMagicPaintView().getLastIconStartPosition(), 1);
        // Closing the editor drops its glitch records; this one is left open.
        GlitchManager.instance.reset();
    }

    @Test
    public void textAddedAfterASeekStartsAtThePlayPoint() throws Exception {
        openEditor(false);
        // Clears texts left by earlier editors, since the timeline is a singleton and the test
        // expects exactly one item.
        TextTimelineManager.getInstance().clear();
        editor.getNavigator().getPlayerFragment().seekTo(1200);
        idle();
        long playPoint = editor.getNavigator().getPlayerFragment().getPlayerTimeMs();
        assertTrue(playPoint > 0);
        // The text tool adds its first text at the play point once its styles have loaded.
        tapTool(R.id.u1);
        // Polls like waitFor but for up to 300 rounds, about 15 s, and asserts only after the loop
        // ends.
        for (int i = 0; i < 300 && TextTimelineManager.getInstance().getItems().isEmpty(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals(1, TextTimelineManager.getInstance().getItems().size());
        assertEquals(playPoint, TextTimelineManager.getInstance().getItems().get(0).getTimeRange().getStartTime());
        // The text's range is [play point, 2000], so it ends at the video's end.
        assertEquals(2000, TextTimelineManager.getInstance().getItems().get(0).getTimeRange().getEndTime());
        TextTimelineManager.getInstance().clear();
    }

    @Test
    public void stickerAddedAfterASeekStartsAtThePlayPoint() throws Exception {
        openEditor(false);
        tapTool(R.id.ty);
        // A tap before the tool bar has loaded its sticker data is only remembered; the user taps again.
        waitFor(() -> {
            // The tap is repeated on each round until the sticker panel shows, since a single tap
            // may be only remembered.
            if (shown(VideoEditStickerFragment.class) == null) tapTool(R.id.ty);
            return shown(VideoEditStickerFragment.class) != null;
        });
        editor.getNavigator().getPlayerFragment().seekTo(1200);
        idle();
        long playPoint = editor.getNavigator().getPlayerFragment().getPlayerTimeMs();
        assertTrue(playPoint > 0);

        // A sticker of a built-in pack goes on from the play point to the end.
        ViewPager pager = shown(VideoEditStickerFragment.class).requireView().findViewById(R.id.o5);
        StickerCommonFragment[] pack = new StickerCommonFragment[1];
        waitFor(() -> {
            // Pages through the pager until one page has a laid-out view and a non-empty sticker
            // list, which is a pack already on disk.
            for (int i = 0; pack[0] == null && pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
                pager.setCurrentItem(i, false);
                idle();
                for (Fragment page : editor.getSupportFragmentManager().getFragments()) {
                    if (page instanceof StickerCommonFragment && page.isAdded() && page.getView() != null
                            && !((StickerCommonFragment) page).getTextBeans().isEmpty()) pack[0] = (StickerCommonFragment) page;
                }
            }
            return pack[0] != null;
        });
        RecyclerView grid = pack[0].requireView().findViewById(R.id.text_sticker_recyclerview);
        // The grid is laid out at an exact 1080x1920, so position 0 has a holder to click.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // Counted first because the sticker manager may still hold items from earlier tests; the
        // new sticker is the last item.
        int before = TextTimeManager.getInstance().getItems().size();
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        List<TextTimeManager.TextTimeItem> stickers = TextTimeManager.getInstance().getItems();
        assertEquals(before + 1, stickers.size());
        // The newest sticker runs from the play point to 2000 ms, the video's end.
        assertEquals(playPoint, stickers.get(stickers.size() - 1).getRange().getStartTime());
        assertEquals(2000, stickers.get(stickers.size() - 1).getRange().getEndTime());
    }
}
