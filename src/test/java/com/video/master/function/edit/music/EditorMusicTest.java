/*
 * Robolectric tests of the editor's music tool, run inside a real VideoEditActivity. openEditor
 * copies a raw video into the cache and fakes its metadata. It loads the video into the edit data
 * singleton, builds the editor from the Intent its start helper issues, and calls the GL
 * renderer's surface callbacks by hand. The tests then click through the music fragment, the add
 * page and the device chooser with performClick and synthetic touches. waitFor and settle advance
 * the main looper and real time so that background work can finish. The tests check the saved
 * music item, the volume, the player state and, under native graphics, the drawn screens.
 */
package com.video.master.function.edit.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.video.master.audio.PreviewMusicService;
import com.video.master.Screens;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.fragment.bottom.VideoEditBottomTabFragment;
import com.video.master.function.edit.music.activity.LocalMusicChooseActivity;
import com.video.master.function.edit.music.bean.MusicCategoryBean;
import com.video.master.function.edit.music.bean.MusicItemBean;
import com.video.master.function.edit.music.fragment.VideoMusicAddFragment;
import com.video.master.ui.MusicEditInfo;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.StorageUtils;
import com.cs.bd.commerce.util.DrawUtils;
import com.video.master.function.edit.music.fragment.VideoEditMusicFragment;
import com.zalmevik.video.master.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/** The editor's music tool: online categories from the server, a track trimmed (its preview playing until its button pauses it) and its volume set, into the edit data. */
@RunWith(RobolectricTestRunner.class)
public class EditorMusicTest {
    /**
     * Built fresh in openEditor before each test and used by every helper below.
     */
    private VideoEditActivity editor;

    @Before
    public void openEditor() throws Exception {
        // Screens' preparation runs only when the test's graphics mode is NATIVE; forgetEarlier
        // runs for every test.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) Screens.prepare();
        Screens.forgetEarlier();
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        // A plain activity is the caller. Robolectric records the Intent it starts instead of
        // launching it, and that Intent builds the editor.
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        File video = new File(picker.getCacheDir(), "clip.mp4");
        try (InputStream in = picker.getResources().openRawResource(R.raw.h);
             OutputStream out = new FileOutputStream(video)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        // The shadow reports a 2 s, 360x640 clip keyed by path, and the renderer below is given
        // the same size.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "360");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "640");
        VideoEditDataManager.getInstance().initWithPaths(Collections.singletonList(video.getPath()));
        VideoEditActivity.start(picker, video.getPath(), Intent.ACTION_EDIT, 100, -1, "1", null);
        Intent started = shadowOf(picker).getNextStartedActivity();
        ActivityController<VideoEditActivity> controller =
                Robolectric.buildActivity(VideoEditActivity.class, started).create().start().resume();
        editor = controller.get();
        editor.getNavigator().getPlayerFragment().setBusy(false);
        controller.visible();
        GLSurfaceView surface = editor.getNavigator().getPlayerFragment().getGlSurfaceView();
        // The renderer is read from GLSurfaceView's private mRenderer field by reflection. Its
        // surface callbacks are then called on the test thread with null GL objects and the clip's
        // 360x640 size.
        Field rendererField = GLSurfaceView.class.getDeclaredField("mRenderer");
        rendererField.setAccessible(true);
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) rendererField.get(surface);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 360, 640);
        // Drains the main looper so all posted setup work has run before a test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 100 rounds, about 10 s. Each round moves the looper clock 100 ms, runs what came due
     * and sleeps, so other threads can make progress. A condition still false at the end fails the
     * assert.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            // the clock moves too: delayed work of the program's worker thread comes due
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Sends one event in the view's own coordinates, with the current uptime as both down and
     * event time and no meta state. MotionEvent.obtain takes the event from a pool, so it is
     * recycled after dispatch.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Ten rounds of 100 ms looper time with a 20 ms real sleep each, with no condition. It gives
     * animations and posted work about 1 s to finish before a shot or the next click.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The editor as the user sees it. */
    private void shot(String name) throws Exception {
        Screens.draw(editor, name);
    }

    /** Each control is visible in the editor. */
    private void visible(View panel, int... ids) {
        for (int id : ids) {
            Screens.assertVisible(panel.findViewById(id));
        }
    }

    /** The tile's name is set and shows whole in the panel. */
    private static void nameShown(View tile, int id) {
        TextView name = tile.findViewById(id);
        Rect shown = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is on screen. Comparing the
        // visible height with the full height then catches a name cut off at the top or bottom.
        assertTrue(name.getText().length() > 0 && name.isShown() && name.getGlobalVisibleRect(shown));
        assertEquals(name.getHeight(), shown.height());
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first attached fragment of the type and fails with the class name when there is
     * none.
     */
    private <T> T fragment(Class<T> type) {
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getName());
    }

    @Test
    public void onlineTrackIsTrimmedAndItsVolumeSetInTheEditData() throws Exception {
        // Stopped in finally, so port 8080 is freed even when an assertion fails and the next test
        // can bind it.
        LocalServer server = LocalServer.start(8080, new File("stubs/localserver/data"));
        try {
            chooseOnlineTrimAndSetVolume();
        } finally {
            server.stop();
        }
    }

    private void chooseOnlineTrimAndSetVolume() throws Exception {
        editor.findViewById(R.id.t1).performClick();
        idle();
        VideoEditMusicFragment music = fragment(VideoEditMusicFragment.class);
        assertTrue(music.isVisible());
        // The category list is fetched in the background; this waits until it holds id 4101.
        waitFor(() -> MusicDataManager.getInstance().findCategoryById("4101") != null);
        MusicCategoryBean pop = MusicDataManager.getInstance().findCategoryById("4101");
        MusicItemBean morning = pop.getItemBeans().get(0);
        // Faked for the track's local file before its preload finishes, so the track reads as 10
        // s; the later drag relies on that length.
        ShadowMediaMetadataRetriever.addMetadata(StorageUtils.getMusicDir() + "Morning_4111.mp3",
                MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        // the list preloads each category's first track; the row then plays it on a tap
        waitFor(pop::checkPreLoadFinished);
        RecyclerView list = music.requireView().findViewById(R.id.a_k);
        // The RecyclerView is measured and laid out by hand at 1080x400 so view holders exist.
        // Without layout, findViewHolderForAdapterPosition returns null.
        list.measure(1080, 400);
        list.layout(0, 0, 1080, 400);
        // Row 1 is the one whose first track the next assert expects in the music player.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals(morning.getLocalPath(), editor.getNavigator().getPlayerFragment().getMusicPlayer().getPath());

        // the bottom bar's confirm adds the track at the start and opens the add page
        fragment(VideoEditBottomTabFragment.class).requireView().findViewById(R.id.ang).performClick();
        idle();
        VideoMusicAddFragment add = fragment(VideoMusicAddFragment.class);
        assertTrue(add.isVisible());
        View page = add.requireView();
        View bar = page.findViewById(R.id.ns);
        int screen = editor.getResources().getDisplayMetrics().widthPixels;
        // The tap lands 5 px right of the screen's centre at half of 90 dp plus 10 px down. The
        // bar's scroll is subtracted so the point maps to that spot of its scrolled content.
        float barY = DensityUtils.dpToPx(editor, 90) / 2f + 10;
        touch(bar, MotionEvent.ACTION_DOWN, screen / 2f + 5 - bar.getScrollX(), barY);
        touch(bar, MotionEvent.ACTION_UP, screen / 2f + 5 - bar.getScrollX(), barY);
        idle();

        // trimming plays the track's preview, its button shows it playing, and a tap on the button pauses it
        PreviewMusicService preview = editor.getNavigator().getPlayerFragment().getPreviewMusic();
        ImageView play = page.findViewById(R.id.a8c);
        assertTrue(preview.isPlaying());
        // The button is identified by the resource its drawable was made from: one while playing,
        // another once paused.
        assertEquals(R.drawable.a9e, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        idle();
        assertFalse(preview.isPlaying());
        assertEquals(R.drawable.a9f, shadowOf(play.getDrawable()).getCreatedFromResId());

        // crop mode: the start handle moves a tenth of the track (1 s of the 10 s track) to the right
        View clip = page.findViewById(R.id.a6w);
        // The drag starts at the 40 dp inset and moves a tenth of the width between the two
        // insets. For example, with a 40 px inset on a 320 px wide screen, the track is 240 px and
        // the move is 24 px, which is 1 s of the 10 s track.
        float left = DrawUtils.dip2px(40f);
        float track = screen - 2 * left;
        float clipY = DensityUtils.dpToPx(editor, 40f);
        touch(clip, MotionEvent.ACTION_DOWN, left, clipY);
        touch(clip, MotionEvent.ACTION_MOVE, left + track / 10, clipY);
        touch(clip, MotionEvent.ACTION_UP, left + track / 10, clipY);
        // The same control is clicked after the trim and again after the volume change. The saved
        // item checked below reflects both changes.
        page.findViewById(R.id.yt).performClick();
        idle();

        ((SeekBar) page.findViewById(R.id.a_w)).setProgress(40);
        page.findViewById(R.id.yt).performClick();
        idle();

        MusicEditInfo saved = VideoEditDataManager.getInstance().getMediaItems().get(0);
        assertEquals(morning.getLocalPath(), saved.getPath());
        // 1000 ms is the tenth of the faked 10000 ms duration that the drag moved the start by.
        assertEquals(1000, saved.getClipStartTimeMs());
        assertEquals(2000, saved.getClipEndTimeMs());
        // export takes the music volume from the player (EditState's alpha)
        assertEquals(0.4f, editor.getNavigator().getPlayerFragment().getMusicVolume(), 1e-6);
    }

    @Test
    public void trackFromTheDeviceComesBackToTheEditor() throws Exception {
        // Gives the scan a real mp3 on external storage, with its duration faked at 5 s.
        File song = new File(Environment.getExternalStorageDirectory(), "Music/walk.mp3");
        song.getParentFile().mkdirs();
        Files.copy(new File("stubs/localserver/data/files/music/4121.mp3").toPath(), song.toPath());
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        editor.findViewById(R.id.t1).performClick();
        idle();
        RecyclerView categories = fragment(VideoEditMusicFragment.class).requireView().findViewById(R.id.a_k);
        categories.measure(1080, 400);
        categories.layout(0, 0, 1080, 400);
        // Row 0 of the categories opens the device chooser, as the recorded Intent below shows.
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();

        Intent local = shadowOf(editor).getNextStartedActivity();
        assertEquals(LocalMusicChooseActivity.class.getName(), local.getComponent().getClassName());
        // Built from the Intent the editor recorded, so the chooser gets whatever extras the
        // editor passed.
        LocalMusicChooseActivity chooser = Robolectric.buildActivity(LocalMusicChooseActivity.class, local).setup().get();
        // the screen shows what the last scan found; its scan button looks again
        chooser.findViewById(R.id.local_music_scan_btn).performClick();
        RecyclerView tracks = chooser.findViewById(R.id.a2q);
        // Layout runs inside the condition so view holders are rebuilt each round once the scan's
        // results land. It waits for exactly one row showing walk.mp3.
        waitFor(() -> {
            tracks.measure(1080, 1920);
            tracks.layout(0, 0, 1080, 1920);
            return tracks.getAdapter().getItemCount() == 1 && "walk.mp3".contentEquals(
                    ((TextView) tracks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.alf)).getText());
        });
        tracks.findViewHolderForAdapterPosition(0).itemView.performClick();
        chooser.findViewById(R.id.a9z).performClick();
        idle();

        // Choosing a row and pressing OK must close the chooser, put the song in the player's
        // music list as its first clip, and show the add page.
        assertTrue(chooser.isFinishing());
        assertEquals(song.getPath(), editor.getNavigator().getPlayerFragment().getMusicEditList().getClips().get(0).getPath());
        assertTrue(fragment(VideoMusicAddFragment.class).isVisible());
    }

    /** The music panel as drawn: categories, a category's track list, the add page and the device chooser. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void musicPanelsAsDrawn() throws Exception {
        LocalServer server = LocalServer.start(8080, new File("stubs/localserver/data"));
        try {
            editor.findViewById(R.id.t1).performClick();
            idle();
            VideoEditMusicFragment music = fragment(VideoEditMusicFragment.class);
            waitFor(() -> MusicDataManager.getInstance().findCategoryById("4101") != null);
            MusicCategoryBean pop = MusicDataManager.getInstance().findCategoryById("4101");
            ShadowMediaMetadataRetriever.addMetadata(StorageUtils.getMusicDir() + "Morning_4111.mp3",
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
            waitFor(pop::checkPreLoadFinished);
            idle();
            shot("music_categories");
            RecyclerView categories = music.requireView().findViewById(R.id.a_k);
            visible(music.requireView(), R.id.a_k, R.id.ang);
            // Rows 1 and 2 are checked for a visible icon and for names that are not clipped.
            visible(categories.findViewHolderForAdapterPosition(1).itemView, R.id.zu);
            nameShown(categories.findViewHolderForAdapterPosition(1).itemView, R.id.alr);
            nameShown(categories.findViewHolderForAdapterPosition(2).itemView, R.id.alr);
            // a tap plays the category's first track; a second tap on it opens its track list
            categories.findViewHolderForAdapterPosition(1).itemView.performClick();
            settle();
            shot("music_playing");
            visible(music.requireView(), R.id.yy, R.id.yz, R.id.ang);
            categories.findViewHolderForAdapterPosition(1).itemView.performClick();
            settle();
            shot("music_tracks");
            RecyclerView tracks = music.requireView().findViewById(R.id.a_l);
            visible(music.requireView(), R.id.a_l, R.id.a6y);
            // The child count matches the category's item count only if every track row fits in
            // the laid-out list, so this also checks that all of them are shown.
            assertEquals(pop.getItemBeans().size(), tracks.getChildCount());
            for (int i = 0; i < tracks.getChildCount(); i++) nameShown(tracks.getChildAt(i), R.id.alu);

            // the panel's add opens the add page: the track over the clips, its volumes
            music.requireView().findViewById(R.id.ang).performClick();
            settle();
            View page = fragment(VideoMusicAddFragment.class).requireView();
            shot("music_add");
            visible(page, R.id.yr, R.id.yt, R.id.a8c, R.id.y_, R.id.ns, R.id.a_x, R.id.a_w);
            // a tap on the track opens its trimming
            View bar = page.findViewById(R.id.ns);
            float barY = DensityUtils.dpToPx(editor, 90) / 2f + 10;
            // The qualifiers give 360 dp at xhdpi (factor 2), a 720 px wide screen, so 360 is its
            // centre, and the tap lands 5 px right of it.
            touch(bar, MotionEvent.ACTION_DOWN, 360 + 5 - bar.getScrollX(), barY);
            touch(bar, MotionEvent.ACTION_UP, 360 + 5 - bar.getScrollX(), barY);
            settle();
            shot("music_trim");
            visible(page, R.id.a6w, R.id.yr, R.id.yt);

            // the device's tracks: a scanned track chosen, its OK shown
            File song = new File(Environment.getExternalStorageDirectory(), "Music/walk.mp3");
            song.getParentFile().mkdirs();
            Files.copy(new File("stubs/localserver/data/files/music/4121.mp3").toPath(), song.toPath());
            ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
            // Built without an Intent, unlike the other test, because only its scan dialog and
            // drawn screen are checked.
            LocalMusicChooseActivity chooser = Robolectric.buildActivity(LocalMusicChooseActivity.class).setup().get();
            chooser.findViewById(R.id.local_music_scan_btn).performClick();
            // the scan's dialog: its animation, count and cancel
            android.app.Dialog scan = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            Screens.draw(scan.getWindow().getDecorView(), "music_scan");
            for (int id : new int[] {R.id.fd, R.id.fg}) Screens.assertVisible(scan.findViewById(id));
            RecyclerView rows = chooser.findViewById(R.id.a2q);
            // Waits until the scan has placed the single mp3 as one laid-out row; clicking that
            // row then selects it for the shot.
            waitFor(() -> rows.getChildCount() == 1);
            settle();
            rows.getChildAt(0).performClick();
            settle();
            Screens.draw(chooser, "music_device");
            for (int id : new int[] {R.id.a2n, R.id.local_music_scan_btn, R.id.a9z, R.id.a2q}) {
                Screens.assertVisible(chooser.findViewById(id));
            }
            Screens.assertVisible(rows.getChildAt(0));
        } finally {
            server.stop();
        }
    }
}
