/*
 * Drives the app's real start under Robolectric, from the Application through the launcher
 * activity and its fragment and the button tap. It then opens the home activity from the intent
 * that the tap started and checks that it reaches RESUMED. A second test draws the launcher's
 * window into target/launcher.png. Between steps, drain lets queued and delayed main-thread work
 * run.
 */
package com.video.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.test.core.app.ApplicationProvider;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.video.master.application.AppManager;
import com.video.master.application.WowApplication;
import com.video.master.function.home.Launcher2Activity;
import com.video.master.function.home.home2.HomeFunction2Activity;
import com.video.master.function.home.ui.launcher2.Launcher2Fragment;
import com.zalmevik.video.master.R;
import com.zalmevik.video.master.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** The program's start: Application, launcher screen, user-type tap, home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Twenty rounds of idling with 50 ms sleeps, about 1 s, let work done on other threads post
     * back to the main looper. idleFor then advances the clock 2 s so that delayed messages run
     * too.
     */
    private static void drain() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    @Test
    public void startRunsToHome() throws Exception {
        assertTrue(ApplicationProvider.getApplicationContext() instanceof WowApplication);
        // Android creates the manifest's providers at start; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        drain();
        Launcher2Activity launcher = Robolectric.buildActivity(Launcher2Activity.class).setup().get();
        Fragment shown = launcher.getSupportFragmentManager().findFragmentById(R.id.hm);
        assertTrue(shown instanceof Launcher2Fragment);

        // The click must store the policy consent and start the home activity; both are checked
        // after the drain.
        launcher.findViewById(ResourceIds.businessBtn).performClick();
        drain();

        assertTrue(AppManager.getInstance().getPrefStore().getBoolean("key_has_agree_user_policy", false));
        // Robolectric does not launch the next activity itself. The intent is taken from the
        // launcher's shadow, and the activity is built from it so that it receives the intent's
        // extras.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HomeFunction2Activity.class.getName(), next.getComponent().getClassName());
        ActivityController<HomeFunction2Activity> home =
                Robolectric.buildActivity(HomeFunction2Activity.class, next).create().start().postCreate(null).resume();
        drain();
        assertEquals(Lifecycle.State.RESUMED, home.get().getLifecycle().getCurrentState());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void launcherPictureIsWritten() throws Exception {
        drain();
        Launcher2Activity launcher = Robolectric.buildActivity(Launcher2Activity.class).setup().get();
        // Advances the looper 3 s so that messages delayed up to then run before the window is
        // drawn.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        View decor = launcher.getWindow().getDecorView();
        // Both sizes are at least 1 because a bitmap with a zero dimension cannot be created.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/launcher.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        // Checks only that some PNG bytes were written, not what they show.
        assertTrue(out.length() > 0);
    }
}
