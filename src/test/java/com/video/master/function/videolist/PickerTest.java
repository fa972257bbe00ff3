/*
 * Robolectric tests of the media picker (VideoListFragmentActivity) and its preview screen. Device
 * media comes from MediaStoreProvider, a content provider whose static file lists the tests fill.
 * The helpers create media files on external storage, open the picker with a chosen
 * "go_through_entrance" extra, and run the main looper until a condition holds. The tests cover
 * folder and tab listings, selection counts, how each entrance routes the pick, a pick whose file
 * disappears, the bottom strip's swipe and drag, and preview playback after a return. The static
 * file lists and the VideoListManager singleton are shared state, so the setup method resets them
 * before every test. Two helpers are public static so that TemplateJobTest can reuse them.
 */
package com.video.master.function.videolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.function.home.ThumbnailBean;
import com.video.master.function.videolist.adapter.ItemMoveDismissListener;
import com.video.master.function.videolist.adapter.SimpleItemTouchHelperCallback;
import com.video.master.function.videolist.adapter.VideoListDragAdapter;
import com.video.master.function.videolist.fragment.VideoListFragment;
import com.zalmevik.video.master.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    /** The device's MediaStore ("media" authority): rows of _data/duration/date_modified/_size. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so that tests can fill them before Robolectric creates the provider, and so that
         * query sees them whenever it runs; grantAndReset empties both.
         */
        public static final List<File> videos = new ArrayList<>();
        public static final List<File> images = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        /**
         * Serves the videos list when the URI path contains "video" and the images list otherwise;
         * the selection, arguments and sort order are ignored. Each projection column is filled on
         * its own: _data gets the path, duration gets 3000, _size gets the file length, and any
         * other column, date_modified included, gets 1. For example, the projection [_data, _size]
         * on beach.png gives one row of [its path, its byte length].
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File file : uri.getPath().contains("video") ? videos : images) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = projection[i].equals("_data") ? file.getPath()
                            : projection[i].equals("duration") ? 3000 : projection[i].equals("_size") ? file.length() : 1;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Creates the file under the external storage directory, along with any missing parent
     * folders. An image is a real 64x48 black PNG written with desktop ImageIO, and anything else
     * is 2048 zero bytes, so it exists and has a size but is not real video data.
     */
    private static File file(String dir, String name, boolean image) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
        file.getParentFile().mkdirs();
        if (image) {
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
        } else {
            try (FileOutputStream out = new FileOutputStream(file)) { out.write(new byte[2048]); }
        }
        return file;
    }

    /**
     * setup() takes the picker through create, start and resume, so it starts its scan right away.
     */
    private static VideoListFragmentActivity open(int entrance) {
        Intent intent = VideoListFragmentActivity.newIntent(RuntimeEnvironment.getApplication());
        intent.putExtra("go_through_entrance", entrance);
        return Robolectric.buildActivity(VideoListFragmentActivity.class, intent).setup().get();
    }

    /**
     * Runs up to 100 rounds of looper idling with a 50 ms sleep between them, and then idles once
     * more so that work posted on the last round also runs. Unlike TemplateJobTest's waitFor, it
     * does not assert; each caller checks the outcome itself.
     */
    private static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void grantAndReset() {
        // Grants storage read and write at the application level, so the picker can go ahead to
        // its scan.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReflectionHelpers.setStaticField(VideoListManager.class, "sInstance", null);   // singleton across tests
        MediaStoreProvider.videos.clear();
        MediaStoreProvider.images.clear();
    }

    /**
     * Finds the picker fragment whose getType() matches. The seeded counts show which type is
     * which: with one video and two photos, type 0 holds 3 items, type 1 holds 1 and type 2 holds
     * 2, so 0 is all media, 1 is videos and 2 is photos. If no fragment matches, the helper throws
     * with the type in the message.
     */
    private static RecyclerView grid(VideoListFragmentActivity picker, int type) {
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoListFragment && ((VideoListFragment) f).getType() == type) {
                return f.getView().findViewById(R.id.u5);
            }
        }
        throw new AssertionError("no tab " + type);
    }

    /**
     * Measures and lays out the grid at 1080x1920, since a view holder only exists for a position
     * that has been laid out; otherwise the lookup returns null and .itemView throws.
     */
    private static android.view.View cell(RecyclerView grid, int position) {
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static VideoListFragmentActivity seedAndOpen(int entrance) throws Exception {
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();   // a scan root must exist
        MediaStoreProvider.videos.add(file("Trip", "clip.mp4", false));
        MediaStoreProvider.images.add(file("Trip", "beach.png", true));
        MediaStoreProvider.images.add(file("Pets", "cat.png", true));
        // Registered under the "media" authority, so the picker's media queries resolve to this
        // provider; it has to be in place before open() starts the scan.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        VideoListFragmentActivity picker = open(entrance);
        RecyclerView folders = picker.findViewById(R.id.bj);
        // Returns only after the folder list has at least one entry, which means the scan results
        // have reached the UI.
        settle(() -> folders.getAdapter().getItemCount() > 0);
        return picker;
    }

    /** Rule: the single-photo entrances (here a face joke's, 15) show photos only and take one. */
    @Test
    public void photoEntrancesTakeOnePhoto() throws Exception {
        VideoListFragmentActivity picker = seedAndOpen(15);
        // Entrance 15 creates a single picker tab, which the next line fetches as the photos tab
        // (type 2).
        assertEquals(1, picker.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VideoListFragment).count());
        RecyclerView photos = grid(picker, 2);
        cell(photos, 0).findViewById(R.id.a53).performClick();
        // A second photo is tapped, yet the count stays at "1" because this entrance takes one
        // photo.
        cell(photos, 1).findViewById(R.id.a53).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ((TextView) picker.findViewById(R.id.ap5)).getText().toString());
    }

    /** MediaStore videos and photos are listed by folder; a tap selects, the preview unselects. */
    @Test
    public void listsMediaStoreByFolderAndSelects() throws Exception {
        VideoListFragmentActivity picker = seedAndOpen(1);
        RecyclerView folders = picker.findViewById(R.id.bj);
        assertEquals(3, folders.getAdapter().getItemCount());          // all, Pets, Trip
        // One video plus two photos gives 3 in the all-media tab, 1 in the videos tab and 2 in the
        // photos tab.
        assertEquals(3, grid(picker, 0).getAdapter().getItemCount());
        assertEquals(1, grid(picker, 1).getAdapter().getItemCount());
        assertEquals(2, grid(picker, 2).getAdapter().getItemCount());

        RecyclerView photos = grid(picker, 2);
        cell(photos, 0).findViewById(R.id.a53).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ((TextView) picker.findViewById(R.id.ap5)).getText().toString());

        // The thumbnail opens the preview of that one item; unchecking there unselects it in the list.
        cell(photos, 0).findViewById(R.id.a51).performClick();
        // The preview is started for a result with request code 201, and its intent is reused to
        // build the preview screen.
        IntentForResult preview = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(201, preview.requestCode);
        VideoListPreviewActivity screen = Robolectric.buildActivity(VideoListPreviewActivity.class, preview.intent)
                .setup().get();
        screen.findViewById(R.id.video_list_preview_check).performClick();
        screen.onBackPressed();
        // Hands the preview's result intent back to the picker as RESULT_OK, which is how the
        // picker learns about the uncheck; the count then falls from "1" to "0".
        shadowOf(picker).receiveResult(preview.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", ((TextView) picker.findViewById(R.id.ap5)).getText().toString());
    }

    /** The picked items go where the entrance says. */
    @Test
    public void routesThePickByEntrance() throws Exception {
        ThumbnailBean photo = new ThumbnailBean();
        photo.setPath(file("Pets", "cat.png", true).getPath());
        photo.setType(0);
        // For example, entrance 1 is expected to start VideoEditActivity with request 701 and
        // entrance extra "2". Entrance 15 is expected to finish with result 168 and the photo's
        // own path as the save path. Entrance 16 also finishes with 168, but its path is not
        // checked. Entrance 11 is expected to finish with result code 0, the value of
        // Activity.RESULT_CANCELED.
        Object[][] routes = {   // entrance, started class (null: picker finishes), request code, editor entrance
                {1, "com.video.master.function.edit.VideoEditActivity", 701, "2"},
                {19, "com.video.master.function.edit.VideoEditActivity", 104, "19"},
                {15, null, 168, photo.getPath()},
                {16, null, 168, null},                  // compressed copy handed back
                {11, null, 0, null},
        };
        for (Object[] route : routes) {
            // Each route gets a new picker, and the same photo bean is selected in every one.
            VideoListFragmentActivity picker = open((Integer) route[0]);
            settle(() -> picker.findViewById(R.id.bh).getVisibility() == android.view.View.GONE);   // scan done
            picker.onItemSelected(photo, 0, true);
            picker.findViewById(R.id.ap4).performClick();
            // Stops waiting at whichever comes first, a finish or a started activity; which one
            // the entrance should produce is checked by the branches below.
            settle(() -> picker.isFinishing() || shadowOf(picker).peekNextStartedActivityForResult() != null);
            if (route[1] != null) {
                IntentForResult next = shadowOf(picker).getNextStartedActivityForResult();
                assertEquals(route[1], next.intent.getComponent().getClassName());
                assertEquals(route[2], next.requestCode);
                assertEquals(route[3], next.intent.getStringExtra("entrance"));
            } else {
                assertTrue("entrance " + route[0], picker.isFinishing());
                // getResultCode() reads the code the picker set before finishing, so it can be
                // compared with the table's request-code column.
                assertEquals(route[2], shadowOf(picker).getResultCode());
                if (route[3] != null) {
                    assertEquals(route[3], shadowOf(picker).getResultIntent().getStringExtra("key_take_photo_save_path"));
                }
            }
        }
    }

    /** A pick whose file was deleted meanwhile: the picker rescans and stays usable (back closes it). */
    @Test
    public void pickOfDeletedFilesLeavesThePickerUsable() throws Exception {
        ThumbnailBean gone = new ThumbnailBean();
        File file = file("Pets", "gone.png", true);
        gone.setPath(file.getPath());
        gone.setType(0);
        VideoListFragmentActivity picker = open(1);
        settle(() -> picker.findViewById(R.id.bh).getVisibility() == android.view.View.GONE);   // scan done
        picker.onItemSelected(gone, 0, true);
        // The file is deleted after it has been selected, so the pick now refers to a missing file
        // when the button is pressed.
        assertTrue(file.delete());
        picker.findViewById(R.id.ap4).performClick();
        settle(() -> picker.findViewById(R.id.bh).getVisibility() == android.view.View.GONE);   // rescan done
        // After the rescan, the picker is expected to leave the bs view hidden.
        assertEquals(android.view.View.GONE, picker.findViewById(R.id.bs).getVisibility());
        // Back still works at this point, which shows the picker was not left stuck.
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }

    /** A picked item swiped off the bottom strip leaves it; the strip lays out the one left. */
    @Test
    public void swipingAPickOffTheStripRemovesIt() throws Exception {
        VideoListFragmentActivity picker = open(1);
        settle(() -> picker.findViewById(R.id.bh).getVisibility() == android.view.View.GONE);   // scan done
        for (String name : new String[]{"cat.png", "dog.png"}) {
            ThumbnailBean photo = new ThumbnailBean();
            photo.setPath(file("Pets", name, true).getPath());
            photo.setType(0);
            // Both photos are selected at index 0; the strip is then expected to hold two items.
            picker.onItemSelected(photo, 0, true);
        }
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView strip = picker.findViewById(R.id.apc);
        VideoListDragAdapter adapter = (VideoListDragAdapter) strip.getAdapter();
        strip.measure(1080, 300);
        // Lays out the strip so that position 0 has a view holder the swipe can act on.
        strip.layout(0, 0, 1080, 300);
        // Calls the callback's onSwiped directly, without any touch events, as if the first item
        // had been swiped toward the start.
        new SimpleItemTouchHelperCallback(adapter).onSwiped(strip.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
        strip.requestLayout();
        // A second measure and layout let the strip drop the removed child; after that, both the
        // adapter and the laid-out children are expected to count 1.
        strip.measure(1080, 300);
        strip.layout(0, 0, 1080, 300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapter.getItemCount());
        assertEquals(1, strip.getChildCount());
    }

    /** A pick on the bottom strip picked up and put down at once is back at its size. */
    @Test
    public void aPickPutDownAtOnceOnTheStripIsBackAtItsSize() throws Exception {
        VideoListFragmentActivity picker = open(1);
        settle(() -> picker.findViewById(R.id.bh).getVisibility() == android.view.View.GONE);   // scan done
        ThumbnailBean photo = new ThumbnailBean();
        photo.setPath(file("Pets", "cat.png", true).getPath());
        photo.setType(0);
        picker.onItemSelected(photo, 0, true);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView strip = picker.findViewById(R.id.apc);
        strip.measure(1080, 300);
        strip.layout(0, 0, 1080, 300);
        assertBackAtSizeAfterAQuickDrag(strip, strip.findViewHolderForAdapterPosition(0));
    }

    /** Picks the item up and puts it down at once through the strip's drag callback; it is back at its size after. */
    public static void assertBackAtSizeAfterAQuickDrag(RecyclerView strip, RecyclerView.ViewHolder item) {
        SimpleItemTouchHelperCallback drag = new SimpleItemTouchHelperCallback((ItemMoveDismissListener) strip.getAdapter());
        drag.onSelectedChanged(item, ItemTouchHelper.ACTION_STATE_DRAG);
        drag.clearView(strip, item);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(1f, item.itemView.getScaleX(), 1e-6);
        assertEquals(1f, item.itemView.getScaleY(), 1e-6);
    }

    /** Picks a photo file that does not decode and closes the picker with it. */
    public static void pickPhotoThatDoesNotDecode(VideoListFragmentActivity picker) throws Exception {
        File photo = new File(picker.getCacheDir(), "broken.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ThumbnailBean item = new ThumbnailBean();
        item.setPath(photo.getPath());
        picker.onItemSelected(item, 0, true);
        picker.onClose();
    }

    /** A video preview left for another app plays again when the user comes back to it. */
    @Test
    public void videoPreviewPlaysAgainOnReturn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListPreviewActivity.class)
                .putExtra("KEY_VIDEO_PREVIEW_PATH", file("Trip", "clip.mp4", false).getPath());
        ActivityController<VideoListPreviewActivity> preview =
                Robolectric.buildActivity(VideoListPreviewActivity.class, intent).setup();
        // Runs the lifecycle a screen goes through when the user leaves for another app and comes
        // back: pause, stop, restart, start and resume. The video view is then expected to be
        // playing again.
        preview.pause().stop().restart().start().resume();
        assertTrue(((VideoView) preview.get().findViewById(R.id.video_list_preview_video)).isPlaying());
    }
}
