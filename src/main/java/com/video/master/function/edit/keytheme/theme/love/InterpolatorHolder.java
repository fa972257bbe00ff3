/*
 * Holds one package-private cubic Bézier interpolator, created once when the class initializes.
 */
package com.video.master.function.edit.keytheme.theme.love;

import android.view.animation.Interpolator;

import com.video.master.utils.CubicBezier;

class InterpolatorHolder {
    static final Interpolator interpolator = new CubicBezier(0.33f,0,0.67f,1);
}
