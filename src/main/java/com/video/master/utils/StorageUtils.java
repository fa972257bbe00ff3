package com.video.master.utils;

import android.content.ContentUris;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import androidx.lifecycle.LifecycleOwner;

import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the app keeps its files: everything lives under the public WonderVideo folder, saved
 * videos and pictures at its top, downloaded material and caches in hidden sub-folders. Folder
 * getters create the folder and end with a separator.
 */
public class StorageUtils {
    private static final String TAG = "StorageUtils";
    /**
     * Media type of {@link #createOutputFile}: a video (.mp4); any other type is a picture (.jpg).
     */
    private static final int TYPE_VIDEO = 2;

    /**
     * Computed once, when the class loads.
     */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory() + File.separator + "WonderVideo";
    public static final String storageRoot = ROOT_DIR;
    /**
     * Scratch files of the edit screens; its files are deleted when the home screen resumes.
     */
    public static final String CACHE_PATH = ROOT_DIR + File.separator + ".cache";
    /**
     * The part file that the shot screen records into before mixing.
     */
    public static final String tempPath = ROOT_DIR + File.separator + ".temp" + File.separator + "temp_video.mp4";

    public interface ScanCallback {
        void onScanCompleted(String path, Uri uri, int mediaStoreId);
    }

    /**
     * A failed mkdirs is not reported, and the path is returned either way.
     */
    private static String dir(String name) {
        File dir = new File(ROOT_DIR, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Appends the trailing separator that the folder getters promise.
        return dir.getPath() + File.separator;
    }

    public static String getRootDir() {
        return dir("");
    }

    /**
     * Where the art filters' downloads go (ArtFilterConfig reads each filter's folder under it).
     */
    public static String getRootPath() {
        return getArtFilterDir();
    }

    public static String getAppRootPath() {
        return dir("");
    }

    public static String getBasePath() {
        return dir(".banner");
    }

    public static String getFilterThumbDir() {
        return dir(".filter");
    }

    public static String getArtFilterDir() {
        return dir(".artfilter");
    }

    public static String getThemeDir() {
        return dir(".theme");
    }

    public static String getCacheDir() {
        return dir(".onekey");
    }

    public static String getMusicDir() {
        return dir(".music");
    }

    public static String getTempMusicDir() {
        return dir(".music_temp");
    }

    public static String getMagicMaterialDir() {
        return dir(".material/magic");
    }

    public static String getStickerMaterialDir() {
        return dir(".material/sticker");
    }

    public static String getMaterialRootPath() {
        return dir(".material/superpower");
    }

    public static String getCacheRootDir() {
        return dir(".font");
    }

    public static String getTextStickerDir() {
        return dir(".text_sticker");
    }

    public static String getDownloadDir() {
        return dir(".download");
    }

    public static String getDefaultDir() {
        return dir(".joke");
    }

    public static String getMagicDir() {
        return dir(".magic");
    }

    public static String getTemplateDir() {
        return dir(".template");
    }

    public static String getCommonDir() {
        return dir(".template_common");
    }

    public static String getClientDir() {
        return dir(".client");
    }

    /**
     * The same folder that holds tempPath's file.
     */
    public static String getTempPath() {
        return dir(".temp");
    }

    public static File getImageDir() {
        return new File(dir("Image"));
    }

    public static File getPcmFile() {
        // The name is fixed, so every call refers to the same file.
        return new File(getTempPath(), "audio.pcm");
    }

    public static boolean createDir(String path) {
        File dir = new File(path);
        // True when the folder already exists or was just created.
        return dir.isDirectory() || dir.mkdirs();
    }

    private static File newFile(String folder, String prefix, int type) {
        // The millisecond stamp keeps names apart unless two calls fall in the same millisecond.
        // The SimpleDateFormat is built per call because it is not thread-safe.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(folder, prefix + stamp + (type == TYPE_VIDEO ? ".mp4" : ".jpg"));
    }

    /**
     * A new, not yet written file in the public folder.
     */
    public static File createOutputFile(Context context, int type) {
        return newFile(getRootDir(), "WonderVideo_", type);
    }

    public static File getOutputVideoFile(LifecycleOwner owner, int type) {
        return newFile(getRootDir(), "WonderVideo_", type);
    }

    public static File createSaveVideoFile() {
        return newFile(getRootDir(), "WonderVideo_", TYPE_VIDEO);
    }

    /**
     * A new file in the temp folder, for exports that are only shared.
     */
    public static File createTempFile(Context context, int type) {
        return newFile(getTempPath(), "temp_", type);
    }

    public static File getTempFile() {
        return newFile(getTempPath(), "temp_", TYPE_VIDEO);
    }

    /**
     * Moves a finished file into the public folder; a file already there, or one that cannot be
     * moved, is returned as it is.
     */
    public static File saveToPublicDir(Context context, File file, String mimeType) {
        File root = new File(getRootDir());
        if (file == null || root.equals(file.getParentFile())) {
            return file;
        }
        File target = new File(root, file.getName());
        // renameTo works only within one file system. Copying and then deleting the source is the
        // fallback.
        if (file.renameTo(target)) {
            return target;
        }
        if (FileUtils.copyFile(file.getPath(), target.getPath())) {
            // The result of delete is not checked, so the source may stay behind.
            file.delete();
            return target;
        }
        DebugLog.error(TAG, "cannot move to public dir: " + file);
        return file;
    }

    /**
     * Adds the file to the media store; the callback gets the path, its content Uri (null when the
     * scan failed) and its media-store id (-1 when unknown).
     */
    public static void scanFile(Context context, File file, String mimeType, final ScanCallback callback) {
        // With null MIME types, the scanner infers the type from the file extension.
        String[] mimeTypes = mimeType == null ? null : new String[]{mimeType};
        // The callback runs on the scanner's thread, not the main thread.
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, mimeTypes, (path, uri) -> {
            if (callback == null) {
                return;
            }
            int id = -1;
            if (uri != null) {
                try {
                    // parseId throws when the last path segment is not a number, and the id is cut
                    // down to an int.
                    id = (int) ContentUris.parseId(uri);
                } catch (RuntimeException e) {
                    id = -1;
                }
            }
            callback.onScanCompleted(path, uri, id);
        });
    }
}
