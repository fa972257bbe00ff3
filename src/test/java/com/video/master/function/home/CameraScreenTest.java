package com.video.master.function.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.video.master.Screens;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.camera.CameraController;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.filter.CameraFilterFragment;
import com.video.master.function.shot.CameraFragment;
import com.zalmevik.video.master.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

    /** Each control's middle is drawn in a colour at least 80 (red + green + blue) from every other's. */
    private static void assertToldApart(Bitmap shot, View... controls) {
        int[] colours = new int[controls.length];
        for (int i = 0; i < controls.length; i++) {
            int[] at = new int[2];
            controls[i].getLocationInWindow(at);
            colours[i] = shot.getPixel(at[0] + controls[i].getWidth() / 2, at[1] + controls[i].getHeight() / 2);
            for (int j = 0; j < i; j++) {
                int apart = Math.abs(Color.red(colours[i]) - Color.red(colours[j]))
                        + Math.abs(Color.green(colours[i]) - Color.green(colours[j]))
                        + Math.abs(Color.blue(colours[i]) - Color.blue(colours[j]));
                assertTrue(controls[i] + " looks like " + controls[j], apart >= 80);
            }
        }
    }

    /** Holds the view down for a second (the shot button records while held). */
    private static void hold(View view) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(1000);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The camera's controls are told apart at a glance; delete-last-clip shows only once a clip is
     * recorded (the shot button held), beside save, and neither looks like the flash.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void controlsAreToldApartAndDeleteShowsOnceAClipIsRecorded() throws Exception {
        Screens.prepare();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Bitmap shot = Screens.draw(main, "camera_start");
        assertEquals(View.INVISIBLE, main.findViewById(R.id.a5c).getVisibility());
        assertToldApart(shot, main.findViewById(R.id.a56), main.findViewById(R.id.a5e), main.findViewById(R.id.a5m),
                main.findViewById(R.id.ac6), main.findViewById(R.id.a0d), main.findViewById(R.id.ac8), main.findViewById(R.id.a59));

        hold(main.findViewById(R.id.a59));
        shot = Screens.draw(main, "camera_clip");
        Screens.assertVisible(main.findViewById(R.id.a5c));
        Screens.assertVisible(main.findViewById(R.id.a5_));
        assertToldApart(shot, main.findViewById(R.id.a56), main.findViewById(R.id.a5c), main.findViewById(R.id.a5e),
                main.findViewById(R.id.a5m), main.findViewById(R.id.a0d), main.findViewById(R.id.a59), main.findViewById(R.id.a5_));
    }

    /**
     * Home's camera card opens the camera; its filter panel covers the controls until it leaves,
     * and the recording joined and announced when it is finished opens the editor. Drawn at a phone's
     * size: the camera's controls, the filter panel with its filters and the theme panel with its themes.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void cameraCardOpensTheCameraWhoseFinishedRecordingOpensTheEditor() throws Exception {
        Screens.prepare();
        // The intent home's openMain builds (request 169).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        CameraFragment camera = (CameraFragment) main.getSupportFragmentManager()
                .findFragmentByTag(CameraFragment.class.getName());
        assertNotNull(camera);
        View filterIcon = camera.getView().findViewById(R.id.ac6);
        Screens.draw(main, "camera");
        // Close, flash, switch, filter, countdown, theme and the shot button.
        for (int id : new int[]{R.id.a56, R.id.a5e, R.id.a5m, R.id.ac6, R.id.a0d, R.id.ac8, R.id.a59}) {
            Screens.assertVisible(main.findViewById(id));
        }

        filterIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(CameraFilterFragment.class.getName()));
        assertEquals(View.INVISIBLE, filterIcon.getVisibility());
        Screens.draw(main, "camera_filter");
        // Close, "Original", the four tabs and the filters.
        for (int id : new int[]{R.id.m4, R.id.q5, R.id.lx, R.id.m1, R.id.ly, R.id.lr, R.id.m0}) {
            Screens.assertVisible(main.findViewById(id));
        }
        Screens.assertVisible(((ViewGroup) main.findViewById(R.id.m0)).getChildAt(0));

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, filterIcon.getVisibility());

        main.findViewById(R.id.ac8).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The theme panel's list is loaded off the main thread and handed to its adapter on it.
        RecyclerView themes = main.findViewById(R.id.a_n);
        for (int i = 0; i < 100 && (themes.getAdapter() == null || themes.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Screens.draw(main, "camera_theme");
        Screens.assertVisible(main.findViewById(R.id.aoz));
        Screens.assertVisible(((ViewGroup) main.findViewById(R.id.a_n)).getChildAt(0));

        // What ProcessVideoService2 announces once it has joined the clips.
        File video = new File(main.getFilesDir(), "shot.mp4");
        Files.write(video.toPath(), new byte[20 * 1024]);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "160");
        main.sendBroadcast(new Intent(CameraController.ACTION_VIDEO_SAVED).setPackage(main.getPackageName())
                .putExtra(CameraController.EXTRA_SPLICE, true).putExtra(CameraController.EXTRA_DST_PATH, video.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(video.getPath(), edit.getStringExtra("extra_file_path"));

        // The editor opens with the recording as its one clip.
        ShadowChoreographer.setPaused(true);
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, edit).setup().get();
        assertFalse(editor.isFinishing());
        assertEquals(1, VideoEditDataManager.getInstance().getEditItems().size());
        assertEquals(video.getPath(), VideoEditDataManager.getInstance().getEditItems().get(0).getMediaInfo().getPath());
    }
}
