package com.video.master.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * dp to pixel conversion by the display density, screen size and dimension resources. The
 * conversions round to the nearest pixel.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 1.5 dp at density 3 is 4.5, which gives 5 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(Context context, int dp) {
        return dpToPx(context, (float) dp);
    }

    /**
     * For callers without a context: the system display metrics.
     */
    public static int dp2px(float dp) {
        // Uses the system resources rather than an activity's, so configuration that applies only
        // to a context is not taken into account.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Height of the navigation bar from the system dimension; 0 where the system has none.
     */
    public static int getNavBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looked up by name because the dimension is internal to the platform. An id of 0 means it
        // is absent.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static float getDimension(Context context, int dimenId) {
        return context.getResources().getDimension(dimenId);
    }

    public static int getDimensionPixelSize(Context context, int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }

    public static int getDimensionPixelOffset(Context context, int dimenId) {
        return context.getResources().getDimensionPixelOffset(dimenId);
    }

    /**
     * Width of one of {@code columns} equal items across the screen, with {@code spacingDp} between
     * the items and at both edges.
     */
    public static int calculateItemSize(Context context, int spacingDp, int columns) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The spacing counts columns + 1 times. For example, 1080 px with 3 columns and 8 dp at
        // density 3 (24 px) gives (1080 - 96) / 3 = 328.
        return (metrics.widthPixels - dpToPx(context, spacingDp) * (columns + 1)) / columns;
    }
}
