package com.video.master;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.video.master.debug.DebugToolsActivity;
import com.video.master.function.advance.main.FunctionAdvanceActivity;
import com.video.master.function.edit.WaterPrintSetActivity;
import com.video.master.function.guide.VipIntroduce;
import com.video.master.function.home.Launcher2Activity;
import com.video.master.function.home.home2.HomeFunction2Activity;
import com.video.master.function.setting.SettingActivity;
import com.video.master.function.setting.feedback.FeedbackActivity;
import com.video.master.function.videolist.PickerTest;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.language.activity.LanguageSettingActivity;

import app.permission.ui.PermissionDenyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class P01ScreensTest {

    interface Opener { Activity open() throws Exception; }

    private static void shot(String name, Opener opener) {
        try {
            Activity a = opener.open();
            for (int i = 0; i < 4; i++) shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            Screens.draw(a, name);
        } catch (Throwable t) {
            System.out.println("SCREEN " + name + " FAILED: " + t);
            t.printStackTrace(System.out);
        }
    }

    @Test
    public void drawAll() throws Exception {
        Screens.prepare();
        Application app = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true);
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        shot("launcher", () -> Robolectric.buildActivity(Launcher2Activity.class).setup().get());
        shot("home", () -> Robolectric.buildActivity(HomeFunction2Activity.class).setup().get());
        shot("setting", () -> Robolectric.buildActivity(SettingActivity.class).setup().get());
        shot("watermark", () -> Robolectric.buildActivity(WaterPrintSetActivity.class).setup().get());
        shot("language", () -> Robolectric.buildActivity(LanguageSettingActivity.class).setup().get());
        shot("feedback", () -> Robolectric.buildActivity(FeedbackActivity.class).setup().get());
        shot("debug", () -> Robolectric.buildActivity(DebugToolsActivity.class).setup().get());
        shot("vip", () -> Robolectric.buildActivity(VipIntroduce.class,
                VipIntroduce.Companion.createIntent(app, 1)).setup().get());
        shot("advance", () -> Robolectric.buildActivity(FunctionAdvanceActivity.class,
                FunctionAdvanceActivity.Companion.createIntent(app, 1)).setup().get());
        shot("permission", () -> {
            Activity a = Robolectric.buildActivity(Activity.class).setup().get();
            PermissionDenyDialog d = new PermissionDenyDialog(a, true, false);
            d.show();
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            Screens.draw(d.getWindow().getDecorView(), "permission_dialog");
            return a;
        });
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new java.io.File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        for (String n : new String[]{"a", "b", "c", "d"}) {
            java.io.File f = new java.io.File(Environment.getExternalStorageDirectory(), "Trip/" + n + ".png");
            f.getParentFile().mkdirs();
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, 0x3366CC + n.charAt(0) * 40);
            javax.imageio.ImageIO.write(img, "png", f);
            PickerTest.MediaStoreProvider.images.add(f);
        }
        Robolectric.setupContentProvider(PickerTest.MediaStoreProvider.class, "media");
        org.robolectric.util.ReflectionHelpers.setStaticField(com.video.master.function.videolist.VideoListManager.class, "sInstance", null);
        VideoListFragmentActivity[] holder = new VideoListFragmentActivity[1];
        shot("picker", () -> {
            Intent intent = VideoListFragmentActivity.newIntent(app);
            intent.putExtra("go_through_entrance", 1);
            holder[0] = Robolectric.buildActivity(VideoListFragmentActivity.class, intent).setup().get();
            for (int i = 0; i < 40; i++) { shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS); Thread.sleep(30); }
            return holder[0];
        });
        shot("picker_selected", () -> {
            androidx.recyclerview.widget.RecyclerView grid = null;
            for (androidx.fragment.app.Fragment f : holder[0].getSupportFragmentManager().getFragments()) {
                if (f.getView() != null && f.getUserVisibleHint()) grid = f.getView().findViewById(com.zalmevik.video.master.R.id.u5);
            }
            grid.findViewHolderForAdapterPosition(0).itemView.findViewById(com.zalmevik.video.master.R.id.a53).performClick();
            grid.findViewHolderForAdapterPosition(1).itemView.findViewById(com.zalmevik.video.master.R.id.a53).performClick();
            return holder[0];
        });
        shot("picker_folders", () -> {
            holder[0].findViewById(com.zalmevik.video.master.R.id.bn).performClick();
            return holder[0];
        });
    }
}
