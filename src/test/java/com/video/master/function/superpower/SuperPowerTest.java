package com.video.master.function.superpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import app.media.event.JointResult;
import com.video.master.Screens;
import com.zalmevik.video.master.R;
import com.video.master.function.edit.share.VideoEditShareActivity;
import com.video.master.function.shot.supershot.SuperShotActivity;
import com.video.master.function.shot.supershot.SuperShotPathBean;
import com.video.master.function.superpower.bean.SuperPowerBean;

import com.liulishuo.okdownload.OkDownloadProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.RuntimeEnvironment;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SuperPowerTest {
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start(8080, new File("stubs/localserver/data"));
        // The download library's provider and the free space it checks, which the host does not
        // set up by itself.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        // Granted up front so the super shot screen opens without asking for the camera, audio or
        // storage permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Unlike the other tests' loops, this one only runs tasks already due and never moves the
     * looper clock. Delayed posts stay queued, and the wait lasts up to about 10 s of real time.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The store home's power card opens lists the server's powers; one downloaded opens the
     * super shot with its shots, whose joined video goes to the share screen once the host has scanned it.
     * Drawn on a phone: the store, which turns it to landscape, before and after the download, and the
     * super shot held upright.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = AnsweringScanner.class, qualifiers = "w760dp-h360dp-land-xhdpi")
    public void downloadedPowerOpensTheSuperShotWhoseVideoIsShared() throws Exception {
        Screens.prepare();
        SuperPowerMaterialManager manager = SuperPowerMaterialManager.getInstance();
        // Starts the list load before the store opens; the server's list holds exactly one power.
        manager.loadMaterialList(true);
        Intent intent = SuperPowerStoreActivity.createIntent(RuntimeEnvironment.getApplication());
        SuperPowerStoreActivity store = Robolectric.buildActivity(SuperPowerStoreActivity.class, intent).setup().get();
        waitFor(() -> manager.getMaterials().size() == 1);
        SuperPowerBean flame = manager.getMaterials().get(0);
        assertEquals("Flame", flame.getName());
        ViewGroup powers = store.findViewById(R.id.agm);
        ImageView cover = store.findViewById(R.id.mCoverImage);
        // Both the cover and the list image must have finished loading into bitmaps before the
        // screenshot is drawn.
        waitFor(() -> powers.getChildCount() == 1 && cover.getDrawable() instanceof BitmapDrawable
                && ((ImageView) powers.findViewById(R.id.agn)).getDrawable() instanceof BitmapDrawable);
        Screens.draw(store, "power_store");
        // Back, the power in the list with its name, its cover and the download button.
        for (int id : new int[]{R.id.common_title_back, R.id.agn, R.id.agq, R.id.mCoverImage, R.id.ag_}) {
            Screens.assertVisible(store.findViewById(id));
        }

        // The mute control (shown while the power's video plays) mutes it.
        CheckBox mute = store.findViewById(R.id.mCheckVoiceBox);
        // The box's state before the click is read first, so the check holds whatever state the
        // store starts in.
        boolean muted = mute.isChecked();
        store.findViewById(R.id.mCheckLayout).performClick();
        assertEquals(!muted, mute.isChecked());

        // The download is started through the store's own callback, not through a click.
        store.onWaitDownload(flame);
        waitFor(() -> manager.isDownloaded(flame));
        waitFor(() -> store.findViewById(R.id.agf).isShown());
        Screens.draw(store, "power_store_downloaded");
        Screens.assertVisible(store.findViewById(R.id.agf));
        store.onItemClick(flame);

        Intent shot = shadowOf(store).getNextStartedActivity();
        assertEquals(SuperShotActivity.class.getName(), shot.getComponent().getClassName());
        // Exactly one shot is expected. Its original path is a folder that must hold anim.json,
        // and its final path holds the power's name.
        List<SuperShotPathBean> shots = shot.getParcelableArrayListExtra("SuperShotPathBean");
        assertEquals(1, shots.size());
        assertTrue(new File(shots.get(0).getOriginalPath(), "anim.json").isFile());
        assertEquals("Flame", shots.get(0).getFinalPath());

        // The device's front camera, which Robolectric leaves out.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera id 0 is registered as facing front.
        ShadowCamera.addCameraInfo(0, front);
        // Turned back to portrait before the super shot is built, so it is drawn upright.
        RuntimeEnvironment.setQualifiers("w360dp-h760dp-port-xhdpi");
        SuperShotActivity superShot = Robolectric.buildActivity(SuperShotActivity.class, shot).setup().get();
        // The shots are built once the camera's GL texture is ready, which never comes here: the
        // screen stays under its "generating" mask, with its controls drawn beneath it.
        Screens.draw(superShot, "super_shot");
        for (int id : new int[]{R.id.ew, R.id.agu, R.id.ahd, R.id.a0m, R.id.ev, R.id.ah1}) {
            Screens.assertVisible(superShot.findViewById(id));
        }
        File joined = new File(superShot.getCacheDir(), "joined.mp4");
        Files.write(joined.toPath(), new byte[]{1, 2, 3});
        JointResult done = new JointResult();
        done.setStatus(JointResult.STATUS_SUCCESS);
        done.setOutputPath(joined.getPath());
        // A successful JointResult posted on the bus stands in for the joiner finishing with this
        // output path.
        EventBus.getDefault().post(done);
        // Runs the main-thread handling of the result. With AnsweringScanner, the scan completes
        // at once and the share screen starts in the same idle.
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(superShot).getNextStartedActivity();
        assertEquals(VideoEditShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(new File(share.getStringExtra("extra_video_path")).isFile());
    }

    /** The host's media scanner, which answers as soon as it is asked (Robolectric's never answers). */
    @Implements(MediaScannerConnection.class)
    public static class AnsweringScanner {
        /**
         * Calls back once for each path, synchronously and with a null Uri. A null paths array or
         * callback would throw.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                callback.onScanCompleted(path, null);
            }
        }
    }
}
