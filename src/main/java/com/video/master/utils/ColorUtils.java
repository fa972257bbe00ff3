package com.video.master.utils;

import android.graphics.Color;

/**
 * Colour arithmetic.
 */
public class ColorUtils {

    /**
     * Mixes two ARGB colours channel by channel: ratio 0 gives {@code from}, 1 gives {@code to}.
     */
    public static int blendColors(int from, int to, float ratio) {
        float inverse = 1f - ratio;
        // The casts truncate, so 0 and 255 blended at 0.5 give 127. Ratios outside 0 to 1 are not
        // clamped.
        int a = (int) (Color.alpha(from) * inverse + Color.alpha(to) * ratio);
        int r = (int) (Color.red(from) * inverse + Color.red(to) * ratio);
        int g = (int) (Color.green(from) * inverse + Color.green(to) * ratio);
        int b = (int) (Color.blue(from) * inverse + Color.blue(to) * ratio);
        return Color.argb(a, r, g, b);
    }
}
