package com.video.master.function.edit.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.video.master.function.edit.theme.fragment.VideoThemeFragment;
import com.video.master.function.home.MainActivity;
import com.video.master.function.shot.CameraFragment;
import com.zalmevik.video.master.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;

/** The camera's theme entry lists the server's themes in VideoThemeFragment. */
@RunWith(RobolectricTestRunner.class)
public class ThemeListTest {

    private static List<String> titles(RecyclerView list) {
        list.measure(1080, 400);
        list.layout(0, 0, 1080, 400);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.anj)).getText().toString());
        }
        return titles;
    }

    @Test
    public void cameraThemeEntryListsTheServersThemes() throws Exception {
        LocalServer server = LocalServer.start(8080, new File("stubs/localserver/data"));
        try {
            Robolectric.setupContentProvider(OkDownloadProvider.class);
            ShadowStatFs.registerStats("/", 100000, 100000, 100000);
            MainActivity main = Robolectric.buildActivity(MainActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
            CameraFragment camera = (CameraFragment) main.getSupportFragmentManager()
                    .findFragmentByTag(CameraFragment.class.getName());
            camera.getView().findViewById(R.id.ac8).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            VideoThemeFragment themes = (VideoThemeFragment) main.getSupportFragmentManager()
                    .findFragmentByTag(VideoThemeFragment.class.getName());
            assertTrue(themes.isVisible());

            RecyclerView list = themes.getView().findViewById(R.id.a_n);
            for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 3; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertEquals(Arrays.asList("Sunset", "Retro"), titles(list).subList(1, 3));
        } finally {
            server.stop();
        }
    }
}
