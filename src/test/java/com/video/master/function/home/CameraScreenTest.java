package com.video.master.function.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.video.master.function.edit.filter.CameraFilterFragment;
import com.video.master.function.shot.CameraFragment;
import com.zalmevik.video.master.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

    /** J03: home's camera card opens the camera; its filter panel covers the controls until it leaves. */
    @Test
    public void cameraCardOpensTheCameraWhosePanelsGiveTheControlsBack() {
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
    }
}
