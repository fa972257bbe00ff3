package com.video.master.function.edit;

import static com.video.master.function.edit.EditJobTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import app.media.event.JointResult;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.video.master.application.EventBusHelper;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.fragment.state.EditState;
import com.video.master.function.edit.music.event.MusicEvent;
import com.video.master.function.edit.music.fragment.VideoMusicAddFragment;
import com.video.master.function.edit.sticker.TextTimelineManager;
import com.video.master.function.edit.sticker.fragment.StickerCommonFragment;
import com.video.master.function.edit.sticker.fragment.VideoEditStickerFragment;
import com.video.master.function.edit.sticker.fragment.VideoEmojiEditFragment;
import com.video.master.function.edit.sticker.fragment.VideoTextEditFragment;
import com.video.master.function.edit.text.bean.TextStyle;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.GPUEmptyFilter;
import com.video.master.gpuimage.filter.OverlayFilter;
import com.video.master.function.edit.resolution.EditShareSaveEvent;
import com.video.master.function.edit.service.SaveVideoService;
import com.video.master.function.edit.share.VideoEditShareActivity;
import com.video.master.ui.MusicEditInfo;
import com.zalmevik.video.master.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import localserver.LocalServer;

/** Save, resolution, SaveVideoService's run, then the success screen and the share screen; what the export carries. */
@RunWith(RobolectricTestRunner.class)
public class ExportJobTest {

    /**
     * Runs the editor from save to the share sheet; the renderer cannot run on the host, so the
     * service's success is posted by hand partway.
     */
    @Test
    public void savingAtAChosenResolutionRunsTheServiceAndEndsOnTheShareScreen() throws Exception {
        Intent edit = EditJobTest.pickTwoClipsAndAPhoto();
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, edit).setup().get();
        VideoEditFragmentManager fragments = editor.getNavigator();
        waitFor(() -> fragments.getTopFragment().isVisible());

        // save asks for a resolution; the medium one is picked
        editor.findViewById(R.id.st).performClick();
        waitFor(() -> editor.findViewById(R.id.sr) != null && editor.findViewById(R.id.sr).isShown());
        View medium = editor.findViewById(R.id.a5w);
        assertTrue(medium.isShown());
        medium.performClick();

        // Only the start intent is taken here; the service itself is built from it below.
        Intent service = startedSave();
        // These two values are read as the export's width and height, since the service's own
        // width and height fields must equal them.
        int width = EditState.Companion.get().getCropIndex();
        int height = EditState.Companion.get().getColorIndex();
        // The medium choice gives a short side of 720, whichever way round the video is.
        assertEquals(720, Math.min(width, height));

        // The service takes the picked size and starts rendering the first clip (VideoMaker). The
        // host's MediaCodec has no codec list, so the render stops at the encoder's setup.
        SaveVideoService run = Robolectric.buildService(SaveVideoService.class, service).create().startCommand(0, 1).get();
        assertEquals(width, (int) ReflectionHelpers.getField(run, "width"));
        assertEquals(height, (int) ReflectionHelpers.getField(run, "height"));
        // Android ends a service that stopped itself; Robolectric leaves it subscribed to later tests' events.
        run.onDestroy();

        // The service's success, as finish() posts it, opens the success screen and then sharing.
        String saved = EditJobTest.clip(R.raw.g, "saved.mp4", "160", "160", "3000").getPath();
        EditState.Companion.get().setFontPath(saved);
        EventBusHelper.post(new EditShareSaveEvent());
        // The success screen is started asynchronously, so the test polls until it appears.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent success = shadowOf(editor).getNextStartedActivity();
        assertEquals(VideoSaveSuccessTransferActivity.class.getName(), success.getComponent().getClassName());

        VideoSaveSuccessTransferActivity transfer =
                Robolectric.buildActivity(VideoSaveSuccessTransferActivity.class, success).setup().get();
        // The transfer screen starts sharing during its own setup and finishes itself, so nothing
        // needs clicking.
        Intent share = shadowOf(transfer).getNextStartedActivity();
        assertEquals(VideoEditShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(transfer.isFinishing());

        VideoEditShareActivity shareScreen = Robolectric.buildActivity(VideoEditShareActivity.class, share).setup().get();
        VideoView video = shareScreen.findViewById(R.id.share_video);
        assertEquals(saved, shadowOf(video).getVideoPath());
        shareScreen.findViewById(R.id.share_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BottomSheetDialog && dialog.isShowing());
    }

    /** The host's extractor gives samples no time; here a raw audio sample's time follows from the bytes before it. */
    @Implements(MediaExtractor.class)
    public static class TimedExtractor extends ShadowMediaExtractor {
        @Implementation
        protected long getSampleTime() {
            // The time is computed from the shadow's own read position, read by reflection from
            // the selected track.
            int track = ReflectionHelpers.getField(this, "selectedTrackIndex");
            List<?> tracks = ReflectionHelpers.getField(this, "tracks");
            MediaFormat format = ReflectionHelpers.getField(tracks.get(track), "format");
            // Only audio formats carry a sample rate; every other track reports time 0.
            if (!format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) return 0;
            int[] read = ReflectionHelpers.getField(this, "trackSampleReadPositions");
            // This is bytes read divided by the bytes per second of 16-bit PCM. At 22050 Hz mono,
            // 44100 bytes read gives 1,000,000 us (1 s). Multiplying first, in long, keeps the
            // division exact and avoids int overflow.
            return read[track] * 1000000L / (2L * format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                    * format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
        }
    }

    /** Raw 16-bit PCM: the value of each second of sound in turn, the last one held to the end. */
    private static byte[] pcm(int rate, int channels, int seconds, short... values) {
        // The buffer is little-endian, matching how mix() reads the encoder's bytes back.
        ByteBuffer pcm = ByteBuffer.allocate(rate * channels * 2 * seconds).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; pcm.hasRemaining(); i++) {
            // i counts samples, so i / (rate * channels) is the second that sample falls in.
            pcm.putShort(values[Math.min(values.length - 1, i / (rate * channels))]);
        }
        return pcm.array();
    }

    /**
     * Matches the exact class only, not subclasses, and only added fragments; returns null when
     * there is none.
     */
    private static <T> T fragment(VideoEditActivity editor, Class<T> type) {
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == type && f.isAdded()) return type.cast(f);
        }
        return null;
    }

    /**
     * Gives the view a full-screen size so pagers and lists create their children; view holders
     * exist only after this.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    @Config(shadows = TimedExtractor.class)
    public void textStickerAndMusicReachTheEncoderAndTheMix() throws Exception {
        // The local server serves the sticker pack and its download from the stub data folder.
        LocalServer server = LocalServer.start(8080, new File("stubs/localserver/data"));
        try {
            saveTextStickerAndMusic();
        } finally {
            server.stop();
            // Registered codecs and extractor tracks are static, so they are cleared even when the
            // test fails, or they would leak into later tests.
            ShadowMediaCodec.clearCodecs();
            ShadowMediaExtractor.reset();
        }
    }

    /** The editor on one clip of the given length, its player's surface up. */
    private static ActivityController<VideoEditActivity> openEditor(int seconds) throws Exception {
        // The download library's provider is created by hand before any download is started.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // Makes / report free blocks, for any check of space before work.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        File video = new File(picker.getCacheDir(), "clip.mp4");
        try (InputStream in = picker.getResources().openRawResource(R.raw.h);
             OutputStream out = new FileOutputStream(video)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        // The duration is in milliseconds; the 360 x 640 size matches the surface size given to
        // the renderer below.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, seconds * 1000 + "");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "360");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "640");
        // The data manager must hold the clip before the editor opens on it.
        VideoEditDataManager.getInstance().initWithPaths(java.util.Collections.singletonList(video.getPath()));
        VideoEditActivity.start(picker, video.getPath(), Intent.ACTION_EDIT, 100, -1, "1", null);
        ActivityController<VideoEditActivity> controller = Robolectric.buildActivity(VideoEditActivity.class,
                shadowOf(picker).getNextStartedActivity()).create().start().resume();
        VideoEditActivity editor = controller.get();
        editor.getNavigator().getPlayerFragment().setBusy(false);
        controller.visible();
        // The renderer is taken from the player's view by reflection and its surface callbacks are
        // called directly, so the player has a 360 x 640 surface.
        Field rendererField = GLSurfaceView.class.getDeclaredField("mRenderer");
        rendererField.setAccessible(true);
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer)
                rendererField.get(editor.getNavigator().getPlayerFragment().getGlSurfaceView());
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 360, 640);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Save at the medium size: the export service, started as the editor starts it. */
    public static SaveVideoService save(VideoEditActivity editor) throws Exception {
        editor.findViewById(R.id.st).performClick();
        waitFor(() -> editor.findViewById(R.id.a5w) != null && editor.findViewById(R.id.a5w).isShown());
        editor.findViewById(R.id.a5w).performClick();
        return Robolectric.buildService(SaveVideoService.class, startedSave()).create().startCommand(0, 1).get();
    }

    /** The save service's start, once the editor has made it. */
    private static Intent startedSave() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The array lets the polling lambda store the match.
        Intent[] service = new Intent[1];
        waitFor(() -> {
            // the start also starts other services (without a component)
            for (Intent next; service[0] == null && (next = shadowOf(app).getNextStartedService()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(SaveVideoService.class.getName())) {
                    service[0] = next;
                }
            }
            return service[0] != null;
        });
        return service[0];
    }

    /**
     * The host cannot render the parts, so the joiner's result is posted as JointVideoProcessor
     * posts it: a video of the given length whose own sound is 100 throughout. The export then
     * mixes the music into it; what goes to the output's AAC encoder comes back.
     */
    private static ByteBuffer mix(SaveVideoService run, File track, byte[] music, int seconds) throws Exception {
        // The joined video's sound is built at the export's own rate and channel count, so no
        // resampling is needed for it.
        int rate = VideoEditDataManager.getInstance().getMergeParams().audioSampleRate;
        int channels = VideoEditDataManager.getInstance().getMergeParams().audioChannels;
        // The raw decoder copies its input unchanged, so test PCM flows straight through to the
        // mixer.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        // Every byte given to the AAC encoder is recorded in order; the output copy is capped at
        // the room left in the output buffer.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> {
            byte[] bytes = new byte[in.remaining()];
            in.get(bytes);
            synchronized (encoded) {
                encoded.write(bytes, 0, bytes.length);
            }
            out.put(bytes, 0, Math.min(bytes.length, out.remaining()));
        }));
        // The music is registered as 22050 Hz mono raw audio whatever its file holds.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(track.getPath()),
                MediaFormat.createAudioFormat("audio/raw", 22050, 1), music);
        // the silence that fills the video after the music (MusicEditList's asset copy, in the
        // cache folder of the test that first used it)
        VideoEditDataManager.getInstance().getMediaItems().stream().map(MusicEditInfo::getPath).distinct()
                .filter(path -> !path.equals(track.getPath()))
                .forEach(path -> ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                        MediaFormat.createAudioFormat("audio/raw", 22050, 1), pcm(22050, 1, 10, (short) 0)));
        File joined = new File(EditJobTest.clip(R.raw.g, "joined.mp4", "360", "640", seconds * 1000 + "").getPath());
        MediaFormat picture = MediaFormat.createVideoFormat("video/avc", 360, 640);
        picture.setLong(MediaFormat.KEY_DURATION, seconds * 1000000L);
        // The picture track's bytes are filler; only its format and duration are used.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(joined.getPath()), picture, new byte[1024]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(joined.getPath()),
                MediaFormat.createAudioFormat("audio/raw", rate, channels), pcm(rate, channels, seconds, (short) 100));
        JointResult result = new JointResult();
        result.setStatus(JointResult.STATUS_SUCCESS);
        result.setOutputPath(joined.getPath());
        EventBusHelper.post(result);
        // The test reads the font path as the saved file's path, as set on the share path, so its
        // arrival marks the end of the export.
        waitFor(() -> EditState.Companion.get().getFontPath() != null);
        run.onDestroy();
        // The buffer is read little-endian, as pcm() writes it.
        return ByteBuffer.wrap(encoded.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Test
    @Config(shadows = TimedExtractor.class)
    public void musicConfirmedOnTheAddPageIsMixedOverTheWholeEdit() throws Exception {
        ActivityController<VideoEditActivity> controller = openEditor(8);
        VideoEditActivity editor = controller.get();
        try {
            // a 5 s track handed to the music panel as the device chooser's OK hands it: the add
            // page opens with it placed at the start of the 8 s edit, and its tick confirms it
            File track = new File(editor.getCacheDir(), "five.mp3");
            java.nio.file.Files.copy(new File("stubs/localserver/data/files/music/4121.mp3").toPath(), track.toPath());
            ShadowMediaMetadataRetriever.addMetadata(track.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
            editor.findViewById(R.id.t1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            EventBusHelper.post(new MusicEvent(null, null, track.getPath()));
            shadowOf(Looper.getMainLooper()).idle();
            fragment(editor, VideoMusicAddFragment.class).requireView().findViewById(R.id.yt).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            ByteBuffer mix = mix(save(editor), track, pcm(22050, 1, 5, (short) 1000), 8);
            // Samples per second of output; a sample is 2 bytes. At 48 kHz stereo that is 96000,
            // so 8 s is 1,536,000 bytes, with a tolerance of 1920 bytes.
            int second = VideoEditDataManager.getInstance().getMergeParams().audioSampleRate
                    * VideoEditDataManager.getInstance().getMergeParams().audioChannels;
            // eight seconds: the music over the clip's sound for five, then the clip's sound alone
            assertEquals(8 * second * 2, mix.remaining(), second * 2 / 100);
            int mixed = 0, quiet = 0;
            while (mix.hasRemaining()) {
                short sample = mix.getShort();
                // Any sample above 100 has music added; exactly 100 is the clip's sound alone.
                if (sample > 100) mixed++;
                if (sample == 100) quiet++;
            }
            // The 98 % thresholds allow for a few samples at the joins and codec buffer edges.
            assertTrue(mixed > 5 * second * 98 / 100);
            assertTrue(quiet > 3 * second * 98 / 100);
        } finally {
            controller.pause().stop().destroy();
            ShadowMediaCodec.clearCodecs();
            ShadowMediaExtractor.reset();
        }
    }

    private void saveTextStickerAndMusic() throws Exception {
        ActivityController<VideoEditActivity> controller = openEditor(2);
        VideoEditActivity editor = controller.get();

        // music, as the add page places it: a 10 s track from the start of the video, its first
        // second trimmed off, at 40 %
        File track = new File(editor.getCacheDir(), "walk.mp3");
        java.nio.file.Files.copy(new File("stubs/localserver/data/files/music/4121.mp3").toPath(), track.toPath());
        ShadowMediaMetadataRetriever.addMetadata(track.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        com.video.master.ui.MusicEditList music = editor.getNavigator().getPlayerFragment().getMusicEditList();
        assertTrue(music.addMusic(0, "000", track.getPath()));
        assertTrue(music.trimMusic(0, 1000, 2000));
        music.prepare();
        editor.getNavigator().getPlayerFragment().setMusicVolume(0.4f);
        shadowOf(Looper.getMainLooper()).idle();

        // a sticker from the server's pack, downloaded from its tab in the tool bar's sticker panel
        editor.findViewById(R.id.t9).performClick();
        // The pack list loads in the background, hence the one-second idle.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Supplier<VideoEditStickerFragment> panel = () -> fragment(editor, VideoEditStickerFragment.class);
        waitFor(() -> {
            // The panel button is clicked again until the panel fragment exists.
            if (panel.get() == null) editor.findViewById(R.id.ty).performClick();
            return panel.get() != null && panel.get().getView() != null;
        });
        androidx.viewpager.widget.ViewPager pager = panel.get().getView().findViewById(R.id.o5);
        // the built-in packs have their tabs too; the server's is the one with a download
        Supplier<StickerCommonFragment> pack = () -> {
            for (androidx.fragment.app.Fragment p : editor.getSupportFragmentManager().getFragments()) {
                if (p instanceof StickerCommonFragment && p.isAdded() && ((StickerCommonFragment) p).getGroup() != null
                        && ((StickerCommonFragment) p).getGroup().getDownloadUrl() != null) return (StickerCommonFragment) p;
            }
            return null;
        };
        waitFor(() -> {
            // Each tab is shown and laid out in turn until the server's pack fragment is attached.
            for (int i = 0; pack.get() == null && pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
                pager.setCurrentItem(i, false);
                layout(pager);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return pack.get() != null;
        });
        pack.get().getView().findViewById(R.id.sticker_choose_download_button).performClick();
        waitFor(() -> !pack.get().getTextBeans().isEmpty());
        RecyclerView grid = pack.get().getView().findViewById(R.id.text_sticker_recyclerview);
        // The grid needs a layout before position 0 has a view holder.
        layout(grid);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(1, fragment(editor, VideoEmojiEditFragment.class).getStickerCount());

        // a text from 0.5 s to 2.5 s
        editor.findViewById(R.id.u1).performClick();
        waitFor(() -> fragment(editor, VideoTextEditFragment.class) != null
                && fragment(editor, VideoTextEditFragment.class).getTextCount() == 1);
        VideoTextEditFragment texts = fragment(editor, VideoTextEditFragment.class);
        // The text is applied and synced before its range is set, and the range is what the frames
        // assert.
        texts.applyText("Hello", 1, texts.getSticker());
        texts.syncSticker(texts.getSticker());
        TextTimelineManager.getInstance().updateRange(500, 2500);

        SaveVideoService run = save(editor);
        EditState state = EditState.Companion.get();

        // The encoder gets the clip's chain with the sticker and the text over it, each at its
        // place on the output and in its time range.
        List<FilterGroup> renders = ReflectionHelpers.getField(run, "renders");
        List<BaseFilter> chain = renders.get(0).getFilterList();
        assertTrue(chain.get(0) instanceof GPUEmptyFilter);
        List<GLImageView> layers = ((OverlayFilter) chain.get(chain.size() - 1)).getItems();
        assertEquals(2, layers.size());
        TextStyle[] styles = {state.getGlitchList().get(0), state.getTextBeans().get(0)};
        // The sticker comes first in the overlay and the text second, in the order of these two
        // lists.
        assertArrayEquals(new long[] {500, 2500}, styles[1].getFrames());
        for (int i = 0; i < 2; i++) {
            TextStyle style = styles[i];
            // Positions scale from the edit surface to the output. For example, output width 720
            // on a 360 surface gives scale 2, so x 50 goes to 100.
            float scale = state.getCropIndex() / (float) style.getSurfaceWidth();
            assertEquals(state.getCropIndex(), style.getVideoWidth());
            assertEquals(style.getFrames()[0], layers.get(i).getStartTime());
            assertEquals(style.getFrames()[1], layers.get(i).getEndTime());
            assertEquals((int) (style.getX() * scale), (int) layers.get(i).getPosX());
            assertEquals((int) (style.getY() * scale), (int) layers.get(i).getPosY());
            assertEquals((int) (style.getBitmap().getWidth() * scale), (int) layers.get(i).getWidth());
        }

        // The music is cut to its second second, resampled to the export's rate and channels at
        // 40 % and added to the video's sound.
        ByteBuffer mix = mix(run, track, pcm(22050, 1, 10, (short) 1000, (short) 3000, (short) 5000), 2);
        int rate = VideoEditDataManager.getInstance().getMergeParams().audioSampleRate;
        int channels = VideoEditDataManager.getInstance().getMergeParams().audioChannels;
        // two seconds: the music's second second at 40 % over the video's sound, then the silence over it
        assertEquals(2 * rate * channels * 2, mix.remaining(), rate * channels * 2 / 100);
        int mixed = 0, quiet = 0;
        while (mix.hasRemaining()) {
            short sample = mix.getShort();
            // 3000 at 40 % is 1200, plus the video's 100, giving 1300; the integer arithmetic is
            // exact.
            if (sample == 3000 * 4 / 10 + 100) mixed++;
            if (sample == 100) quiet++;
        }
        // One second is mixed music and one second is silence over the video, each checked at 98
        // %.
        assertTrue(mixed > rate * channels * 98 / 100);
        assertTrue(quiet > rate * channels * 98 / 100);
        assertTrue(new File(state.getFontPath()).length() > 0);
        // the editor goes, so its player and music stop posting into later tests
        controller.pause().stop().destroy();
    }
}
