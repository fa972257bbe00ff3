/*
 * Drives the beat-sync flow from the face joke entrance to the template gallery and on to the
 * photo picker, with the local stub server feeding templates and files. Each activity is built
 * from the intent the previous one started, read off its shadow, because Robolectric does not
 * launch them itself. Playing the video takes three steps in order. First, media info is
 * registered for the template file before the content activity is built. Second, a surface is
 * handed to the TextureView listener by hand. Third, the main looper is advanced 400 ms. waitFor
 * idles the main looper between sleeps, so posted work and LiveData deliveries run.
 */
package com.video.master.stuck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.video.master.function.joke.entry.FaceJokeEntranceActivity;
import com.video.master.function.template.entity.TemplateListData;
import com.video.master.function.template.repo.TemplateRepository;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.Screens;
import com.zalmevik.video.master.R;
import com.zalmevik.video.master.ResourceIds;

import com.liulishuo.okdownload.OkDownloadProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/** The beat-sync tab of the face joke entrance, a template played in the gallery, then the picker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class StuckTemplateTest {
    private LocalServer server;

    /**
     * Registers okdownload's provider and reports the root filesystem with 100000 total, free and
     * available blocks, so template downloads can begin.
     */
    @Before
    public void startServer() throws Exception {
        server = LocalServer.start(8080, new File("stubs/localserver/data"));
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs up to 150 rounds of idling the main looper and sleeping 100 ms, about 15 s in all. The
     * final assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void templateOfTheBeatTabPlaysAndOpensThePicker() throws Exception {
        Screens.prepare();
        // A bare FragmentActivity stands in as the launching screen, and its next started intent
        // is the one FaceJokeEntranceActivity.start sent.
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FaceJokeEntranceActivity.start(home);
        FaceJokeEntranceActivity entrance = Robolectric.buildActivity(FaceJokeEntranceActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        Fragment tab = entrance.getNavigator().getTabFragments().get(0);
        RecyclerView list = tab.getView().findViewById(ResourceIds.recycler_view);
        // The first row exists only after the template list arrives from the server and the
        // adapter binds it.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        ((ViewPager) entrance.findViewById(R.id.joke_entry_pager)).setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        Screens.draw(entrance, "beat_entrance");
        Screens.assertVisible(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.aen));
        // Clicking the first item's R.id.aen view is what opens the template's content screen.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.aen).performClick();

        Intent open = shadowOf(entrance).getNextStartedActivity();
        assertEquals(StuckContentActivity.class.getName(), open.getComponent().getClassName());
        String video = TemplateRepository.INSTANCE.getTemplateDownloader().getResourceDir() + "7301.mp4";
        // Sets a duration of 1000 ms and no preparation delay for the template video named by id
        // 7301 in the downloader's resource folder. It is registered before the content activity
        // is built.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(1000, 0));
        StuckContentActivity content = Robolectric.buildActivity(StuckContentActivity.class, open).setup().get();
        // The host hands the gallery's video its surface once drawn, and the first play is posted 400 ms on.
        RecyclerView gallery = content.findViewById(R.id.recycler_view);
        StuckVideoView played = gallery.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.aen);
        TextureView surface = played.findViewById(R.id.ap2);
        // A fresh SurfaceTexture at 320×480 is passed to the listener directly, in place of one
        // created by a real display.
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 480);
        // Moving the clock exactly that far runs the posted start, and waitFor then gives the
        // player time to report playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        waitFor(played::isPlaying);
        Screens.draw(content, "beat_content");
        Screens.assertVisible(content.findViewById(R.id.btn_select_style));

        content.findViewById(R.id.btn_select_style).performClick();
        Intent picker = shadowOf(content).getNextStartedActivity();
        assertEquals(VideoListFragmentActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is expected with entrance value 18 and a selection limit of two photos.
        assertEquals(18, picker.getIntExtra("go_through_entrance", -1));
        assertEquals(2, picker.getIntExtra("key_intent_photo_select_limit", -1));
    }

    @Test
    public void templatesWithoutAShortPreviewShowAndTheGalleryStopsTheVideoScrolledAway() throws Exception {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FaceJokeEntranceActivity.start(home);
        FaceJokeEntranceActivity entrance = Robolectric.buildActivity(FaceJokeEntranceActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = entrance.getNavigator().getTabFragments().get(0).getView().findViewById(ResourceIds.recycler_view);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        MutableLiveData<List<TemplateListData>> fetched = TemplateRepository.INSTANCE.getTemplateFetcher().getData();
        List<TemplateListData> served = fetched.getValue();
        // Works on a copy, so the served list held in the LiveData stays untouched and can be set
        // back afterwards.
        ArrayList<TemplateListData> templates = new ArrayList<>(served);
        // two more templates that come with the full video only
        for (int i = 0; i < 2; i++) {
            TemplateListData longOnly = new TemplateListData();
            // Adds ids 7302 and 7303, each carrying only the first template's mp4 URL and no short
            // preview.
            longOnly.setId("730" + (2 + i));
            longOnly.setMp4Url(served.get(0).getMp4Url());
            templates.add(longOnly);
        }
        fetched.setValue(templates);
        // A third row appearing shows that templates with only the full video are still listed.
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.aen).performClick();
        // The LiveData goes back to the served list once the content screen's intent has been
        // started.
        fetched.setValue(served);

        Intent open = shadowOf(entrance).getNextStartedActivity();
        String video = TemplateRepository.INSTANCE.getTemplateDownloader().getResourceDir() + "7301.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(1000, 0));
        StuckContentActivity content = Robolectric.buildActivity(StuckContentActivity.class, open).setup().get();
        RecyclerView gallery = content.findViewById(R.id.recycler_view);
        // Uses the same play setup as the first test: media info, a surface handed over by hand,
        // then the 400 ms posted start.
        StuckVideoView played = gallery.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.aen);
        ((TextureView) played.findViewById(R.id.ap2)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 480);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        waitFor(played::isPlaying);
        // scrolled out of the gallery, the first template's video stops
        gallery.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        // After the idle, the first row's view is expected to be both detached and no longer
        // playing.
        assertFalse(played.isAttachedToWindow());
        assertFalse(played.isPlaying());
    }
}
