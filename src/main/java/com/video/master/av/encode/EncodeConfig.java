package com.video.master.av.encode;

/**
 * Settings shared by the export encoders. rotation is the extra clockwise turn in degrees the
 * decoded frames get on export; at 90 or 270 the decoder's output size is swapped to match.
 */
public class EncodeConfig {
    private static final EncodeConfig INSTANCE = new EncodeConfig();

    /**
     * Field default 0 means no extra turn; one instance is shared by all exports.
     */
    private int rotation;

    public static EncodeConfig getInstance() {
        return INSTANCE;
    }

    public int getRotation() {
        return rotation;
    }
}
