/*
 * Robolectric tests of the face-joke flow, each run against a local server serving the stub data,
 * with the download library's provider and free-space stats registered first. The long test walks
 * the whole path: entrance list, the joke's result screen and its downloaded face track, the pose
 * camera, an album result, the crop page, and finally an event that opens the editor. Every hop
 * builds the next activity from the intent the previous one started, so the steps must run in this
 * order. waitFor covers work done off the main thread. The last two tests build joke folders and
 * renderers directly.
 */
package com.video.master.function.joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.data.VideoInfo;
import com.video.master.function.edit.resolution.EditShareFileInfo;
import com.video.master.function.home.SelfPoseActivity;
import com.video.master.function.joke.crop.FaceJokeCropActivity;
import com.video.master.function.joke.entity.FaceJokeListData;
import com.video.master.function.joke.entity.FaceJokeResource;
import com.video.master.function.joke.entity.FaceJokeResources;
import com.video.master.function.joke.entity.FaceTransformData;
import com.video.master.function.joke.entry.FaceJokeEntranceActivity;
import com.video.master.function.joke.model.JokeRepository;
import com.video.master.function.joke.model.UserFaceManager;
import com.video.master.function.joke.result.FaceJokeResultActivity;
import com.video.master.function.joke.result.render.FaceJokeRenderer;
import com.video.master.gpuimage.filter.GPUEmptyFilter;
import com.video.master.Screens;
import com.zalmevik.video.master.R;

import com.liulishuo.okdownload.OkDownloadProvider;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class FaceJokeTest {
    /**
     * A fresh server for each test, held so stopServer can shut it down.
     */
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        // Serves files under stubs/localserver/data, relative to the working directory, on port
        // 8080; stopping it after each test lets the next test bind the same port.
        server = LocalServer.start(8080, new File("stubs/localserver/data"));
        // The download library's provider and the free space it checks, which the host does not
        // set up by itself.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // The arguments are 100000 total, free and available blocks for "/", so the whole
        // filesystem reads as free.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls for up to 100 rounds of about 100 ms, so roughly ten seconds, then asserts the
     * condition once more so a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            // Runs the main-thread callbacks that background work has posted; the sleep gives
            // those background threads time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * A joke of the entrance home's banner opens is downloaded by its screen, face track and all,
     * and the face picked through the camera's album comes back from the crop page to the joke.
     */
    @Test
    public void jokeOfTheEntranceIsDownloadedWithItsFaceTrackAndTakesThePickedFace() throws Exception {
        Screens.prepare();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // start only needs an activity to launch from; the intent it starts is the one the
        // entrance is built with below.
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FaceJokeEntranceActivity.start(home);
        FaceJokeEntranceActivity entrance = Robolectric.buildActivity(FaceJokeEntranceActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView jokes = entrance.getNavigator().getFaceFragment().getView().findViewById(R.id.a_g);
        // The list fills asynchronously, so wait until its first row is bound before drawing or
        // clicking it.
        waitFor(() -> jokes.findViewHolderForAdapterPosition(0) != null);
        Screens.draw(entrance, "face_joke_entrance");
        Screens.assertVisible(entrance.findViewById(R.id.joke_entry_back));
        Screens.assertVisible(jokes.findViewHolderForAdapterPosition(0).itemView);
        jokes.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent result = shadowOf(entrance).getNextStartedActivity();
        assertEquals(FaceJokeResultActivity.class.getName(), result.getComponent().getClassName());
        FaceJokeResultActivity joke = Robolectric.buildActivity(FaceJokeResultActivity.class, result).setup().get();
        // Resource 9101 turns up in the repository only once the result screen's download has
        // finished, so the track can't be read before this wait.
        waitFor(() -> JokeRepository.getInstance().getResource(9101) != null);
        List<FaceTransformData> track = JokeRepository.getInstance().getResource(9101).getFaceFrames();
        // These values come from the stub data the server hands out: five frames, and frame 1 has
        // posX 104 and mouthY 3.
        assertEquals(5, track.size());
        assertEquals(104f, track.get(1).getPosX(), 0f);
        assertEquals(3f, track.get(1).getMouthY(), 0f);
        // Idle so the guide dialog fragment is attached and shown before the screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.draw(joke, "face_joke_result");
        // The guide is found by its fragment tag; its dialog is drawn on its own because it has a
        // separate window.
        android.app.Dialog guide = ((androidx.fragment.app.DialogFragment) joke.getSupportFragmentManager()
                .findFragmentByTag("FaceJokeGuideDialog")).getDialog();
        Screens.draw(guide.getWindow().getDecorView(), "face_joke_guide");
        Screens.assertVisible(guide.findViewById(R.id.alz));
        for (int id : new int[]{R.id.face_joke_back, R.id.face_joke_face, R.id.face_joke_save, R.id.face_joke_edit, R.id.a_y}) {
            Screens.assertVisible(joke.findViewById(id));
        }

        joke.findViewById(R.id.face_joke_face).performClick();
        SelfPoseActivity pose = Robolectric.buildActivity(SelfPoseActivity.class,
                shadowOf(joke).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.draw(pose, "face_camera");
        // Back, flash, switch, album and the shot button.
        for (int id : new int[]{R.id.a56, R.id.ac7, R.id.f9, R.id.ac6, R.id.a59}) {
            Screens.assertVisible(pose.findViewById(id));
        }
        // The album button starts the picker with entrance 15.
        pose.findViewById(R.id.ac6).performClick();
        Intent album = shadowOf(pose).getNextStartedActivity();
        assertEquals(15, album.getIntExtra("go_through_entrance", -1));
        // A 64x48 solid-colour JPEG in the cache dir serves as the photo the album returns.
        File photo = new File(pose.getCacheDir(), "face.jpg");
        Bitmap face = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        face.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            face.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers the album result with request code 168 and the photo's path under
        // key_take_photo_save_path; the pose screen answers by starting the crop page.
        shadowOf(pose).receiveResult(album, 168, new Intent().putExtra("key_take_photo_save_path", photo.getPath()));
        FaceJokeCropActivity crop = Robolectric.buildActivity(FaceJokeCropActivity.class,
                shadowOf(pose).getNextStartedActivity()).setup().get();
        // The confirm button is enabled only after the crop page has loaded the photo, which
        // happens asynchronously.
        waitFor(() -> crop.findViewById(R.id.face_crop_confirm).isEnabled());
        Screens.draw(crop, "face_joke_crop");
        Screens.assertVisible(crop.findViewById(R.id.face_crop_back));
        Screens.assertVisible(crop.findViewById(R.id.face_crop_confirm));
        crop.findViewById(R.id.face_crop_confirm).performClick();
        assertEquals(FaceJokeResultActivity.class.getName(), shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
        // Confirming saves the cropped face as a file and makes it the selected face.
        assertTrue(new File(UserFaceManager.getInstance().getSelectedFace().getValue().getFacePath()).isFile());

        // The made video, opened in the editor (entrance "16"), is the editor's clip.
        EditShareFileInfo made = new EditShareFileInfo();
        made.path = photo.getPath();
        // There is no idle between this post and the next assertion, so the joke screen must
        // handle the event and start the editor during the post itself.
        EventBus.getDefault().post(made);
        assertEquals(VideoEditActivity.class.getName(), shadowOf(joke).getNextStartedActivity().getComponent().getClassName());
        // The editor's data manager is filled before the editor activity is even built, with the
        // posted path as its first item.
        assertEquals(made.path, VideoEditDataManager.getInstance().getEditItems().get(0).getMediaInfo().getPath());
    }

    /** A joke whose folder lacks the face track is not ready, so its screen fetches it again. */
    @Test
    public void jokeWithoutItsFaceTrackIsNotReady() throws Exception {
        FaceJokeListData joke = new FaceJokeListData();
        joke.setFaceJokeName("partial");
        // The folder comes from the joke's name, so "partial" gives it its own directory.
        File folder = new File(joke.getPath());
        folder.mkdirs();
        Files.write(new File(folder, "joke.mp4").toPath(), new byte[]{1, 2, 3});
        // A video alone does not make the joke ready.
        assertFalse(joke.isResourceReady());

        // A one-frame track; once this file exists the joke is ready and its frames parse from it,
        // so frame 0's posX reads 12.
        Files.write(new File(folder, "face.json").toPath(), "[{\"posX\":12,\"posY\":30}]".getBytes());
        assertTrue(joke.isResourceReady());
        assertEquals(12f, joke.getExtractResource().getFaceFrames().get(0).getPosX(), 0f);
    }

    /** Without a face the video passes through; the subtitle is drawn only where it is asked for. */
    @Test
    public void facelessChainAndSubtitleOnlyWhenAsked() throws Exception {
        File folder = new File(FaceJokeResources.getCacheDir(), "subtitled");
        folder.mkdirs();
        Files.write(new File(folder, "joke.mp4").toPath(), new byte[]{1});
        // "[{}]" gives one frame with no fields set, which is enough for fromDirectory to build
        // the resource.
        Files.write(new File(folder, "face.json").toPath(), "[{}]".getBytes());
        Files.write(new File(folder, "subtitle.png").toPath(), new byte[]{1});
        FaceJokeResource resource = FaceJokeResource.fromDirectory(folder.getPath());
        VideoInfo video = new VideoInfo(new File(folder, "joke.mp4").getPath());

        // The fourth argument is false and the last is null. With no face, the foreground is an
        // empty pass-through filter and no overlay is made, so the subtitle flag stays false.
        FaceJokeRenderer export = new FaceJokeRenderer(1080, 1080, video, false, resource, null);
        assertTrue(export.createForegroundFilter() instanceof GPUEmptyFilter);
        assertNull(export.createOverlayFilter());
        // addSubFlag is static, so it is checked before the preview renderer below sets it.
        assertFalse(FaceJokeResources.addSubFlag);

        // The same resource with the fourth argument true gets an overlay filter, and building it
        // turns addSubFlag on.
        FaceJokeRenderer preview = new FaceJokeRenderer(720, 720, video, true, resource, null);
        assertTrue(preview.createOverlayFilter() != null);
        assertTrue(FaceJokeResources.addSubFlag);
    }
}
