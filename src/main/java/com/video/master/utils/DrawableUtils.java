package com.video.master.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public final class DrawableUtils {
    private DrawableUtils() {
    }

    /** A background of normalColor that shows pressedColor while pressed; corners of radius px. */
    public static Drawable createSelectorDrawable(int normalColor, int pressedColor, int radius) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, roundRect(pressedColor, radius));
        selector.addState(new int[]{}, roundRect(normalColor, radius));
        return selector;
    }

    private static Drawable roundRect(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
