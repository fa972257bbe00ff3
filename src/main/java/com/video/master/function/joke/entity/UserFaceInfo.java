package com.video.master.function.joke.entity;

/**
 * The face the user cropped for the jokes: a PNG file of the face alone.
 */
public class UserFaceInfo {

    private final String facePath;

    public UserFaceInfo(String facePath) {
        // The path is not checked here; a missing file gives a preview without the face.
        this.facePath = facePath;
    }

    public String getFacePath() {
        return facePath;
    }
}
