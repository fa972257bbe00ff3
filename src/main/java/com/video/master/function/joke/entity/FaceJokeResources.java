package com.video.master.function.joke.entity;

import com.video.master.function.joke.model.JokeRepository;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.StoreUtils;

/**
 * Places and names of the face joke function.
 */
public class FaceJokeResources {

    /**
     * Whether the last face photo came from the camera (true) or the album (false).
     */
    public static boolean fromCamera;

    /**
     * Whether the last preview chain drew the joke's subtitle.
     */
    public static boolean addSubFlag;

    /**
     * Folder of the downloaded joke zips and what they unpack to; ends with a separator.
     */
    public static String getCacheDir() {
        return StorageUtils.getDefaultDir();
    }

    public static String getJsonCachePath() {
        return getCacheDir() + "face_joke_list.json";
    }

    /**
     * The name the list gives the joke, or "UnknownJoke:" plus the id for a joke not in the list.
     */
    public static String getFaceJokeName(int resourceId) {
        // A missing joke or name gives e.g. "UnknownJoke:42" rather than null, so callers always
        // get text to show.
        FaceJokeListData data = JokeRepository.getInstance().findByResourceId(resourceId);
        if (data == null || data.getFaceJokeName() == null) {
            return "UnknownJoke:" + resourceId;
        }
        return data.getFaceJokeName();
    }

    /**
     * No joke cover ships with the app, so every id gives 0 and the cover comes from the list's
     * URL.
     */
    public static int getFaceJokeIconRes(int resourceId) {
        return 0;
    }

    public static boolean hasShownGuidePage() {
        // False until markGuidePageShown has run, so the guide can show each time a joke is opened
        // until then.
        return StoreUtils.getBoolean("key_has_show_face_joke_guide_page", false);
    }

    public static void markGuidePageShown() {
        StoreUtils.putBoolean("key_has_show_face_joke_guide_page", true);
    }
}
