package com.video.master.utils;

import android.view.animation.PathInterpolator;

/**
 * Easing along the cubic Bezier curve from (0,0) to (1,1) with control points (x1,y1) and (x2,y2),
 * as in CSS cubic-bezier().
 */
public class CubicBezier extends PathInterpolator {

    /**
     * For example, (0.25, 0.1, 0.25, 1) gives the CSS "ease" curve.
     */
    public CubicBezier(float x1, float y1, float x2, float y2) {
        super(x1, y1, x2, y2);
    }
}
