package com.video.master.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Drawables built in code.
 */
public class DrawableUtils {

    /**
     * A background of {@code normalColor} that turns {@code pressedColor} while pressed, with
     * corners rounded by {@code radius} px.
     */
    public static Drawable createSelectorDrawable(int normalColor, int pressedColor, int radius) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, roundRect(pressedColor, radius));
        // The empty state set matches every state, and StateListDrawable takes the first match, so
        // this entry has to come after the pressed one.
        selector.addState(new int[]{}, roundRect(normalColor, radius));
        return selector;
    }

    private static GradientDrawable roundRect(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
