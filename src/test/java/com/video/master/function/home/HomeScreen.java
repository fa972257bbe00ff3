package com.video.master.function.home;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.video.master.function.home.home2.HomeFunction2Activity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Home as the launcher opens it, for the tests that start a job from one of its cards. */
public final class HomeScreen {
    private HomeScreen() {
    }

    /** Home with the permissions it asks for given, and the download provider Android would create. */
    public static HomeFunction2Activity open() {
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeFunction2Activity home = Robolectric.buildActivity(HomeFunction2Activity.class)
                .create().start().postCreate(null).resume().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Taps a card and gives the screen it starts, with its request code (-1 for none). */
    public static ShadowActivity.IntentForResult tap(HomeFunction2Activity home, View card) {
        card.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivityForResult();
    }
}
