/*
 * Tests two music rules with Robolectric. The scan test puts a SQLite-backed provider under the
 * media store's authority and writes four one-byte tracks whose durations the metadata shadow
 * reports. It then taps the chooser's scan button and polls the list until its sorted titles match
 * the expected two. The other test writes a locked category to a parcel and reads it back.
 */
package com.video.master.function.edit.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.master.function.edit.music.activity.LocalMusicChooseActivity;
import com.video.master.function.edit.music.bean.MusicCategoryBean;
import com.zalmevik.video.master.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Rules the editor's music rests on: a category's lock, and what the device scan keeps. */
@RunWith(RobolectricTestRunner.class)
public class MusicRulesTest {

    /** The device's media store as the scan reads it: one table, the scan's selection run as SQL. */
    public static class AudioStore extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // An in-memory database, created fresh with each provider instance.
            db = SQLiteDatabase.create(null);
            // The columns follow the media store's audio columns, so the scan's projection and
            // selection resolve against them.
            db.execSQL("create table audio (_id integer primary key, _display_name text, title text, title_key text,"
                    + " duration integer, artist text, album text, year text, mime_type text, _size text, _data text)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored: every query hits the one table, and the scan's selection,
            // arguments and order run as SQL.
            return db.query("audio", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the inserted row's id appended to the uri.
            return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void track(String name, String mime, int durationMs) throws Exception {
        // Each file exists on external storage with one byte of content; its length comes from the
        // shadow retriever, not from the file.
        File file = new File(Environment.getExternalStorageDirectory(), "Music/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1});
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs));
        ContentValues row = new ContentValues();
        row.put(AudioColumns.DISPLAY_NAME, name);
        row.put(AudioColumns.TITLE, name);
        row.put(AudioColumns.TITLE_KEY, name);
        row.put(AudioColumns.DURATION, durationMs);
        row.put(AudioColumns.MIME_TYPE, mime);
        row.put(AudioColumns.DATA, file.getPath());
        // The row goes through the resolver to the external audio uri, reaching the provider
        // registered under the media store's authority.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
    }

    @Test
    public void scanKeepsTracksOfThreeSecondsOrMoreInTheEditorsFormats() throws Exception {
        // Registered before any track is inserted, since track sends its rows through this
        // authority.
        Robolectric.buildContentProvider(AudioStore.class).create(MediaStore.AUTHORITY);
        // By the asserted result, the 5000 ms mp3 and the 4000 ms wav are kept; the 2000 ms mp3
        // falls under three seconds, and the ogg is dropped despite its 5000 ms.
        track("long.mp3", "audio/mpeg", 5000);
        track("short.mp3", "audio/mpeg", 2000);
        // not an .mp3 file: the folder scan passes it by, the media store lists it
        track("voice.wav", "audio/x-wav", 4000);
        track("tune.ogg", "audio/ogg", 5000);

        LocalMusicChooseActivity chooser = Robolectric.buildActivity(LocalMusicChooseActivity.class).setup().get();
        chooser.findViewById(R.id.local_music_scan_btn).performClick();
        RecyclerView list = chooser.findViewById(R.id.a2q);
        // Listed in sorted order, since titles sorts what it reads.
        List<String> kept = Arrays.asList("long.mp3", "voice.wav");
        // Polls up to 100 times, idling the main looper and sleeping 100 ms so work on other
        // threads can finish.
        for (int i = 0; i < 100 && !kept.equals(titles(list)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(kept, titles(list));
    }

    private static List<String> titles(RecyclerView list) {
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        List<String> titles = new ArrayList<>();
        // Reads the title view at each position after a full-size layout; sorting makes the
        // adapter's order irrelevant.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.alf)).getText().toString());
        }
        Collections.sort(titles);
        return titles;
    }

    @Test
    public void lockedCategoryStaysLockedInItsSavedState() {
        MusicCategoryBean category = new MusicCategoryBean();
        category.setCategoryId("4101");
        category.setLocked(true);
        Parcel parcel = Parcel.obtain();
        category.writeToParcel(parcel, 0);
        // The parcel is rewound to its start before reading, or the read would begin past the
        // written data.
        parcel.setDataPosition(0);
        MusicCategoryBean restored = MusicCategoryBean.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertTrue(restored.isLocked());
        assertEquals("4101", restored.getCategoryId());
    }
}
