package com.video.master.function.shot.supershot;

import com.video.master.function.edit.animbackground.AnimBgConfig;
import com.video.master.function.edit.animbackground.AnimFrameLoader;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.gpuimage.animation.GLImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One shot of a super shot session: its overlay frames on the session timeline (in ms), its
 * files and labels, and the clip recorded for it.
 */
class ShotFrameData {

    private final List<GLImageView> frames = new ArrayList<>();
    private long durationMs;
    private String imagePath;
    private String audioPath;
    private String coverPath;
    private String thumbPath;
    private String title;
    private EditMediaItem sourceData;

    /**
     * Reads the shot's overlay animation (its json and png frames, as AnimFrameLoader reads an
     * animation package) into one preview-sized image per frame, placed one after another from
     * initialTime; the listener gets each frame's share of the shot. An unreadable package leaves
     * the shot without frames.
     */
    void loadFrames(long initialTime, String dirPath, int width, int height, AnimFrameLoader.ProgressListener listener) {
        // Cleared first so a failed or repeated load never keeps earlier frames; isReady is then
        // false.
        frames.clear();
        durationMs = 0;
        AnimBgConfig config = AnimFrameLoader.parseConfig(dirPath, false, true);
        if (config == null) {
            return;
        }
        List<String> items = config.getItems();
        List<Integer> durations = config.getDurations();
        // Items and durations are paired by position; entries past the shorter list are ignored.
        int count = Math.min(items.size(), durations.size());
        long time = initialTime;
        for (int i = 0; i < count; i++) {
            GLImageView frame = new GLImageView();
            frame.setPath(dirPath + File.separator + items.get(i) + ".png");
            frame.setWidth(width);
            frame.setHeight(height);
            frame.setStartTime(time);
            // Frames sit back to back. Example: initialTime 500, durations 40 and 60 give 500–540,
            // 540–600, and durationMs 100.
            time += durations.get(i);
            frame.setEndTime(time);
            frames.add(frame);
            // Each frame reports 1/count, so the shares add up to 1 over the loop (4 frames: 0.25
            // each); none are reported when count is 0.
            if (listener != null) {
                listener.onProgress(1.0F / count);
            }
        }
        durationMs = time - initialTime;
    }

    boolean isReady() {
        return !frames.isEmpty();
    }

    /**
     * The first file of the folder by name, or null when it holds none.
     */
    static String findFirstFile(String dirPath) {
        // listFiles gives null when the path is no folder or cannot be read; both cases return
        // null like an empty folder.
        File[] files = new File(dirPath).listFiles(File::isFile);
        if (files == null || files.length == 0) {
            return null;
        }
        // File sorts by path name, so "a.png" comes before "b.png".
        Arrays.sort(files);
        return files[0].getPath();
    }

    List<GLImageView> getFrames() {
        return frames;
    }

    long getDurationMs() {
        return durationMs;
    }

    String getImagePath() {
        return imagePath;
    }

    void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    String getAudioPath() {
        return audioPath;
    }

    void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    String getCoverPath() {
        return coverPath;
    }

    void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    String getThumbPath() {
        return thumbPath;
    }

    void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    /**
     * The clip recorded for this shot; null drops it.
     */
    void setSourcePath(String path) {
        // Each call wraps the path in a new EditMediaItem.
        sourceData = path == null ? null : new EditMediaItem(path);
    }

    EditMediaItem getSourceData() {
        return sourceData;
    }
}
