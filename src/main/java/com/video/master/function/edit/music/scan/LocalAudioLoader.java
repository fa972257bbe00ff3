/*
 * Lists audio files on external storage through MediaStore and reads the duration of a single
 * file. The query matches the supported MIME types, skips paths that match the given LIKE pattern
 * and needs a duration column of at least 3000. It then keeps only rows with a nonzero duration,
 * an existing file and a path outside the app root. Duration reading tries MediaMetadataRetriever
 * first and falls back to MediaPlayer when that gives 0.
 */
package com.video.master.function.edit.music.scan;

import android.content.ContentResolver;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.provider.MediaStore;

import com.video.master.application.WowApplication;
import com.video.master.audio.AudioEntry;
import com.video.master.function.edit.music.MusicDataManager;
import com.video.master.utils.ListUtils;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.logging.DebugLog;

import java.io.File;
import java.util.ArrayList;

public class LocalAudioLoader {
    /**
     * path is a SQL LIKE pattern, and matching files are excluded.
     */
    public static ArrayList<AudioEntry> queryAudioEntries(String path) {
        ArrayList<AudioEntry> entries = new ArrayList<AudioEntry>();
        StringBuilder builder = new StringBuilder("(");
        // Adds one "mime_type=? or " per supported type. The last "or " is then cut off. Example:
        // with 2 types the result is "(mime_type=? or mime_type=? ".
        for (int i = 0, length = MusicDataManager.audioMimeTypes.length; i != length; ++i) {
            builder.append(MediaStore.Audio.AudioColumns.MIME_TYPE + "=? or ");
        }

        int location = builder.length();
        builder.delete(location - 3, location);

        // The ORs are closed in parentheses, so the path and duration filters apply to every MIME
        // term.
        String selection = builder.append(") and " + MediaStore.Audio.AudioColumns.DATA + " not like ? ")
                .append(" and " + MediaStore.Audio.AudioColumns.DURATION + " >= ? ")
                .toString();

        String[] mimeTypes = MusicDataManager.audioMimeTypes;
        // The argument order must match the placeholders: every MIME type first, then the path
        // pattern, then the minimum duration "3000".
        String[] key_SelectionArgs = ListUtils.concat(mimeTypes, new String[][]{{path, String.valueOf(3000)}});
        ContentResolver resolver = WowApplication.getApp().getContentResolver();
        // The order of this projection sets the column indexes 0 to 9 read below.
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.AudioColumns._ID,
                        MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                        MediaStore.Audio.AudioColumns.TITLE,
                        MediaStore.Audio.AudioColumns.DURATION,
                        MediaStore.Audio.AudioColumns.ARTIST,
                        MediaStore.Audio.AudioColumns.ALBUM,
                        MediaStore.Audio.AudioColumns.YEAR,
                        MediaStore.Audio.AudioColumns.MIME_TYPE,
                        MediaStore.Audio.AudioColumns.SIZE,
                        MediaStore.Audio.AudioColumns.DATA,
                },
                selection,
                key_SelectionArgs,
                MediaStore.Audio.AudioColumns.TITLE_KEY + " DESC");
        // An empty or null cursor skips the loop and yields an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String file = cursor.getString(9);
                AudioEntry audio = new AudioEntry();
                audio.id = cursor.getLong(0);
                audio.fileName = cursor.getString(1);
                audio.title = cursor.getString(2);
                audio.duration = cursor.getLong(3);
                audio.artist = cursor.getString(4);
                audio.album = cursor.getString(5);
                audio.year = cursor.getString(6);
                audio.mime = cursor.getString(7).trim();
                audio.size = cursor.getString(8);
                audio.fileUrl = file;
                DebugLog.verbose("LocalAudio", "local path: " + audio.fileUrl);
                File f = new File(audio.fileUrl);
                // MediaStore rows can point at files that are gone, so each path is checked on
                // disk.
                if (audio.duration != 0 && f.exists()) {
                    if (!audio.fileUrl.startsWith(StorageUtils.getAppRootPath())) {
                        entries.add(audio);
                    }
                }
            } while (cursor.moveToNext());
        }
        // Closed on every path through the method, including when no row matched.
        if (cursor != null) {
            cursor.close();
        }
        return entries;
    }

    public static int getDurationMillis(String path) throws Exception {
        // A null path gives 0 with no retriever created.
        if (path == null) {
            return 0;
        }
        int duration = 0;
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            String d;
            d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration makes parseInt throw, which is caught and leaves duration at 0
            // for the fallback.
            duration = Integer.parseInt(d);
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        } finally {
            r.release();
            if (duration == 0) {
                // Exceptions from the fallback are not caught here, so they reach the caller.
                duration = getDurationWithPlayer(path);
            }

        }
        return duration;
    }

    private static int getDurationWithPlayer(String path) throws Exception {
        int duration = 0;
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            // prepare() blocks until the file is parsed. Its failures propagate after release
            // runs.
            player.prepare();
            duration = player.getDuration();
        } finally {
            player.release();
        }

        return duration;
    }
}
