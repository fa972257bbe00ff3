package com.video.master.image.gl;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and the integer maths of the tile levels.
 */
class DisplayUtils {

    /** A screen whose long side has 1920 px or more takes the larger tiles. */
    static boolean isLargeDisplay(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Only the long side is checked, so 1080x1920 counts in either orientation.
        return Math.max(metrics.widthPixels, metrics.heightPixels) >= 1920;
    }

    /** Largest n with 2^n not above value, e.g. 3.9 gives 1 and 0.3 gives -2. */
    static int floorLog2(float value) {
        // value must be positive and finite. At 0 the first loop never ends, and at infinity the
        // second never ends.
        int n = 0;
        while (value < 1f) {
            value *= 2f;
            n--;
        }
        while (value >= 2f) {
            value /= 2f;
            n++;
        }
        return n;
    }

    static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }
}
