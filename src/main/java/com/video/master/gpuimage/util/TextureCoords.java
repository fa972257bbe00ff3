/*
 * Picks one of four fixed coordinate tables by rotation, copies it and mirrors the copy on
 * request, giving the per-vertex texture coordinates for the quad. The flips act on the already
 * rotated table, in one pass over its four (s, t) pairs.
 */
package com.video.master.gpuimage.util;

/**
 * Texture coordinates for the full-screen quad (bottom-left, bottom-right, top-left, top-right),
 * turned and flipped to show an image upright.
 */
public class TextureCoords {
    /**
     * t = 0 sits on the top vertices and t = 1 on the bottom ones.
     */
    public static final float[] TEXTURE_COORDS = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    private static final float[] TEXTURE_ROTATED_90 = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };

    private static final float[] TEXTURE_ROTATED_180 = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };

    private static final float[] TEXTURE_ROTATED_270 = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };

    /**
     * Returns a new array, so callers may change it.
     */
    public static float[] getCoords(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] rotated;
        // A null rotation is treated as NORMAL.
        switch (rotation == null ? Rotation.NORMAL : rotation) {
            case ROTATION_90:
                rotated = TEXTURE_ROTATED_90;
                break;
            case ROTATION_180:
                rotated = TEXTURE_ROTATED_180;
                break;
            case ROTATION_270:
                rotated = TEXTURE_ROTATED_270;
                break;
            default:
                rotated = TEXTURE_COORDS;
                break;
        }
        // Cloned so that flipping never alters the shared static tables.
        float[] coords = rotated.clone();
        for (int i = 0; i < coords.length; i += 2) {
            if (flipHorizontal) {
                coords[i] = flip(coords[i]);
            }
            if (flipVertical) {
                coords[i + 1] = flip(coords[i + 1]);
            }
        }
        return coords;
    }

    private static float flip(final float i) {
        // Every entry in the tables is 0 or 1, so this swaps the two. For example, NORMAL with
        // flipHorizontal turns the first pair (0, 1) into (1, 1).
        return i == 0.0f ? 1.0f : 0.0f;
    }
}
