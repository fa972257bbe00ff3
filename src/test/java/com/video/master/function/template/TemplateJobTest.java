package com.video.master.function.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.video.master.function.template.editpage.TemplateEditActivity;
import com.video.master.function.template.editpage.base.TemplateEditState;
import com.video.master.function.template.entity.TemplateListData;
import com.video.master.function.template.repo.TemplateRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/** J15: a template from the list server reaches its edit page with the picker's photos. */
@RunWith(RobolectricTestRunner.class)
public class TemplateJobTest {
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start(8080, new File("stubs/localserver/data"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void fetchedTemplateReachesItsEditPageWithThePickedPhotos() throws Exception {
        MutableLiveData<List<TemplateListData>> list = TemplateRepository.INSTANCE.getTemplateFetcher().getData();
        waitFor(() -> list.getValue() != null);
        TemplateListData template = list.getValue().get(0);
        assertEquals("beat_7301", template.getIntro());
        assertEquals(2, template.getPnum());
        assertEquals("http://" + server.hostPort() + "/files/template/7301.zip", template.getZipUrl());

        // The picker hands its photo to the edit page as VideoListFragmentActivity.goToTemplateEdit does.
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        File photo = new File(picker.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> photos = new ArrayList<>(Arrays.asList(photo.getPath()));
        TemplateEditActivity.start(picker, template, photos, photos, null);
        Intent started = shadowOf(picker).getNextStartedActivity();

        TemplateEditActivity page = Robolectric.buildActivity(TemplateEditActivity.class, started).setup().get();
        TemplateEditState state = page.getTemplateDataModel();
        assertEquals("beat_7301", state.getTemplateData().getIntro());
        assertEquals(photos, state.getUserPhotos());
    }
}
