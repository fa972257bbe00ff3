/*
 * A LinearLayoutManager whose smooth scrolls run at a configurable speed given in milliseconds per
 * inch of travel. The first two constructors set that speed, and the orientation one keeps the
 * field's default. Each smoothScrollToPosition call builds a LinearSmoothScroller that reads the
 * current value.
 */
package com.video.master.function.joke.helper;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SlowLinearLayoutManger extends LinearLayoutManager {
    /**
     * Milliseconds to scroll one inch. The Context-only constructor passes 200, while the
     * orientation constructor leaves it at 150.
     */
    private float scrollSpeed = 150f;

    public SlowLinearLayoutManger(Context context, float scrollSpeedmillis) {
        super(context);
        scrollSpeed = scrollSpeedmillis;
    }

    public SlowLinearLayoutManger(Context context) {
        this(context, 200f);
    }

    public SlowLinearLayoutManger(Context context, int orientation) {
        super(context, orientation, false);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Dividing by dpi turns milliseconds per inch into milliseconds per pixel. 200 ms
                // on a 400 dpi screen gives 0.5 ms per pixel, so a 1000 px scroll takes about 500
                // ms.
                return scrollSpeed / displayMetrics.densityDpi;
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
