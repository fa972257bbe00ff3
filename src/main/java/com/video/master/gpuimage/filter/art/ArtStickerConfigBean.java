package com.video.master.gpuimage.filter.art;

import androidx.annotation.Keep;

import com.google.gson.Gson;

/**
 * Configuration bean for art stickers
 * <p>
 */
@Keep
public class ArtStickerConfigBean {
    /**
     * Shared instance returned when parsing fails; callers get this same object, so any change to
     * it is seen by all of them.
     */
    public static ArtStickerConfigBean DEFAULT = new ArtStickerConfigBean();

    public String lookupFilter;
    public String fsh;

    public int imageQueueCount;

    // Default animation frame rate, it's 30 fps
    public int imageFPS = 30;

    // Blend mode
    public int blendMode = 0;

    public ArtStickerConfigBean() {

    }

    /**
     * 输入Json转换Model
     *
     * @param inputJson
     */
    public static ArtStickerConfigBean parse(String inputJson) {
        // Gson returns null for null or empty input instead of throwing, so callers can still
        // receive null here.
        try {
            Gson gson = new Gson();
            return gson.fromJson(inputJson, ArtStickerConfigBean.class);
        } catch (Exception ignore) {}

        return DEFAULT;
    }

}
