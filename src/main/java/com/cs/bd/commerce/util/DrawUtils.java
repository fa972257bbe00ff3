package com.cs.bd.commerce.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen density and width, read once from the display metrics, and dp-to-pixel conversion.
 */
public class DrawUtils {
    /**
     * 1.0 until resetDensity runs, so dip2px returns dp unchanged before then.
     */
    public static float sDensity = 1.0f;
    public static int sWidthPixels;

    /**
     * Reads the density and screen width of the given context's display.
     */
    public static void resetDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        sDensity = metrics.density;
        sWidthPixels = metrics.widthPixels;
    }

    /**
     * Converts dp to pixels, rounded to the nearest pixel.
     */
    public static int dip2px(float dipValue) {
        // Adding 0.5 before truncation rounds positive values: e.g. 10 dp at density 2.75 is 27.5,
        // giving 28.
        return (int) (dipValue * sDensity + 0.5f);
    }
}
