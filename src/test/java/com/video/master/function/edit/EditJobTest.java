/*
 * Drives the path from the media picker into the video editor, under Robolectric, with the main
 * looper's clock moved by hand. clip and photo write real files to the cache directory and
 * describe them as ThumbnailBeans; clip also registers each clip's metadata with the shadow
 * retriever, because no decoder runs here. pickTwoClipsAndAPhoto selects three items in the
 * picker, closes it and returns the editor intent it starts; EditScreensTest reuses this and
 * waitFor. The test then opens the editor, checks the items and fragments it sets up, and opens
 * and confirms the filter tool.
 */
package com.video.master.function.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.filter.VideoEditFilterFragment;
import com.video.master.function.edit.fragment.VideoEditBottomFragment;
import com.video.master.function.edit.fragment.VideoEditCenterFragment;
import com.video.master.function.home.ThumbnailBean;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.zalmevik.video.master.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The picker hands two clips and a photo to the editor; a tool opens from the bar and closes. */
@RunWith(RobolectricTestRunner.class)
public class EditJobTest {

    /**
     * Polls up to 100 times. Each round moves the main looper's clock 50 ms and sleeps 50 ms of
     * real time so that background threads can progress, which caps the wait near 5 s of each. The
     * final assert fails the test if the condition is still false.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A raw clip copied out, padded past the picker's 10 KB floor, its metadata given to the host's retriever. */
    static ThumbnailBean clip(int res, String name, String width, String height, String duration) throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(res);
             OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            // The clip's own bytes are copied first, so the padding below ends up after them as a
            // trailing box.
            for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
            byte[] free = new byte[12000];
            // This forms an MP4 box header: a 4-byte big-endian size, then the type "free". The
            // size 12000 is 0x00002EE0, so bytes 2 and 3 get 0x2E and 0xE0, and 46*256+224 = 12000
            // counts the whole block. Readers skip a free box, so the clip still parses while the
            // file grows.
            free[2] = (byte) (free.length >> 8);
            free[3] = (byte) free.length;
            System.arraycopy("free".getBytes(), 0, free, 4, 4);
            os.write(free);
        }
        // The shadow retriever answers only for data sources registered under this exact path, and
        // it takes values as strings, just as the platform returns them.
        DataSource source = DataSource.toDataSource(out.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, width);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, height);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        ThumbnailBean bean = new ThumbnailBean();
        bean.setPath(out.getAbsolutePath());
        bean.setType(4);
        return bean;
    }

    static ThumbnailBean photo() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            // A blank 180 by 320 bitmap written as a JPEG gives the picker a readable photo file.
            Bitmap.createBitmap(180, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        ThumbnailBean bean = new ThumbnailBean();
        bean.setPath(out.getAbsolutePath());
        bean.setType(1);
        return bean;
    }

    /** The program's start, then the picker's choice of g.mp4, h.mp4 and a photo; returns the editor's intent. */
    static Intent pickTwoClipsAndAPhoto() throws Exception {
        // Frames run only as the clock moves, so the editor's endless loading loops don't hold idle().
        ShadowChoreographer.setPaused(true);
        // Registers OkDownload's content provider, as the app's start would, so the download
        // library is initialised before any screen uses it.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        waitFor(() -> true);
        ThumbnailBean g = clip(R.raw.g, "g.mp4", "160", "160", "3000");
        ThumbnailBean h = clip(R.raw.h, "h.mp4", "180", "320", "2000");
        ThumbnailBean p = photo();
        VideoListFragmentActivity picker = Robolectric.buildActivity(VideoListFragmentActivity.class).setup().get();
        // Positions 0 to 2 set the pick order, and the editor keeps that order.
        picker.onItemSelected(g, 0, true);
        picker.onItemSelected(h, 1, true);
        picker.onItemSelected(p, 2, true);
        // onClose hands the selection on, but the editor is started asynchronously, hence the wait
        // for a started-for-result intent.
        picker.onClose();
        ShadowActivity shadow = shadowOf(picker);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // The editor is started for a result, and the test pins both the request code and the
        // target class.
        assertEquals(701, started.requestCode);
        assertEquals(VideoEditActivity.class.getName(), started.intent.getComponent().getClassName());
        // Only the first pick travels in extra_file_path; the test reads the full list from
        // VideoEditDataManager's shared instance.
        assertEquals(g.getPath(), started.intent.getStringExtra("extra_file_path"));
        return started.intent;
    }

    @Test
    public void pickedClipsAndPhotoOpenTheEditorAndAToolClosesBackToTheBar() throws Exception {
        Intent intent = pickTwoClipsAndAPhoto();
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();

        // VideoEditDataManager is reached through getInstance, so its items outlive the picker
        // that filled it.
        List<EditMediaItem> items = VideoEditDataManager.getInstance().getEditItems();
        assertEquals(3, items.size());
        assertTrue(items.get(0).getMediaInfo().getPath().endsWith("g.mp4"));
        // 3000 is the duration registered for g.mp4 in clip(), so the editor's duration comes from
        // the retriever's metadata.
        assertEquals(3000, items.get(0).getMediaInfo().getDuration());
        assertTrue(items.get(1).getMediaInfo().getPath().endsWith("h.mp4"));
        assertTrue(items.get(2).getMediaInfo().getPath().endsWith("p.jpg"));

        VideoEditFragmentManager fragments = editor.getNavigator();
        FragmentManager fm = editor.getSupportFragmentManager();
        assertTrue(fm.findFragmentById(R.id.b3) instanceof VideoEditCenterFragment);
        assertTrue(fm.findFragmentById(R.id.edit_bottom) instanceof VideoEditBottomFragment);
        assertTrue(fragments.getPlayerFragment().isAdded());
        // These fragments become visible only after queued main-thread work runs, so they are
        // polled rather than asserted at once.
        waitFor(() -> fragments.getTopFragment().isVisible() && fragments.getProgressFragment().isVisible()
                && fm.findFragmentById(R.id.b3).isVisible() && fm.findFragmentById(R.id.edit_bottom).isVisible());

        // the tool bar, then its filter tool: the top bar gives way to the tool
        editor.findViewById(R.id.t9).performClick();
        waitFor(() -> fragments.getPanelHandler().getToolPanel().isVisible());
        fragments.getPanelHandler().getToolPanel().getView().findViewById(R.id.tm).performClick();
        waitFor(() -> fm.getFragments().stream().anyMatch(f -> f instanceof VideoEditFilterFragment && f.isVisible()));
        // The filter fragment is found by type among all fragments, because the test does not look
        // it up by container.
        Fragment filter = fm.getFragments().stream().filter(f -> f instanceof VideoEditFilterFragment).findFirst().get();
        assertTrue(fragments.getTopFragment().isHidden());

        // confirm closes it: back to the bar with the top bar shown again
        filter.getView().findViewById(R.id.m4).performClick();
        // Confirming must both hide the filter and bring the top fragment back, while the tool
        // panel stays shown.
        waitFor(() -> !filter.isVisible() && fragments.getTopFragment().isVisible());
        assertTrue(fragments.getPanelHandler().getToolPanel().isVisible());
    }
}
