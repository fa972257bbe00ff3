/*
 * Robolectric tests that take a template from a local HTTP server through the photo picker to the
 * template edit page, and check that saving starts the export. A second test checks that a face
 * template whose picked photo cannot be decoded is rejected. Each test gets a fresh server, which
 * is started in the setup method and stopped after the test. The picker and edit activities are
 * built by hand, and the intent each one starts is fed into the next. Anything asynchronous, such
 * as the list fetch, the download and the export, is reached through waitFor, which moves the main
 * looper's clock and also lets real time pass.
 */
package com.video.master.function.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.video.master.Screens;
import com.video.master.function.home.ThumbnailBean;
import com.video.master.function.template.editpage.TemplateEditActivity;
import com.video.master.function.template.editpage.base.TemplateEditState;
import com.video.master.function.template.editpage.base.TemplateVideoExporter;
import com.video.master.function.template.entity.TemplateListData;
import com.video.master.function.template.repo.TemplateRepository;
import com.video.master.function.videolist.PickerTest;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.utils.ViewUtils;
import com.zalmevik.video.master.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/** A template from the list server reaches its edit page with the picker's photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class TemplateJobTest {
    /**
     * Started before each test and stopped after it; its hostPort() is also used to predict the
     * template's zip URL.
     */
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        // Serves the files under the stubs directory on port 8080, so the template list and the
        // zip it names both come from here.
        server = LocalServer.start(8080, new File("stubs/localserver/data"));
        // Creates and attaches OkDownload's content provider before the edit page starts its
        // download.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // Reports 100000 blocks in each count for "/", so any free-space check sees room for the
        // download.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        // Loading animations restart themselves until the GL renderer has drawn, which it never
        // does here: frames come only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        // The save button's double-click guard keeps its last click time across tests, while the
        // host's clock starts again with each test.
        ReflectionHelpers.setStaticField(ViewUtils.class, "lastClickTime", 0L);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls up to 150 times; each round advances the main looper by 100 ms and then sleeps 100 ms,
     * so the server and pool threads can also progress. A condition that is already true returns
     * at once, and one that becomes true on the third round returns after about 300 ms. If it is
     * still false after about 15 s, the final assert fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void fetchedTemplateIsDownloadedFilledFromThePickerAndExported() throws Exception {
        Screens.prepare();
        // The value stays null until the fetch from the local server completes, which is why the
        // next line waits on it.
        MutableLiveData<List<TemplateListData>> list = TemplateRepository.INSTANCE.getTemplateFetcher().getData();
        waitFor(() -> list.getValue() != null);
        TemplateListData template = list.getValue().get(0);
        assertEquals("beat_7301", template.getIntro());
        // The stubbed list points its zip at this same server, so the edit page's download is also
        // served locally.
        assertEquals("http://" + server.hostPort() + "/files/template/7301.zip", template.getZipUrl());

        // The picker, opened as the beat list's "select" button opens it, with two photos picked.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The template's getPnum() is passed as newPhotoIntent's third argument.
        Intent pick = VideoListFragmentActivity.newPhotoIntent(home, 18, template.getPnum(), null);
        pick.putExtra("key_video_edit_resource_name", template.getId());
        // Puts the template on the picker's intent so it can pass it on to the intent it starts.
        TemplateEditState.IntentHelper.putExtras(pick, template, null, null, null);
        VideoListFragmentActivity picker = Robolectric.buildActivity(VideoListFragmentActivity.class, pick).setup().get();
        List<String> photos = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File photo = new File(picker.getCacheDir(), "picked" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // Writes a real 32x32 JPEG so the photo decodes, unlike the three-byte file in the
                // face test.
                Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ThumbnailBean item = new ThumbnailBean();
            item.setPath(photo.getPath());
            picker.onItemSelected(item, i, true);
            photos.add(photo.getPath());
        }
        // Closing the picker starts the next screen, possibly after background work, so the test
        // waits for the started intent instead of reading it at once.
        picker.onClose();
        waitFor(() -> shadowOf(picker).peekNextStartedActivity() != null);
        Intent started = shadowOf(picker).getNextStartedActivity();

        // The edit page downloads the template's material and fills its two clip slots.
        TemplateEditActivity page = Robolectric.buildActivity(TemplateEditActivity.class, started).setup().get();
        TemplateEditState state = page.getTemplateDataModel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Screens.draw(page, "template_edit_loading");
        waitFor(() -> page.getResourceProvider().isLoaded());
        // Gives post-load layout and animations half a second of looper time before the drawing
        // that follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Screens.draw(page, "template_edit");
        for (int id : new int[]{R.id.ye, R.id.akw, R.id.amf, R.id.qm, R.id.iv_play_button, R.id.sb_video_seek_bar}) {
            Screens.assertVisible(page.findViewById(id));
        }
        state.loadConfig();
        assertEquals(2, state.getClipList().size());
        // Compares the page's user photos with what buildPhotoList() produces from its state, and
        // then checks that the source photos are the two files picked above, in pick order.
        assertEquals(state.getUserPhotos(), state.buildPhotoList());
        assertEquals(photos, state.getSrcPhotos());

        // Saving shows the progress overlay, builds the template's filters (on a pool thread) and
        // starts TemplateVideoExporter. (The host has no AVC encoder, so the file never reaches
        // the share screen here.)
        TemplateVideoExporter exporter = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "playerController"), "exporter");
        page.getBinding().tvExport.performClick();
        assertNotNull(page.findViewById(R.id.a_q));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Screens.draw(page, "template_edit_saving");
        Screens.assertVisible(page.findViewById(R.id.sp));
        // The test ends once the exporter reports that it is exporting; nothing past that point is
        // checked.
        waitFor(exporter::getExporting);
    }

    /** A face template whose picked photo does not decode: the picker says so and stays open. */
    @Test
    public void faceTemplateWithAPhotoThatDoesNotDecodeShowsTheFaceToast() throws Exception {
        // Only classify (9) and art class (2) are set; the template has no id or zip.
        TemplateListData template = new TemplateListData();
        template.setClassify(9);
        template.setArtClass(2);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Asks the picker for one photo, so the single broken photo fills the whole pick.
        Intent pick = VideoListFragmentActivity.newPhotoIntent(home, 18, 1, null);
        TemplateEditState.IntentHelper.putExtras(pick, template, null, null, null);
        VideoListFragmentActivity picker = Robolectric.buildActivity(VideoListFragmentActivity.class, pick).setup().get();
        PickerTest.pickPhotoThatDoesNotDecode(picker);
        // The toast may appear only after decoding work, so the test waits for its text to equal
        // the string resource.
        waitFor(() -> picker.getString(R.string.template_face_more_than_one).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(picker.isFinishing());
    }
}
