package com.video.master.function.joke.entity;

import com.google.gson.reflect.TypeToken;
import com.video.master.utils.JsonUtils;
import com.video.master.utils.file.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The unpacked files of one joke: the joke video, the face position of each video frame
 * (face.json, a list of FaceTransformData at 25 frames a second) and an optional subtitle image
 * drawn over the preview (subtitle.png).
 */
public class FaceJokeResource {

    private final String videoPath;
    private final String faceDataPath;
    private final String subtitlePath;
    private List<FaceTransformData> faceFrames;

    private FaceJokeResource(String videoPath, String faceDataPath, String subtitlePath) {
        this.videoPath = videoPath;
        this.faceDataPath = faceDataPath;
        this.subtitlePath = subtitlePath;
    }

    /**
     * Reads the folder a joke zip was unpacked to; the video is its first .mp4 file.
     */
    public static FaceJokeResource fromDirectory(String dirPath) {
        // Stays null when the folder is missing, is not a folder, or holds no .mp4.
        String video = null;
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            for (File file : files) {
                // listFiles gives no fixed order, so with more than one .mp4 the one taken can
                // vary.
                if (file.isFile() && file.getName().endsWith(".mp4")) {
                    video = file.getPath();
                    break;
                }
            }
        }
        File subtitle = new File(dirPath, "subtitle.png");
        // The subtitle is null when subtitle.png is absent, which is what makes the renderer skip
        // it.
        return new FaceJokeResource(video, new File(dirPath, "face.json").getPath(),
                subtitle.isFile() ? subtitle.getPath() : null);
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getSubtitlePath() {
        return subtitlePath;
    }

    /**
     * Parsed once; an unreadable or missing face.json gives an empty list.
     */
    public List<FaceTransformData> getFaceFrames() {
        // The result is cached even when empty, so a face.json that appears later is not read by
        // this object. A fresh fromDirectory call reads it.
        if (faceFrames == null) {
            List<FaceTransformData> frames = JsonUtils.fromJsonFile(faceDataPath,
                    new TypeToken<List<FaceTransformData>>() {}.getType());
            faceFrames = frames != null ? frames : new ArrayList<>();
        }
        return faceFrames;
    }

    /**
     * Usable when the video is there and the face track has at least one frame.
     */
    public boolean isDataValid() {
        // The video is checked first; without it, face.json is not parsed.
        return FileUtils.isFileNonEmpty(videoPath) && !getFaceFrames().isEmpty();
    }
}
