package com.video.master.function.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import com.liulishuo.okdownload.OkDownloadProvider;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

    /**
     * J03: home's camera card opens the camera; its filter panel covers the controls until it leaves,
     * and the recording joined and announced when it is finished opens the editor.
     */
    @Test
    public void cameraCardOpensTheCameraWhoseFinishedRecordingOpensTheEditor() throws Exception {
        // The intent home's openMain builds (request 169).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        CameraFragment camera = (CameraFragment) main.getSupportFragmentManager()
                .findFragmentByTag(CameraFragment.class.getName());
        assertNotNull(camera);
        View filterIcon = camera.getView().findViewById(R.id.ac6);

        filterIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(CameraFilterFragment.class.getName()));
        assertEquals(View.INVISIBLE, filterIcon.getVisibility());

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, filterIcon.getVisibility());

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
