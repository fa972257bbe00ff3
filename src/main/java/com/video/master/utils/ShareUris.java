package com.video.master.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;

/**
 * Content URIs of saved media for share intents: the MediaStore entry of the file, so that the
 * target app can read it without storage permission.
 */
public class ShareUris {

    public interface UriCallback {
        void onUriReady(Uri shareUri);

        void onError();

        void onCancel();
    }

    /**
     * The MediaStore URI of the file if it is indexed already, else a file URI.
     */
    public static Uri getShareUri(Context context, String path) {
        Uri uri = queryMediaStore(context, path);
        // The file URI is the fallback whenever the file is not yet in the MediaStore.
        return uri != null ? uri : Uri.fromFile(new File(path));
    }

    /**
     * Has the media scanner index the file first; the callback hears its URI on the main thread.
     */
    public static void prepareShareUri(Context context, String path, final UriCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null,
                (scannedPath, uri) -> main.post(() -> {
                    // A null uri means the scan did not index the file. onCancel is not called
                    // from here.
                    if (uri != null) {
                        callback.onUriReady(uri);
                    } else {
                        callback.onError();
                    }
                }));
    }

    private static Uri queryMediaStore(Context context, String path) {
        Uri[] tables = {MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.EXTERNAL_CONTENT_URI};
        for (Uri table : tables) {
            // Searches the video table before the images table. The first row whose DATA column
            // equals the path wins.
            try (Cursor cursor = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
                // A null cursor counts as not found.
                if (cursor != null && cursor.moveToFirst()) {
                    return ContentUris.withAppendedId(table, cursor.getLong(0));
                }
            }
        }
        return null;
    }
}
