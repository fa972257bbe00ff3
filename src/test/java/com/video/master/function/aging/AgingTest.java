package com.video.master.function.aging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.video.master.Screens;
import com.video.master.function.home.SelfPoseActivity;
import com.video.master.function.home.ThumbnailBean;
import com.video.master.function.shot.SelfPoseCameraFragment;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.zalmevik.video.master.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AgingTest {
    private LocalServer server;
    private final ArrayList<Rect> faces = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // The stub data directory is resolved against the test's working directory.
        server = LocalServer.start(8080, new File("stubs/localserver/data"));
        // A 32 × 32 face from (8, 8) to (40, 40); the request's face width is checked against 32
        // below.
        faces.add(new Rect(8, 8, 40, 40));
    }

    @After
    public void stopServer() {
        // Null when the dropped-connection test has already stopped the server itself.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * This allows about 100 rounds, each running the main looper's pending work and then sleeping
     * 100 ms. The final assertion fails the test if the condition never holds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String writePicture() throws Exception {
        // A 64 × 48 picture of one colour, with no face in it; the request's decoded width is
        // checked against 64.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(40, 90, 200));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Home's aging card opens the face camera in aging mode; its album opens the picker with
     * entrance 21, where a picked photo without a face keeps the user, told so. The face camera is drawn
     * at a phone's size with its controls.
     */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void agingCardOpensTheFaceCameraWhoseAlbumPickerWantsAFace() throws Exception {
        Screens.prepare();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SelfPoseActivity.startWithEntrance(home, 0, 21);
        Intent intent = shadowOf(home).getNextStartedActivity();
        SelfPoseActivity pose = Robolectric.buildActivity(SelfPoseActivity.class, intent).setup().get();
        SelfPoseCameraFragment camera = (SelfPoseCameraFragment) pose.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        // The camera mode is the entrance passed to startWithEntrance above.
        assertEquals(21, camera.getCameraController().getCameraMode());
        Screens.draw(pose, "face_camera");
        // Back, switch, flash, album and the shot button.
        for (int id : new int[]{R.id.a56, R.id.f9, R.id.ac7, R.id.ac6, R.id.a59}) {
            Screens.assertVisible(pose.findViewById(id));
        }

        pose.findViewById(R.id.ac6).performClick();
        Intent album = shadowOf(pose).getNextStartedActivity();
        // The picker receives the same entrance, 21, as an intent extra.
        assertEquals(21, album.getIntExtra("go_through_entrance", -1));
        VideoListFragmentActivity picker = Robolectric.buildActivity(VideoListFragmentActivity.class, album).setup().get();
        ThumbnailBean photo = new ThumbnailBean();
        photo.setPath(writePicture());
        picker.onItemSelected(photo, 0, true);
        // Closing the picker submits the selection, and that starts face detection.
        picker.onClose();
        // The face detection stand-in finds no face.
        waitFor(() -> picker.getString(R.string.time_machine_face_detect_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The picker stays open after the toast, so the user can choose again.
        assertFalse(picker.isFinishing());
    }

    /**
     * The aging request carries the picture and its face; the server's answer is what the screen shows,
     * drawn at a phone's size with back, save and the ages.
     */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void agingRequestCarriesThePictureAndItsAnswerIsShown() throws Exception {
        Screens.prepare();
        // A phone's memory class: with the host's 16 MB Glide's cache is smaller than one picture at this
        // size, and the picture kept under the cross-fade would be recycled as soon as it is replaced.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryClass(256);
        // Glide is torn down so that its next instance sizes its caches from the memory class set
        // just above.
        Glide.tearDown();
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AgingActivity.start(host, writePicture(), faces);
        AgingActivity aging = Robolectric.buildActivity(AgingActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
        RecyclerView ages = aging.findViewById(R.id.a_m);
        // The item at position 2 is the one whose request carries age 20, as asserted below.
        ages.findViewHolderForAdapterPosition(2).itemView.performClick();

        // This waits up to 10 s for the request to reach the local server.
        LocalServer.Recorded sent = server.await(r -> r.path.equals("/aging/face"), 10000);
        assertNotNull(sent);
        JsonObject body = JsonParser.parseString(sent.body).getAsJsonObject();
        // The picture is sent as Base64 without line breaks.
        byte[] image = Base64.decode(body.get("Image").getAsString(), Base64.NO_WRAP);
        assertEquals(64, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
        JsonObject face = body.getAsJsonArray("AgeInfos").get(0).getAsJsonObject();
        assertEquals(20, face.get("Age").getAsInt());
        assertEquals(32, face.getAsJsonObject("FaceRect").get("Width").getAsInt());

        File answer = new File(new File(aging.getExternalCacheDir(), "aging"), "20_face.jpg");
        ImageView shown = aging.findViewById(R.id.a0f);
        waitFor(() -> answer.isFile() && shown.getDrawable() != null);
        // This gives 20 × 200 ms = 4 s of main-looper time, with real sleeps so background loads
        // can finish.
        for (int i = 0; i < 20; i++) {   // the overlay's second, the aged picture's load and cross-fade
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(50);
        }
        // The cross-fade starts on the first frame drawn and takes 600 ms.
        Screens.draw(aging, "aging");
        // One second is longer than the 600 ms cross-fade, so the second drawing shows its end
        // state.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Screens.draw(aging, "aging");
        Screens.assertVisible(shown);
        Screens.assertVisible(aging.findViewById(R.id.ye));
        Screens.assertVisible(aging.findViewById(R.id.ame));
        Screens.assertVisible(ages.getChildAt(0));
        Screens.assertVisible(ages.getChildAt(3));
        Bitmap aged = BitmapFactory.decodeFile(answer.getPath());
        // The face is toned towards sepia, the rest of the picture is left as it was.
        assertTrue(Color.blue(aged.getPixel(20, 20)) < Color.blue(aged.getPixel(56, 44)) - 20);
    }

    /** The screen's colour at (x, y) of the view. */
    private static int pixel(Bitmap screen, View view, int x, int y) {
        int[] at = new int[2];
        // The view's offset in its window turns view coordinates into screen-bitmap coordinates.
        view.getLocationInWindow(at);
        return screen.getPixel(at[0] + x, at[1] + y);
    }

    /**
     * A picture that cannot be read ends in the face error dialog, drawn at a phone's size: its OK stands out
     * from its button and its close control is a mark, not a bare square; OK closes the screen.
     */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void unreadablePictureShowsTheFaceErrorDialog() throws Exception {
        Screens.prepare();
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
        Files.write(text.toPath(), "not a picture".getBytes());
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AgingActivity.start(host, text.getPath(), faces);
        AgingActivity aging = Robolectric.buildActivity(AgingActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
        ((RecyclerView) aging.findViewById(R.id.a_m)).findViewHolderForAdapterPosition(2).itemView.performClick();

        // The screen holds its loading overlay for a second before it shows the outcome.
        waitFor(() -> {
            // Main-looper time moves on 100 ms per poll, on top of waitFor's own idle, so the
            // one-second overlay can elapse.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            return ShadowDialog.getLatestDialog() instanceof FaceErrorDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Bitmap shot = Screens.draw(dialog, "aging_face_error");
        TextView ok = dialog.findViewById(R.id.hb);
        Screens.assertReadable(ok, shot, ok);
        View close = dialog.findViewById(R.id.hg);
        // The pixel near the corner and the centre pixel must differ, so the close control is not
        // one flat fill.
        assertNotEquals(pixel(shot, close, 16, 16), pixel(shot, close, close.getWidth() / 2, close.getHeight() / 2));
        ok.performClick();
        assertTrue(aging.isFinishing());
    }

    /**
     * A server that drops the connection comes back to the screen as a network error. The port is kept
     * (other runs on this machine serve on it too), and every connection to it is closed unanswered.
     */
    @Test
    public void droppedConnectionIsANetworkError() throws Exception {
        // The server is nulled so stopServer skips it, and stopping it frees port 8080 for the
        // socket below.
        server.stop();
        server = null;
        // Closing the socket at the end of the block makes accept throw, and that ends the
        // thread's loop.
        try (ServerSocket dropping = new ServerSocket(8080)) {
            new Thread(() -> {
                while (true) {
                    try {
                        // Each connection is accepted and closed without a byte of reply.
                        dropping.accept().close();
                    } catch (IOException closed) {
                        return;
                    }
                }
            }).start();
            AgingViewModel model = new AgingViewModel();
            model.setSource(writePicture(), faces);
            model.requestChangingFace(40);
            waitFor(() -> "network_error".equals(model.getResultData().getValue()));
        }
    }
}
