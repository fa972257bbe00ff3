package com.video.master.function.home.home2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.MutableLiveData;

import app.home.banner.HomeBannerLoader;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.video.master.baseconfig.bean.HomeBannerConfig;
import com.video.master.function.advance.main.FunctionAdvanceActivity;
import com.video.master.function.guide.VipIntroduce;
import com.video.master.function.home.MainActivity;
import com.video.master.function.home.SelfPoseActivity;
import com.video.master.function.joke.entry.FaceJokeEntranceActivity;
import com.video.master.function.setting.SettingActivity;
import com.video.master.function.superpower.SuperPowerStoreActivity;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.utils.DensityUtils;
import com.zalmevik.video.master.R;
import com.zalmevik.video.master.ResourceIds;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class HomeCardsTest {

    /** Each home card opens what the code opens (screen, request code, picker entrance). */
    @Test
    public void cardsOpenWhatTheCodeOpens() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // Home's floaters (ViewMoveAnimator) and flippers animate forever, and each frame of an unpaused
        // Choreographer moves the clock on, so idle() (and visible()) would never end: frames wait for idleFor.
        ShadowChoreographer.setPaused(true);
        ActivityController<HomeFunction2Activity> controller = Robolectric.buildActivity(HomeFunction2Activity.class).setup();
        HomeFunction2Activity home = controller.get();
        for (int second = 0; second < 6; second++) {   // bounded: the flippers turn, the floaters set off
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        View root = home.getWindow().getDecorView();
        Object[][] cards = {
                {ResourceIds.home_setting_img, SettingActivity.class, 170, -1},
                {R.id.ask, VideoListFragmentActivity.class, 168, 19},   // slot 0 "art"
                {R.id.asl, MainActivity.class, 169, -1},                // slot 1 "camera"
                {R.id.asm, VideoListFragmentActivity.class, 168, 9},    // slot 2 "theme"
                {R.id.asn, VideoListFragmentActivity.class, 168, 3},    // slot 3 "magic"
                {R.id.yq, VideoListFragmentActivity.class, 168, 1},     // slideshow gif
                {R.id.a0p, SelfPoseActivity.class, -1, 21},             // aging gif
                {ResourceIds.cardViewVip, VipIntroduce.class, 171, -1},
                {ResourceIds.cardViewNew, FunctionAdvanceActivity.class, 171, -1},
                {ResourceIds.cardViewPower, SuperPowerStoreActivity.class, 174, -1},
                {R.id.fk, FaceJokeEntranceActivity.class, -1, -1},
        };
        for (Object[] card : cards) {
            root.findViewById((Integer) card[0]).performClick();
            IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
            String what = ((Class<?>) card[1]).getSimpleName();
            assertEquals(what, ((Class<?>) card[1]).getName(), started.intent.getComponent().getClassName());
            assertEquals(what, card[2], started.requestCode);
            assertEquals(what, card[3], started.intent.getIntExtra("go_through_entrance", -1));
        }
        // Slots the server's entrance banners set to "glitch" and "music" open the picker with those entrances.
        // The picker hands 19 to the editor's art tool, 20 to its glitch tool, 3 to magic and 4 to the music tab.
        MutableLiveData<List<HomeBannerConfig>> banners = HomeBannerLoader.INSTANCE.getBannerFetcher().getData();
        banners.setValue(Arrays.asList(
                new HomeBannerConfig(1, "file:///none/glitch.png", "entrance", "{\"function\":\"glitch\",\"sort\":\"3\"}"),
                new HomeBannerConfig(2, "file:///none/music.png", "entrance", "{\"function\":\"music\",\"sort\":\"4\"}")));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Object[][] configured = {
                {R.id.asm, 20},   // slot 2 "glitch"
                {R.id.asn, 4},    // slot 3 "music"
        };
        for (Object[] card : configured) {
            root.findViewById((Integer) card[0]).performClick();
            IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(VideoListFragmentActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(card[1], started.intent.getIntExtra("go_through_entrance", -1));
        }

        // The plain card frame (slot "edit") opens nothing.
        root.findViewById(R.id.ot).performClick();
        assertEquals(null, shadowOf(home).getNextStartedActivityForResult());

        // Paused, home stops its floating shapes where they are.
        controller.pause();
        View red = root.findViewById(ResourceIds.iv_red);
        float x = red.getTranslationX();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(x, red.getTranslationX(), 0f);
    }

    /** Home's floating shapes drift by their small offsets from where they are laid out, and stop once home closes. */
    @Test
    public void floatersDriftFromTheirPlaceAndStopWhenHomeCloses() {
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        ShadowChoreographer.setPaused(true);
        ActivityController<HomeFunction2Activity> controller = Robolectric.buildActivity(HomeFunction2Activity.class).setup();
        View red = controller.get().findViewById(ResourceIds.iv_red);
        for (int second = 0; second < 6; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        float reach = DensityUtils.dpToPx(red.getContext(), 40f);   // red moves by (-30dp, -40dp)
        assertTrue(red.getTranslationX() != 0 && Math.abs(red.getTranslationX()) <= reach);
        assertTrue(Math.abs(red.getTranslationY()) <= reach);

        controller.pause().stop().destroy();
        float x = red.getTranslationX();
        for (int second = 0; second < 3; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        assertEquals(x, red.getTranslationX(), 0f);
    }
}
