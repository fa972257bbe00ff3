/*
 * Opens the app's screens under Robolectric with native graphics at a fixed phone size, draws each
 * through Screens.draw and checks that their controls are visible. open builds an activity and
 * advances the paused main looper in fixed steps. started takes the next activity the current
 * screen launched, checks its class and returns the intent, which open then starts, so each test
 * walks screen to screen the way a user does. The choreographer is paused before each test, so
 * animation frames only advance when settle moves the clock.
 */
package com.video.master;

import static com.video.master.Screens.assertReadable;
import static com.video.master.Screens.assertVisible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.permission.ui.PermissionDenyDialog;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.video.master.application.StoragePaths;
import com.video.master.debug.DebugManager;
import com.video.master.function.advance.main.FunctionAdvanceActivity;
import com.video.master.function.edit.WaterPrintSetActivity;
import com.video.master.function.guide.VipIntroduce;
import com.video.master.function.home.Launcher2Activity;
import com.video.master.function.home.home2.HomeFunction2Activity;
import com.video.master.function.setting.SettingActivity;
import com.video.master.function.setting.feedback.FeedbackActivity;
import com.video.master.function.videolist.PickerTest;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.function.videolist.VideoListManager;
import com.video.master.function.videolist.VideoListPreviewActivity;
import com.video.master.function.videolist.fragment.VideoListFragment;
import com.video.master.language.activity.LanguageSettingActivity;
import com.zalmevik.video.master.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** The start, home, picker and settings screens as a user reaches them, drawn at phone size into target/screens and checked for their controls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class HomeScreensTest {

    /**
     * Shared by the tests, which change its permissions and debuggable flag.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void prepare() {
        Screens.prepare();
        // Home's floaters and flippers animate for ever: frames wait for idleFor.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Each step moves the main looper clock 100 ms and then sleeps 20 ms of real time for work on
     * other threads. For example, settle(15) gives 1.5 s of looper time and about 0.3 s of wall
     * time.
     */
    private static void settle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /**
     * setup takes the activity through create, start and resume, then 15 steps let it load and lay
     * out.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(15);
        return activity;
    }

    /**
     * Each call takes the next queued start from the host, so repeated calls see successive
     * launches. If nothing was started, next is null and the test fails on getComponent.
     */
    private static Intent started(Activity host, Class<?> expected) {
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * The list must be visible with at least one laid-out child, and that first child visible too.
     */
    private static void assertRows(ViewGroup list) {
        assertVisible(list);
        assertTrue(list + " shows no rows", list.getChildCount() > 0);
        assertVisible(list.getChildAt(0));
    }

    private static void seeAll(Activity activity, int... ids) {
        for (int id : ids) {
            assertVisible(activity.findViewById(id));
        }
    }

    /** The launcher's choices, then home with its cards; VIP and "new" stay hidden for an unpaid user. */
    @Test
    public void launcherAndHome() throws Exception {
        // The download provider is registered before the launcher is opened.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        Launcher2Activity launcher = open(Launcher2Activity.class, new Intent(app, Launcher2Activity.class));
        // Thirty more steps on top of open's fifteen give the launcher 4.5 s of looper time.
        settle(30);
        Screens.draw(launcher, "launcher");
        seeAll(launcher, R.id.businessBtn, R.id.personalBtn);
        launcher.findViewById(R.id.businessBtn).performClick();
        settle(5);

        HomeFunction2Activity home = open(HomeFunction2Activity.class, started(launcher, HomeFunction2Activity.class));
        Bitmap shot = Screens.draw(home, "home");
        // The slideshow and aging tiles each carry their word.
        for (int[] tile : new int[][]{{R.id.yq, R.string.home_slideshow}, {R.id.a0p, R.string.age_camera}}) {
            ArrayList<View> words = new ArrayList<>();
            home.findViewById(R.id.ot).findViewsWithText(words, home.getString(tile[1]), View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, words.size());
            assertVisible(words.get(0));
            assertReadable((TextView) words.get(0), shot, home.findViewById(tile[0]));
        }
        seeAll(home, R.id.home_setting_img, R.id.ot, R.id.yq, R.id.a0p, R.id.ask, R.id.asl, R.id.asm, R.id.asn,
                R.id.iv_home_edit, R.id.tv_home_edit, R.id.tv_home_fxpreset);
        assertEquals(View.GONE, home.findViewById(R.id.cardViewVip).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.cardViewNew).getVisibility());
        NestedScrollView scroll = home.findViewById(R.id.a75);
        // getTop is relative to the parent, so the two tops are added to reach the section's
        // offset inside the scroll content.
        scroll.scrollTo(0, home.findViewById(R.id.fk).getTop() + home.findViewById(R.id.ars).getTop());
        settle(3);
        Screens.draw(home, "home_scrolled");
        seeAll(home, R.id.fk, R.id.fl, R.id.fm, R.id.fn, R.id.cardViewPower);
    }

    /** The slideshow card's picker shows the grid, the folder list, the bottom bar with the pick, and the preview. */
    @Test
    public void picker() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clears the manager's singleton so it scans the media this test registers instead of a
        // state left by an earlier test.
        ReflectionHelpers.setStaticField(VideoListManager.class, "sInstance", null);
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        PickerTest.MediaStoreProvider.videos.clear();
        PickerTest.MediaStoreProvider.images.clear();
        // Four 64 by 48 PNG files in a "Trip" folder, each filled with one colour; i = 1 gives
        // 0x3366CC + 0x304010 = 0x63A6DC. Each file is also added to the fake provider's image
        // list.
        for (int i = 0; i < 4; i++) {
            File file = new File(Environment.getExternalStorageDirectory(), "Trip/p" + i + ".png");
            file.getParentFile().mkdirs();
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            g.setColor(new java.awt.Color(0x3366CC + i * 0x304010));
            g.fillRect(0, 0, 64, 48);
            ImageIO.write(image, "png", file);
            PickerTest.MediaStoreProvider.images.add(file);
        }
        // Registered under the "media" authority, so MediaStore queries reach the fake provider.
        Robolectric.setupContentProvider(PickerTest.MediaStoreProvider.class, "media");
        Intent intent = VideoListFragmentActivity.newIntent(app).putExtra("go_through_entrance", 1);
        VideoListFragmentActivity picker = open(VideoListFragmentActivity.class, intent);
        settle(30);
        RecyclerView grid = null;
        // Keeps the VideoListFragment whose type is 0. If none is found, grid stays null and
        // assertRows fails.
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoListFragment && ((VideoListFragment) f).getType() == 0) {
                grid = f.getView().findViewById(R.id.u5);
            }
        }
        Screens.draw(picker, "picker");
        seeAll(picker, R.id.bk, R.id.bn, R.id.common_title_back);
        assertRows(grid);
        View cell = grid.getChildAt(0);
        assertVisible(cell.findViewById(R.id.a53));
        assertVisible(cell.findViewById(R.id.a51));

        // Two cells are picked so the picked views and their list show up in the next drawing.
        cell.findViewById(R.id.a53).performClick();
        grid.getChildAt(1).findViewById(R.id.a53).performClick();
        settle(10);
        Screens.draw(picker, "picker_picked");
        seeAll(picker, R.id.ap4, R.id.apb, R.id.ap5);
        assertRows(picker.findViewById(R.id.apc));

        picker.findViewById(R.id.bn).performClick();
        settle(10);
        Screens.draw(picker, "picker_folders");
        assertRows(picker.findViewById(R.id.bj));
        picker.findViewById(R.id.bi).performClick();
        settle(10);

        // Reuses the first cell from before the folder views opened. The preview is started for a
        // result, so its intent comes from getNextStartedActivityForResult.
        cell.findViewById(R.id.a51).performClick();
        Intent previewIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        VideoListPreviewActivity preview = open(VideoListPreviewActivity.class, previewIntent);
        Screens.draw(preview, "picker_preview");
        seeAll(preview, R.id.video_list_preview_image, R.id.video_list_preview_back, R.id.video_list_preview_check);
    }

    /** Settings, and from it language, watermark, feedback and (debuggable) debug tools. */
    @Test
    public void settingsAndItsScreens() throws Exception {
        // Marks the app debuggable before DebugManager is set up and settings are opened, so the
        // debug tools item can be asserted.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        DebugManager.getInstance().init(app, StoragePaths.logDir);
        SettingActivity setting = open(SettingActivity.class, new Intent(app, SettingActivity.class));
        Bitmap shot = Screens.draw(setting, "setting");
        seeAll(setting, R.id.setting_back, R.id.setting_item_feedback, R.id.setting_item_debug_tools);
        ViewGroup list = setting.findViewById(R.id.setting_item_settings);
        assertRows(list);
        // Row 1 of the settings list is the one that opens language settings below.
        assertReadable(list.getChildAt(1).findViewById(R.id.xx), shot, list.getChildAt(1));
        assertReadable(list.getChildAt(1).findViewById(R.id.xv), shot, list.getChildAt(1));
        list.getChildAt(1).performClick();
        LanguageSettingActivity language = open(LanguageSettingActivity.class, started(setting, LanguageSettingActivity.class));
        Screens.draw(language, "language");
        seeAll(language, R.id.common_title_back);
        ViewGroup languages = language.findViewById(R.id.a31);
        assertRows(languages);
        assertVisible(languages.getChildAt(0).findViewById(R.id.a1q));
        assertVisible(languages.getChildAt(0).findViewById(R.id.a1r));

        list.getChildAt(2).performClick();
        WaterPrintSetActivity watermark = open(WaterPrintSetActivity.class, started(setting, WaterPrintSetActivity.class));
        Screens.draw(watermark, "watermark");
        seeAll(watermark, R.id.bv, R.id.bt, R.id.common_title_back, R.id.gz);
        Drawable save = ((ImageView) watermark.findViewById(R.id.bt)).getDrawable();
        // The width must be more than twice the height. A 120 by 40 drawable passes, while a 40 by
        // 40 one fails.
        assertTrue("the save control shows no word", save.getIntrinsicWidth() > 2 * save.getIntrinsicHeight());

        setting.findViewById(R.id.setting_item_debug_tools).performClick();
        Activity debug = open(com.video.master.debug.DebugToolsActivity.class,
                started(setting, com.video.master.debug.DebugToolsActivity.class));
        Screens.draw(debug, "debug_tools");
        seeAll(debug, R.id.popGuideDialog, R.id.force_open_easter, R.id.a1o, R.id.ec, R.id.ed, R.id.tv_info);
        // Reset because the flag is static and would stay on for later tests.
        com.video.master.utils.logging.DebugLog.enabled = false;   // static: keep other tests quiet

        setting.findViewById(R.id.setting_item_feedback).performClick();
        FeedbackActivity feedback = open(FeedbackActivity.class, started(setting, FeedbackActivity.class));
        Screens.draw(feedback, "feedback");
        seeAll(feedback, R.id.pt, R.id.pw, R.id.py, R.id.pv, R.id.pu);
    }

    /** The feedback type selector opens its choices, and a choice becomes the type. */
    @Test
    public void feedbackTypeSelectorPicksAType() throws Exception {
        FeedbackActivity feedback = open(FeedbackActivity.class, new Intent(app, FeedbackActivity.class));
        feedback.findViewById(R.id.pw).performClick();
        settle(5);
        // The popup is fetched from the application shadow, since the activity keeps no reference
        // the test can reach.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View problem = popup.getContentView().findViewById(R.id.aaz);
        Screens.draw(popup.getContentView().getRootView(), "feedback_types");
        assertVisible(problem);
        problem.performClick();
        // After the choice, the type field shows the chosen string.
        assertEquals(app.getString(R.string.activity_setting_feedback_problem),
                ((TextView) feedback.findViewById(R.id.py)).getText().toString());
    }

    /** The VIP card's intro and the "new" card's advance screen open and show their parts. */
    @Test
    public void vipIntroAndAdvance() throws Exception {
        // Both screens get their intents from the companion createIntent with the argument 1.
        VipIntroduce intro = open(VipIntroduce.class, VipIntroduce.Companion.createIntent(app, 1));
        Screens.draw(intro, "vip_intro");
        seeAll(intro, R.id.vip_back_btn, R.id.e4, R.id.vipPageBottomText, R.id.vip_top_title1,
                R.id.vipGlitchGlitch, R.id.vipGlitchShake, R.id.vipGlitchBlend);

        FunctionAdvanceActivity advance = open(FunctionAdvanceActivity.class, FunctionAdvanceActivity.Companion.createIntent(app, 1));
        Screens.draw(advance, "advance");
        seeAll(advance, R.id.advanceback, R.id.advanceHeadTitle, R.id.advanceGlitchVHS, R.id.advanceGlitchCRT,
                R.id.advanceGlitchCGA, R.id.advanceGlitchOriginal);
    }

    /** The permission deny dialog shows its message, the missing permissions and both buttons. */
    @Test
    public void permissionDenyDialog() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionDenyDialog dialog = new PermissionDenyDialog(host, true, true);
        dialog.show();
        settle(5);
        // The decor view holds the whole dialog window, so the drawing and id lookups cover all of
        // it.
        View root = dialog.getWindow().getDecorView();
        Screens.draw(root, "permission_deny");
        for (int id : new int[]{R.id.j4, R.id.ix, R.id.iv, R.id.j3}) {
            assertVisible(root.findViewById(id));
        }
    }
}
