/*
 * Converts a dp value to whole pixels, scaling by the display's horizontal dpi over 160 and
 * rounding to the nearest pixel.
 */
package com.video.master.function.edit.trim;

import android.content.Context;

public class DensityUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * getDensity(context));
    }

    private static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().xdpi / 160.0f;
    }
}
