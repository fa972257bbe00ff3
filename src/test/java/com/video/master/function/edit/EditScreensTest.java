/*
 * Opens the video editor the way a user reaches it, through EditJobTest's picker flow, and draws
 * its screens at a 360 by 760 dp xhdpi size with native graphics. openEditor runs before each
 * test: it gives the retriever a first frame for each clip, brings the editor to resumed and
 * visible, and calls the player's GL renderer by hand. settle then advances the main looper. tool
 * taps a button, finds the panel fragment that is shown, draws the screen, checks the listed
 * controls and taps the last one to close, so panels are visited one after another in a single
 * editor. Saving is driven by posting the events the save service would post, which leads to the
 * share screen and its sheet of apps.
 */
package com.video.master.function.edit;

import static com.video.master.function.edit.EditJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.Screens;
import com.video.master.application.AppManager;
import com.video.master.function.edit.adjust.VideoEditAdjustFragment;
import com.video.master.application.EventBusHelper;
import com.video.master.function.edit.artfilter.ArtFilterEditFragment;
import com.video.master.function.edit.collage.CollageHelper;
import com.video.master.function.edit.collage.VideoCollageTimePanelFragment;
import com.video.master.function.edit.sticker.fragment.VideoEditStickerFragment;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.edit.fragment.state.EditState;
import com.video.master.function.edit.resolution.EditShareSaveEvent;
import com.video.master.function.edit.resolution.EditShareVolumeEvent;
import com.video.master.function.edit.share.VideoEditShareActivity;
import com.video.master.function.edit.view.GenerateVideoProgressDialog;
import com.video.master.function.edit.duration.VideoEditDurationFragment;
import com.video.master.function.edit.fragment.bottom.VideoEditSpeedFragment;
import com.video.master.function.edit.trim.VideoEditTrimFragment;
import com.video.master.function.split.VideoEditSplitFragment;
import com.video.master.function.edit.magic.NewMagicViewFragment;
import com.video.master.function.edit.filter.VideoEditFilterFragment;
import com.video.master.function.edit.glitch.ui.VideoEditGlitchFragment;
import com.zalmevik.video.master.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The editor's screens as a user sees them at a phone size: the editor, its tools, save and share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class EditScreensTest {
    /**
     * openEditor assigns this before each test, so every test starts with its own editor.
     */
    private VideoEditActivity editor;

    @Before
    public void openEditor() throws Exception {
        Screens.prepare();
        Intent intent = EditJobTest.pickTwoClipsAndAPhoto();
        // the first frame of each clip, as a device's retriever decodes it
        for (String clip : new String[] {"g.mp4", "h.mp4"}) {
            Bitmap frame = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
            frame.eraseColor(clip.startsWith("g") ? Color.rgb(60, 120, 200) : Color.rgb(200, 120, 60));
            ShadowMediaMetadataRetriever.addFrame(
                    new File(RuntimeEnvironment.getApplication().getCacheDir(), clip).getPath(), 0, frame);
        }
        // The activity is built step by step instead of with setup(), so that setBusy(false) runs
        // after resume and before the activity is made visible.
        ActivityController<VideoEditActivity> controller =
                Robolectric.buildActivity(VideoEditActivity.class, intent).create().start().resume();
        editor = controller.get();
        editor.getNavigator().getPlayerFragment().setBusy(false);
        controller.visible();
        // The GL thread's first callbacks hand the clips to the player, as on a device.
        GLSurfaceView surface = editor.getNavigator().getPlayerFragment().getGlSurfaceView();
        // GLSurfaceView keeps its renderer in the private field mRenderer. It is read by
        // reflection because Robolectric starts no GL thread to call it.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(surface, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        // The surface is reported as 720 by 720 pixels; settle then runs whatever these callbacks
        // posted to the main thread.
        renderer.onSurfaceChanged(null, 720, 720);
        settle();
    }

    /**
     * Moves the main looper's clock one second in ten 100 ms steps, running posted and delayed
     * work. Unlike waitFor, it checks no condition and never sleeps.
     */
    private void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * A null lookup fails with the id's resource entry name rather than a bare
     * NullPointerException.
     */
    private void visible(int... ids) {
        for (int id : ids) {
            View view = editor.findViewById(id);
            assertTrue(editor.getResources().getResourceEntryName(id) + " missing", view != null);
            Screens.assertVisible(view);
        }
    }

    /**
     * A list passes when it is visible, has at least one laid-out child, and that first child is
     * visible. The cast assumes the view is a ViewGroup.
     */
    private static void hasRows(View list) {
        Screens.assertVisible(list);
        assertTrue(list + " has no rows", ((ViewGroup) list).getChildCount() > 0);
        Screens.assertVisible(((ViewGroup) list).getChildAt(0));
    }

    /**
     * Returns the first fragment of the given type that is visible, skipping hidden ones, and
     * throws AssertionError when there is none.
     */
    private <T extends Fragment> T shown(Class<T> type) {
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    /** Taps a tool, draws its panel, checks its controls, and closes it with the id given last. */
    private void tool(int button, Class<? extends Fragment> panel, String name, int... controls) throws Exception {
        editor.findViewById(button).performClick();
        settle();
        View view = shown(panel).requireView();
        Screens.draw(editor, name);
        for (int id : controls) {
            // A control is looked up in the panel's view first and then across the whole editor.
            View control = view.findViewById(id) != null ? view.findViewById(id) : editor.findViewById(id);
            assertTrue(editor.getResources().getResourceEntryName(id) + " missing", control != null);
            if (control instanceof RecyclerView) {
                hasRows(control);
            } else {
                Screens.assertVisible(control);
            }
        }
        // The closing control is looked up only in the panel's view, with no fallback to the
        // editor, so it must belong to the panel.
        view.findViewById(controls[controls.length - 1]).performClick();
        settle();
    }

    @Test
    public void editorAsItOpens() throws Exception {
        Screens.draw(editor, "edit_open");
        // top bar, player, progress, tool bar and tabs
        visible(R.id.ss, R.id.st, R.id.ub, R.id.m_, R.id.tc, R.id.tv, R.id.ts, R.id.tm, R.id.tj,
                R.id.t5, R.id.t1, R.id.t9, R.id.sx);
    }

    @Test
    public void toolBarPanels() throws Exception {
        // Each call closes its panel before the next button is tapped, so every tool opens from
        // the bar.
        tool(R.id.tm, VideoEditFilterFragment.class, "edit_filter", R.id.lx, R.id.m1, R.id.ly, R.id.lr,
                R.id.m0, R.id.q5, R.id.m4);
        tool(R.id.tg, VideoEditAdjustFragment.class, "edit_adjust", R.id.seekbar_adjust, R.id.rv_items,
                R.id.referenced_tv_auto_apply_all, R.id.iv_cancel, R.id.confirm);
        tool(R.id.tp, VideoEditGlitchFragment.class, "edit_glitch", R.id.recycler, R.id.cancel, R.id.undo, R.id.confirm);
        tool(R.id.tj, ArtFilterEditFragment.class, "edit_art", R.id.m0, R.id.a_h, R.id.q5, R.id.q7);
        // Sets the first_magic_effect_guide preference to false before the magic tool opens, so
        // its panel opens in the state that flag's false value selects.
        AppManager.getInstance().getPrefStore().setBoolean("first_magic_effect_guide", false);
        tool(R.id.ts, NewMagicViewFragment.class, "edit_magic", R.id.a4h, R.id.a4c, R.id.yh, R.id.a4_, R.id.a49);
        // This button shows a row of five controls rather than a fragment panel, so tool() is not
        // used here.
        editor.findViewById(R.id.tv).performClick();
        settle();
        visible(R.id.ru, R.id.rv, R.id.s4, R.id.s3, R.id.rw);
        // ru leads to the ratio controls, and qs from there to the background controls, each drawn
        // in turn.
        editor.findViewById(R.id.ru).performClick();
        settle();
        Screens.draw(editor, "edit_ratio");
        visible(R.id.rs, R.id.rt, R.id.a8w, R.id.s2, R.id.qs);
        editor.findViewById(R.id.qs).performClick();
        settle();
        Screens.draw(editor, "edit_background");
        visible(R.id.r1, R.id.qv, R.id.qu, R.id.qt, R.id.a0g, R.id.ry);
        editor.findViewById(R.id.ry).performClick();
        settle();

        // a photo picked for a collage (from the sticker panel's collage page) gets its times panel
        editor.startFragment(VideoEditStickerFragment.class, null);
        settle();
        // The bean points at the photo EditJobTest.photo() wrote, with the same 180 by 320 size,
        // and is marked as a collage in both type and category.
        TextBean picked = new TextBean();
        picked.setWidth(180);
        picked.setHeight(320);
        picked.setImagePath(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg").getPath());
        picked.setStickerType("collage");
        picked.setStickerCategory("collage");
        CollageHelper.CollageBeansEvent event = new CollageHelper.CollageBeansEvent();
        event.beans = Collections.singletonList(picked);
        EventBusHelper.post(event);
        settle();
        View times = shown(VideoCollageTimePanelFragment.class).requireView();
        Screens.draw(editor, "edit_collage");
        hasRows(times.findViewById(R.id.aea));
        for (int id : new int[] {R.id.ye, R.id.aeb, R.id.aec}) {
            Screens.assertVisible(times.findViewById(id));
        }
    }

    @Test
    public void clipTabAndItsTools() throws Exception {
        // sx opens the clip tab, whose strip lists the edit items.
        editor.findViewById(R.id.sx).performClick();
        settle();
        Screens.draw(editor, "edit_clip");
        RecyclerView strip = editor.findViewById(R.id.lk);
        hasRows(strip);
        // a spacer, then the two clips and the photo
        RecyclerView.ViewHolder photo = strip.findViewHolderForAdapterPosition(3);
        Screens.assertVisible(photo.itemView.findViewById(R.id.gm));
        visible(R.id.lg, R.id.ll, R.id.nz, R.id.ak7, R.id.a2h, R.id.lj);

        tool(R.id.ll, VideoEditTrimFragment.class, "edit_trim", R.id.r_, R.id.ra, R.id.si, R.id.sb, R.id.sd, R.id.sc);
        tool(R.id.nz, VideoEditSplitFragment.class, "edit_split", R.id.r7, R.id.s7, R.id.s6);
        tool(R.id.ak7, VideoEditSpeedFragment.class, "edit_speed", R.id.ad2, R.id.referenced_checkbox_apply_all,
                R.id.s7, R.id.s6);
        // With the photo selected, the same ll button used for trim opens the duration panel
        // instead.
        photo.itemView.findViewById(R.id.gm).performClick();
        settle();
        tool(R.id.ll, VideoEditDurationFragment.class, "edit_duration", R.id.kt, R.id.ahj, R.id.ahi, R.id.r3);

        // delete asks first
        editor.findViewById(R.id.lj).performClick();
        settle();
        // The confirmation is taken from the latest dialog Robolectric recorded; none of its
        // buttons are pressed, so nothing is deleted.
        Dialog ask = ShadowDialog.getLatestDialog();
        Screens.draw(ask.getWindow().getDecorView(), "edit_delete_dialog");
        for (int id : new int[] {R.id.hf, R.id.hb, R.id.ha}) {
            Screens.assertVisible(ask.findViewById(id));
        }
    }

    @Test
    public void saveProgressAndShare() throws Exception {
        // st opens the resolution choice, then a5w starts the save.
        editor.findViewById(R.id.st).performClick();
        settle();
        Screens.draw(editor, "edit_resolution");
        visible(R.id.sr, R.id.a5w);
        editor.findViewById(R.id.a5w).performClick();
        settle();
        // SaveVideoService reports its progress
        EventBusHelper.post(new EditShareVolumeEvent(0.45f));
        settle();
        Screens.draw(editor, "edit_save_progress");
        visible(R.id.sp);
        assertEquals(0.45f, ((GenerateVideoProgressDialog) editor.findViewById(R.id.sp)).getProgress(), 1e-6);

        // the service's success opens the share screen (as in ExportJobTest)
        String saved = EditJobTest.clip(R.raw.g, "saved.mp4", "160", "160", "3000").getPath();
        EditState.Companion.get().setFontPath(saved);
        EventBusHelper.post(new EditShareSaveEvent());
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        // Success passes through VideoSaveSuccessTransferActivity, which starts the share screen
        // in turn; each activity is built from the intent the previous one started.
        VideoSaveSuccessTransferActivity transfer = Robolectric.buildActivity(VideoSaveSuccessTransferActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        VideoEditShareActivity share = Robolectric.buildActivity(VideoEditShareActivity.class,
                shadowOf(transfer).getNextStartedActivity()).setup().get();
        settle();
        Screens.draw(share, "share_screen");
        for (int id : new int[] {R.id.share_video, R.id.share_done, R.id.share_button}) {
            Screens.assertVisible(share.findViewById(id));
        }

        // two apps on the phone take a video
        for (String app : new String[] {"org.example.chat", "org.example.mail"}) {
            ComponentName component = new ComponentName(app, app + ".Share");
            shadowOf(share.getPackageManager()).addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("video/*");
            shadowOf(share.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
        share.findViewById(R.id.share_button).performClick();
        settle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        Screens.draw(sheet.getWindow().getDecorView(), "share_sheet");
        RecyclerView apps = sheet.findViewById(R.id.a9b);
        hasRows(apps);
        // Exactly two rows are expected, one for each activity registered above.
        assertTrue(apps.getChildCount() == 2);
        Screens.assertVisible(apps.getChildAt(0).findViewById(R.id.xy));
        Screens.assertVisible(apps.getChildAt(0).findViewById(R.id.y4));
    }
}
