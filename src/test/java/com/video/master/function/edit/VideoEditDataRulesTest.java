package com.video.master.function.edit;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import com.video.master.application.WowApplication;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.av.edit.VideoCropRatio;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.zalmevik.video.master.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
// WowApplication.onCreate blocks in AccountInitializer.initPlatforms under Robolectric (being fixed
// elsewhere), so the plain Application runs and is handed to WowApplication as its onCreate does.
@Config(application = Application.class)
public class VideoEditDataRulesTest {

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(WowApplication.class, "application", RuntimeEnvironment.getApplication());
    }

    private static String copyRaw(int res, String name) throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(res);
             OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
        }
        return out.getAbsolutePath();
    }

    private static String photo() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        return out.getAbsolutePath();
    }

    @Test
    public void exportScaleFollowsClipShapesAndOrderSwaps() throws Exception {
        VideoEditDataManager data = VideoEditDataManager.getInstance();
        String g = copyRaw(R.raw.g, "g.mp4");
        data.initWithPaths(Arrays.asList(g));
        assertEquals(GPUImageScaleType.NONE, data.getMergeParams().cropType);

        // a portrait photo beside the video: mixed shapes fit into 1:1
        String p = photo();
        data.initWithPaths(Arrays.asList(g, p));
        assertEquals(GPUImageScaleType.FIT, data.getMergeParams().cropType);
        assertEquals(VideoCropRatio.INS_RECT, data.getMergeParams().cropRatio);

        data.swapItems(0, 1);
        assertEquals(Arrays.asList(p, g), data.getItemPaths());
    }
}
