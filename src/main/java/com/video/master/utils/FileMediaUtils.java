/*
 * Screen-size and memory heuristics for scaling decoded images, plus folder scanning that turns
 * MP3, MP4 and image files into audio entries and thumbnail beans. The static initializer reads
 * the screen sides and heap limit once, and every sizing method (computeMaxArea,
 * getMemoryScaleFactor, calculateInSampleSize) depends on those cached values. The scanners share
 * getFileExtension, which lower-cases the suffix, so the type checks match regardless of case.
 * rotateAndFlipBitmap takes ownership of its input and recycles it when a new bitmap is produced.
 */
package com.video.master.utils;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.video.master.application.AppManager;
import com.video.master.application.WowApplication;
import com.video.master.audio.AudioEntry;
import com.video.master.function.edit.music.scan.LocalAudioLoader;
import com.video.master.function.home.ThumbnailBean;
import com.video.master.function.videolist.bean.VideoPhotoFolderBean;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class FileMediaUtils {
    public static int shortSide; // 手机屏幕短边
    public static int longSide;
    private static int maxMemory;

    static {
        DisplayMetrics dm = WowApplication.getApp().getResources().getDisplayMetrics();
        boolean isLandscape = WowApplication.getApp().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            shortSide = dm.heightPixels;
            longSide = dm.widthPixels;
        } else {
            shortSide = dm.widthPixels;
            longSide = dm.heightPixels;
        }

        maxMemory = (int) Runtime.getRuntime().maxMemory();
    }

    /**
     * True from 70% of 1920x1080 pixels, i.e. 1,451,520 or more.
     */
    private static boolean isHighResScreen() {
        double pixel60p = 1920 * 1080;
        return shortSide * longSide >= pixel60p * 0.7d;
    }

    /**
     * True from 70% of 1280x720 pixels, i.e. 645,120 or more.
     */
    private static boolean isMidResScreen() {
        double pixel48p = 1280 * 720;
        return shortSide * longSide >= pixel48p * 0.7d;
    }

    /**
     * Threshold is 512 MiB of VM heap as reported by Runtime.maxMemory at class load.
     */
    private static boolean hasLargeHeap() {
        return maxMemory >= 512 * 1024 * 1024;  // 512M
    }


    /**
     * Returns maxArea when both sides, shrunk by sqrt(maxArea), fit within maxSize; otherwise the
     * square of the largest side-to-maxSize ratio. Example: 8000x6000, maxArea 4, maxSize 2048
     * gives 8000²/4 = 16M, which exceeds 2048² = 4,194,304, so the result is (8000/2048)² ≈ 15.26.
     */
    public static float computeMaxArea(int width, int height, float maxArea) {
        Canvas canvas = new Canvas();
        // One eighth of the canvas bitmap limit, further capped by the stored "max_texture_size"
        // when that preference is nonzero.
        int maxSize = Math.min(canvas.getMaximumBitmapHeight() / 8, canvas.getMaximumBitmapWidth() / 8);
        int glMax = AppManager.getInstance().getPrefStore().getInt("max_texture_size", 0);
        if (glMax != 0) {
            maxSize = Math.min(maxSize, glMax);
        }
        if (width * width / maxArea < maxSize * maxSize && height * height / maxArea <= maxSize * maxSize) {
            return maxArea;
        }
        float maxScale = Math.max(width * 1.0f / maxSize, height * 1.0f / maxSize);
        return maxScale * maxScale;
    }

    /**
     * Returns an area ratio, not a per-side one: the image's ARGB byte size divided by a budget
     * picked from screen class and heap size, or 1 when within budget. Example: high-res screen,
     * small heap, 4000x3000 gives 48,000,000 / 12,441,600 ≈ 3.86.
     */
    public static float getMemoryScaleFactor(int imageWidth, int imageHeight) {
        int imageMemorySize = imageWidth * imageHeight * 4;
        if (isHighResScreen()) {  // 60p分辨率以上的机器，内存大小设置另外的系数
            float maxMemorySize = 0;
            if (hasLargeHeap()) {
                maxMemorySize = 1920 * 1080 * 4 * 2f;
            } else {
                maxMemorySize = 1920 * 1080 * 4 * 1.5f;
            }
            if (imageMemorySize > maxMemorySize) { // 超出最大内存设定
                return imageMemorySize / maxMemorySize;
            }
        } else if (isMidResScreen()) {
            float maxMemorySize = 0;
            if (hasLargeHeap()) {
                maxMemorySize = 1680 * 960 * 4 * 2f;
            } else {
                maxMemorySize = 1280 * 720 * 4f * 2.5f;
            }
            if (imageMemorySize > maxMemorySize) { // 超出最大内存设定
                return imageMemorySize / maxMemorySize;
            }
        } else {
            // Low-res screens scale the budget from the actual screen area: four screens of ARGB
            // pixels with a large heap, two without.
            if (hasLargeHeap()) {
                float maxMemorySize = shortSide * longSide * 4 * 4;
                if (imageMemorySize > maxMemorySize) { // 超出最大内存设定
                    return imageMemorySize / maxMemorySize;
                }
            } else {
                float maxMemorySize = shortSide * longSide * 4 * 2f;
                if (imageMemorySize > maxMemorySize) { // 超出最大内存设定
                    return imageMemorySize / maxMemorySize;
                }
            }
        }
        return 1;
    }

    /**
     * Fits the image to the screen by width or height depending on aspect, then doubles the factor
     * until the squared factor brings the byte size to or below the target, and steps back one
     * doubling. Example on 1080x1920: 4000x3000 targets 1080x810 (3,499,200 bytes); 48M fails at 1
     * and 2, passes at 4, so 2 is returned, leaving the decode at or above screen size.
     */
    public static int calculateInSampleSize(int width, int height) {
        int targetW = 0, targetH = 0;
        float rateSrc = width * 1.0f / height;
        float rateDst = shortSide * 1.0f / longSide;
        // Images relatively wider than the screen are fitted to shortSide in width; taller ones
        // are fitted to longSide in height, with +0.5 rounding the other side.
        if (rateSrc >= rateDst) {
            targetW = shortSide;
            targetH = (int) (height * targetW * 1.0f / width + 0.5f);
        } else {
            targetH = longSide;
            targetW = (int) (width * targetH * 1.0f / height + 0.5f);
        }
        //计算scale，使得影像压缩到预计使用内存数值以下
        int memoryScaleFactor = 1;
        // 使影像大小达到某一数值
        int imageMemorySize = width * height * 4;
        int desiredMemorySize = targetW * targetH * 4;
        while (imageMemorySize / (memoryScaleFactor * memoryScaleFactor) > desiredMemorySize) {
            memoryScaleFactor *= 2;
        }
        if (memoryScaleFactor != 1) memoryScaleFactor = memoryScaleFactor / 2;
        return memoryScaleFactor;
    }

    /**
     * Lists only the direct children of path, returning null when the directory cannot be listed
     * or has no matching names, and a possibly empty list otherwise.
     */
    public static List<AudioEntry> scanMp3Files(String path) {
        File sdcardDir = new File(path);
        File[] files = sdcardDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Name filter is case-sensitive and skips dot-prefixed names; isMp3File later
                // rechecks using the lower-cased extension.
                return name.endsWith(".mp3") && !name.startsWith(".");
            }
        });
        if (files == null || files.length == 0) {
            return null;
        }

        List<AudioEntry> audios = new ArrayList<>();
        for (File file : files) {
            if (file.exists() && !file.isHidden() && file.isFile() && file.canRead() && isMp3File(file) && file.length() != 0) {
                AudioEntry audioEntry = new AudioEntry();

                audioEntry.fileName = file.getName();
                audioEntry.title = file.getName();
                audioEntry.size = String.valueOf(file.length());
                audioEntry.fileUrl = file.getAbsolutePath();
                try {
                    // A failed duration lookup counts as 0, so the file is dropped by the 3-second
                    // check below.
                    audioEntry.duration = LocalAudioLoader.getDurationMillis(file.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                    audioEntry.duration = 0;
                }
                // Tracks shorter than 3000 ms are skipped.
                if (audioEntry.duration < 3000) {
                    continue;
                }
                audios.add(audioEntry);
            }
        }
        return audios;
    }

    public static boolean isMp3File(File file) {
        String extension = getFileExtension(file);
        if (!TextUtils.isEmpty(extension)) {
            return extension.equals("mp3");
        }
        return false;
    }

    public static boolean isImageExtension(String extension){
        if(!TextUtils.isEmpty(extension)){
            return (extension.equals("jpg") || extension.equals("png") || extension.equals("jpeg"));
        }
        return false;
    }

    public static boolean isMp4File(File file) {
        String extension = getFileExtension(file);
        if (!TextUtils.isEmpty(extension)) {
            return extension.equals("mp4");
        }
        return false;
    }

    public static boolean isMp4Extension(String extension) {
        if (!TextUtils.isEmpty(extension)) {
            return extension.equals("mp4");
        }
        return false;
    }

    /**
     * Non-recursive: subfolders are ignored, and null is returned only when listFiles fails; an
     * existing folder without media yields a bean with no entries added.
     */
    public static VideoPhotoFolderBean scanMediaFolder(String path) {
        File sdcardDir = new File(path);
        File[] files = sdcardDir.listFiles();
        if (files == null) {
            return null;
        }
        VideoPhotoFolderBean videoPhotoFolderBean = new VideoPhotoFolderBean(sdcardDir.getName(), path);
        // Entries are added to the lists returned by these getters rather than to new lists.
        ArrayList<ThumbnailBean> videos = videoPhotoFolderBean.getVideos();
        ArrayList<ThumbnailBean> photos = videoPhotoFolderBean.getPhotos();
        for (File file : files) {
            if (file.exists() && file.isFile() && file.canRead() && file.length() != 0) {
                String extension = getFileExtension(file);
                if (isMp4Extension(extension)) {
                    ThumbnailBean thumbnailBean = new ThumbnailBean();
                    thumbnailBean.setPath(file.getAbsolutePath());
                    thumbnailBean.setUri(Uri.fromFile(file));
                    thumbnailBean.setDate(file.lastModified());
                    // Videos are tagged with type 4 and photos with type 0 below, and only videos
                    // get a duration.
                    thumbnailBean.setType(4);
                    thumbnailBean.setVideoDuration(MediaUtil.getDurationMs(file.getAbsolutePath()));
                    videos.add(thumbnailBean);
                } else if (isImageExtension(extension)) {
                    // Images under 1 KB are skipped, while MP4 files only need to be non-empty.
                    if (file.length() < 1024) {
                        continue;
                    }
                    ThumbnailBean thumbnailBean = new ThumbnailBean();
                    thumbnailBean.setPath(file.getAbsolutePath());
                    thumbnailBean.setUri(Uri.fromFile(file));
                    thumbnailBean.setDate(file.lastModified());
                    thumbnailBean.setType(0);
                    photos.add(thumbnailBean);
                }
            }
        }
        return videoPhotoFolderBean;
    }

    /**
     * Returns the lower-cased text after the last dot, or null for a null file, a name with no
     * dot, a leading-dot-only name such as ".hidden", or a trailing dot such as "a.". Example:
     * "Clip.MP4" gives "mp4".
     */
    public static String getFileExtension(File file) {
        if (file != null) {
            String filename = file.getName();
            int dotIndex = filename.lastIndexOf('.');
            if ((dotIndex > 0) && (dotIndex < (filename.length() - 1))) {
                return filename.substring(dotIndex + 1).toLowerCase();
            }
        }
        return null;
    }

    /**
     * Rotation is applied first, then horizontal and vertical mirroring. The caller must not reuse
     * the input afterwards unless the same object comes back.
     */
    public static Bitmap rotateAndFlipBitmap(final Bitmap bitmap, final float degree, final boolean flipHorizontal, final boolean flipVertical) {
        try {
            final int w = bitmap.getWidth();
            final int h = bitmap.getHeight();
            final Matrix matrix = new Matrix();
            if (degree != 0) {
                matrix.postRotate(degree, 0.5F, 0.5F);
            }
            if (flipHorizontal) {
                matrix.postScale(-1, 1);
            }
            if (flipVertical) {
                matrix.postScale(1, -1);
            }
            final Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
            // createBitmap may return the source itself when the matrix changes nothing, so
            // recycling is limited to the case of a new object.
            if (newBitmap != bitmap) {
                bitmap.recycle();
            }
            return newBitmap;
        } catch (Throwable e) {
            System.gc();
            e.printStackTrace();
            return null;
        }
    }
}
