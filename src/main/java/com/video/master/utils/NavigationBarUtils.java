package com.video.master.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Size of the system navigation bar.
 */
public class NavigationBarUtils {

    /** The height the system declares for the navigation bar, 0 if it declares none. */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Returns the height the platform declares, even on devices where no bar is shown.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }
}
