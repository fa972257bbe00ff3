/*
 * Runs the theme list and the theme downloader against a local server started over stub data,
 * which is stopped in a finally block so the port is free for the next test. The first test opens
 * the main screen and taps the camera's theme entry. It waits until the list has a third row,
 * draws it at phone size and checks the first two names: each is drawn whole and ends at least 8
 * dp before the next name starts. The second test downloads a missing file twice and uses latches
 * in Listener to check that a failed download ends and frees the downloader for the next one.
 */
package com.video.master.function.edit.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.video.master.Screens;
import com.video.master.function.edit.download.ThemeDownloader;
import com.video.master.function.edit.theme.fragment.VideoThemeFragment;
import com.video.master.function.home.MainActivity;
import com.video.master.function.shot.CameraFragment;
import com.video.master.utils.StorageUtils;
import com.zalmevik.video.master.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

/** The camera's theme entry lists the server's themes in VideoThemeFragment. */
@RunWith(RobolectricTestRunner.class)
public class ThemeListTest {

    private static List<String> titles(RecyclerView list) {
        // Every adapter position must get a view holder in this 1080 by 400 layout; otherwise
        // findViewHolderForAdapterPosition returns null and the read below throws.
        list.measure(1080, 400);
        list.layout(0, 0, 1080, 400);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.anj)).getText().toString());
        }
        return titles;
    }

    /** Drawn at a phone's size, each theme's name shows whole under its cell, clear of the next one's. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void cameraThemeEntryListsTheServersThemes() throws Exception {
        Screens.prepare();
        LocalServer server = LocalServer.start(8080, new File("stubs/localserver/data"));
        try {
            Robolectric.setupContentProvider(OkDownloadProvider.class);
            // Any free-space query on the root path now sees 100000 free and available blocks, not
            // an empty disk.
            ShadowStatFs.registerStats("/", 100000, 100000, 100000);
            MainActivity main = Robolectric.buildActivity(MainActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
            CameraFragment camera = (CameraFragment) main.getSupportFragmentManager()
                    .findFragmentByTag(CameraFragment.class.getName());
            camera.getView().findViewById(R.id.ac8).performClick();
            // Idling runs the fragment transaction started by the tap, so the theme fragment can
            // be found by its tag.
            shadowOf(Looper.getMainLooper()).idle();
            VideoThemeFragment themes = (VideoThemeFragment) main.getSupportFragmentManager()
                    .findFragmentByTag(VideoThemeFragment.class.getName());
            assertTrue(themes.isVisible());

            RecyclerView list = themes.getView().findViewById(R.id.a_n);
            // The list fills from the server in the background. The loop waits up to 100 rounds,
            // advancing the main looper by 100 ms and sleeping 100 ms each round, and stops once
            // position 2 is bound. It does not fail by itself; the later reads do if the row never
            // appears.
            for (int i = 0; i < 100 && list.findViewHolderForAdapterPosition(2) == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            Screens.draw(main, "camera_theme_list");
            for (int i = 0; i < 2; i++) {
                TextView name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.anj);
                TextView next = list.findViewHolderForAdapterPosition(i + 1).itemView.findViewById(R.id.anj);
                Screens.assertVisible(name);
                // The measured width of the full text must fit inside the view's width minus its
                // left and right padding, or the name is clipped.
                assertTrue(name.getText() + " is cut", name.getPaint().measureText(name.getText().toString())
                        <= name.getWidth() - name.getTotalPaddingLeft() - name.getTotalPaddingRight());
                int[] at = new int[2];
                int[] nextAt = new int[2];
                name.getLocationInWindow(at);
                next.getLocationInWindow(nextAt);
                // Both edges are in window coordinates, using where the first line is actually
                // drawn, so centering inside the view is taken into account. At xhdpi, where
                // density is 2, the gap must be at least 16 px.
                float end = at[0] + name.getTotalPaddingLeft() + name.getLayout().getLineRight(0);
                float nextStart = nextAt[0] + next.getTotalPaddingLeft() + next.getLayout().getLineLeft(0);
                assertTrue(name.getText() + " runs into " + next.getText(),
                        nextStart - end >= 8 * name.getResources().getDisplayMetrics().density);
            }
            // Positions 1 and 2 are compared with names from the stub data; position 0 is left out
            // of the check.
            assertEquals(Arrays.asList("Sunset", "Retro"), titles(list).subList(1, 3));
        } finally {
            server.stop();
        }
    }

    /** A theme the server no longer has (404) ends its download, so the next theme's download starts. */
    @Test
    public void aThemeMissingOnTheServerEndsItsDownloadAndTheNextOneStarts() throws Exception {
        LocalServer server = LocalServer.start(8080, new File("stubs/localserver/data"));
        try {
            ThemeDownloader downloader = ThemeDownloader.getInstance();
            // The path is not in the stub data, so the server answers with a 404.
            String missing = "http://" + server.hostPort() + "/files/no_such_theme.zip";
            CountDownLatch finished = new CountDownLatch(1);
            CountDownLatch started = new CountDownLatch(1);
            // This listener only counts onFinish, so the wait below ends when the download ends,
            // whether it succeeded or failed.
            downloader.download(missing, StorageUtils.getThemeDir(), "90001.zip", new Listener(null, finished));
            assertTrue(finished.await(10, TimeUnit.SECONDS));
            // After the failed download ends, the downloader must no longer count as busy.
            assertFalse(downloader.isDownloading());

            // The second request uses the same missing URL with a new file name. onStart within
            // one second and an empty queue show that it started at once rather than waiting
            // behind the first.
            downloader.download(missing, StorageUtils.getThemeDir(), "90002.zip", new Listener(started, null));
            assertTrue(started.await(1, TimeUnit.SECONDS));
            assertTrue(downloader.isQueueEmpty());
        } finally {
            server.stop();
        }
    }

    /**
     * Either latch may be null; the null checks let each download watch only the one event its
     * assertion needs.
     */
    private static class Listener implements ThemeDownloader.DownloadListener {
        private final CountDownLatch started;
        private final CountDownLatch finished;

        Listener(CountDownLatch started, CountDownLatch finished) {
            this.started = started;
            this.finished = finished;
        }

        @Override public void onStart() { if (started != null) started.countDown(); }
        @Override public void onProgress(int percent) {}
        @Override public void onFail() {}
        @Override public void onSuccess(String unzipDir) {}
        @Override public void onFinish() { if (finished != null) finished.countDown(); }
    }
}
