/*
 * Drives the editor's one-key theme tab end to end against a local HTTP server serving stub files.
 * The theme list is fetched, a photo is written and opened in the editor, and the tab is opened.
 * The tests then wait on downloads, tap rows and check selection, tool pages and drawn screens.
 * Every wait goes through waitFor, which advances the main looper's clock and real time together,
 * so both posted work and background downloads move on. A third test binds the list adapter
 * directly to check unlock badges from a saved preference.
 */
package com.video.master.function.edit.keytheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.video.master.Screens;
import com.video.master.application.AppManager;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.keytheme.model.OneKeyThemeDataBean;
import com.video.master.function.edit.keytheme.onekey.OneKeyThemeDataManager;
import com.video.master.function.edit.keytheme.onekey.ThemeRegistry;
import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType;
import com.video.master.utils.StorageUtils;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/** The editor's theme tab lists the one-key themes fetched at home, downloads one and applies it. */
@RunWith(RobolectricTestRunner.class)
public class EditThemeTest {
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        // Serves files under the stub data folder on port 8080; each test starts its own server
        // and stops it afterward.
        server = LocalServer.start(8080, new File("stubs/localserver/data"));
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // Reports ample blocks on the root volume, so checks for free space before a download
        // pass.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        // The player's loading overlay animates until the first GL frame; frames run only as time passes.
        ShadowChoreographer.setPaused(true);
        Screens.forgetEarlier();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls up to 150 times, each round advancing the main looper 100 ms and sleeping 100 ms so
     * other threads progress, about 15 s in all; if the condition still fails, the final assert
     * fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Until the page holding the view is added and laid out. */
    private static void waitForLaidOut(Activity activity, int id) throws InterruptedException {
        waitFor(() -> activity.findViewById(id) != null && activity.findViewById(id).getWidth() > 0);
    }

    /**
     * Lays the view out at a fixed 1080 by 1920 pixels so a RecyclerView binds holders for its
     * visible positions.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The theme list fetched at home, then the editor opened on a photo with its theme tab shown. */
    private VideoEditActivity openThemeTab(OneKeyThemeDataManager themes) throws Exception {
        themes.fetchThemeList(false);
        // Waits until more than 8 themes are listed and theme 31869, the entry the tests later
        // tap, has a zip name.
        waitFor(() -> themes.getThemeItems().size() > 8 && !themes.getThemeItems().get(themes.indexOfThemeKey(31869)).getZipName().isEmpty());

        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        File photo = new File(StorageUtils.getRootDir(), "theme_photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The photo is registered with the edit data before the editor activity is created.
        VideoEditDataManager.getInstance().initWithPaths(Arrays.asList(photo.getPath()));
        VideoEditActivity.start(picker, photo.getPath(), "com.video.master.action.MOTION_EDIT_AND_PUBLISH", 701, 0, "2", new Bundle());
        // Robolectric records the start instead of launching it; the recorded intent is used to
        // build the editor.
        Intent started = shadowOf(picker).getNextStartedActivity();
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, started).setup().get();
        // The GL thread's first callbacks (surface made and sized), as the device makes them.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(editor.getNavigator().getPlayerFragment().getGlSurfaceView(), "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 720, 720);
        // One second of looper time lets the editor's posted work run before the theme tab is
        // tapped.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        editor.findViewById(R.id.t5).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return editor;
    }

    @Test
    public void themeTabListsDownloadsAndAppliesATheme() throws Exception {
        OneKeyThemeDataManager themes = OneKeyThemeDataManager.getInstance();
        VideoEditActivity editor = openThemeTab(themes);
        RecyclerView list = editor.findViewById(R.id.a_e);
        layout(list);
        // The adapter shows every fetched theme, one row each.
        assertEquals(themes.getThemeItems().size(), list.getAdapter().getItemCount());
        // The open list downloads its themes one after another (keytheme.download events).
        int urban = themes.indexOfThemeKey(31869);
        OneKeyThemeDataBean theme = themes.getThemeItems().get(urban);
        waitFor(theme::isMusicReady);

        // A holder exists only for a laid-out position, so the list scrolls there and is laid out
        // again before the tap.
        list.scrollToPosition(urban);
        layout(list);
        ((EditThemeListAdapter.ThemeViewHolder) list.findViewHolderForAdapterPosition(urban)).clickArea.performClick();
        // Selection lands asynchronously; the id is checked through the manager's selection, and
        // the first edit item then carries the theme's function type.
        waitFor(() -> themes.getSelection().getThemeId() == 31869);
        assertTrue(theme.isSelected());
        assertEquals(KeyThemeFunctionType.UrbanSceneSingleOne, VideoEditDataManager.getInstance().getEditItems().get(0).getFunctionType());
    }

    /** The theme tab as drawn at phone size: its rows, downloaded or offering their download. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void themeTabAsDrawn() throws Exception {
        Screens.prepare();
        OneKeyThemeDataManager themes = OneKeyThemeDataManager.getInstance();
        VideoEditActivity editor = openThemeTab(themes);
        int urban = themes.indexOfThemeKey(31869);
        waitFor(themes.getThemeItems().get(urban)::isMusicReady);
        RecyclerView list = editor.findViewById(R.id.a_e);
        Screens.draw(editor, "theme");
        View panel = (View) list.getParent();
        Screens.draw(panel, "theme_panel");
        // More than three rows must be attached, so holders for positions 0 to 3 exist for the
        // visibility loop.
        assertTrue(list.getChildCount() > 3);
        Screens.assertVisible(list);
        for (int i = 0; i < 4; i++) {
            Screens.assertVisible(((EditThemeListAdapter.ThemeViewHolder) list.findViewHolderForAdapterPosition(i)).clickArea);
        }

        // A second tap on the chosen theme opens its tool page in place of the editor's top bar.
        list.scrollToPosition(urban);
        layout(list);
        ((EditThemeListAdapter.ThemeViewHolder) list.findViewHolderForAdapterPosition(urban)).clickArea.performClick();
        // The first tap selects; only once the selection shows 31869 does the second tap reach the
        // already chosen theme.
        waitFor(() -> themes.getSelection().getThemeId() == 31869);
        ((EditThemeListAdapter.ThemeViewHolder) list.findViewHolderForAdapterPosition(urban)).clickArea.performClick();
        waitForLaidOut(editor, R.id.a1b);
        Screens.draw(editor, "theme_tool");
        for (int id : new int[] {R.id.a1b, R.id.a1m, R.id.a1f, R.id.a1k, R.id.a1l}) {
            Screens.assertVisible(editor.findViewById(id));
        }
        // The top bar's view is hidden while the tool page is up.
        assertEquals(View.GONE, editor.findViewById(R.id.a1_).getVisibility());

        // Intro: its page shows the switch and the title row; the switch turns the theme's intro off.
        editor.findViewById(R.id.a1m).performClick();
        waitForLaidOut(editor, R.id.a16);
        Screens.draw(editor, "theme_intro");
        for (int id : new int[] {R.id.a14, R.id.a16, R.id.a1e, R.id.a15}) {
            Screens.assertVisible(editor.findViewById(id));
        }
        // The switch's previous state is read first, so the test holds whether the theme starts
        // with its intro on or off: if it was on, the tap turns it off and the intro-off toast
        // text is expected, and the reverse.
        boolean intro = themes.getSelection().isIntroEnabled();
        editor.findViewById(R.id.a16).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(!intro, themes.getSelection().isIntroEnabled());
        // The toast's text is read from a text view inside its custom view.
        TextView told = ShadowToast.getLatestToast().getView().findViewById(R.id.i0);
        assertEquals(editor.getString(intro ? R.string.one_key_theme_intro_off : R.string.one_key_theme_intro_on), told.getText().toString());

        // Back to the tool page, then the end page with its switch.
        editor.findViewById(R.id.a14).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        editor.findViewById(R.id.a1f).performClick();
        // Waits until the end page's switch view is attached and has a width before drawing.
        waitForLaidOut(editor, R.id.a12);
        Screens.draw(editor, "theme_end");
        Screens.assertVisible(editor.findViewById(R.id.a11));
        Screens.assertVisible(editor.findViewById(R.id.a12));
    }

    /** Unlock rules: themes unlocked today show the premium badge and count as free today; Easter never shows one; no rate lock shows. */
    @Test
    public void todayUnlockedThemesShowAsFreeToday() {
        // Saves today's unlocked ids as one string; 31867 and 31863 are both in it, yet only 31867
        // is expected to read as free today, and 31858, absent from it, is not.
        AppManager.getInstance().getPrefStore().setString("key_unlock_premium_theme_today", "31867#31863");
        List<OneKeyThemeDataBean> themes = ThemeRegistry.getAllThemes();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The adapter is bound by hand with no RecyclerView, each id getting a fresh holder at its
        // position in the full theme list.
        EditThemeListAdapter adapter = new EditThemeListAdapter(activity, themes);
        FrameLayout parent = new FrameLayout(activity);
        for (int id : new int[] {31867, 31863, 31858}) {
            int position = themes.indexOf(ThemeRegistry.getTheme(id));
            EditThemeListAdapter.ThemeViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, position);
            boolean unlocked = id == 31867;
            // The id is the assert's message, so a failure names the theme.
            assertEquals(String.valueOf(id), unlocked, ThemeRegistry.getTheme(id).isFreeToday());
            assertEquals(String.valueOf(id), unlocked ? View.VISIBLE : View.GONE, holder.premiumBadge.getVisibility());
            // None of the three themes shows the top badge, whether unlocked or not.
            assertEquals(View.GONE, holder.topBadge.getVisibility());
        }
    }
}
