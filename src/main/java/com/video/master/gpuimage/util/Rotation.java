package com.video.master.gpuimage.util;

/**
 * Clockwise rotation of an image, in steps of 90 degrees.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    /**
     * Degrees clockwise, the reverse of fromInt.
     */
    public int asInt() {
        switch (this) {
            case ROTATION_90:
                return 90;
            case ROTATION_180:
                return 180;
            case ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Degrees other than 90, 180 and 270 (after wrapping into 0..359) give NORMAL.
     */
    public static Rotation fromInt(int rotation) {
        // Java's % keeps the sign, so adding 360 brings negative values into 0..359. For example,
        // -90 gives 270 and 450 gives 90.
        switch (((rotation % 360) + 360) % 360) {
            case 90:
                return ROTATION_90;
            case 180:
                return ROTATION_180;
            case 270:
                return ROTATION_270;
            default:
                return NORMAL;
        }
    }
}
