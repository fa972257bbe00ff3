/*
 * Frame layout that draws only a left-hand share of itself equal to a progress fraction, clipping
 * its background and children together.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ProgressLayout extends FrameLayout {
    private float progress = 1.0f;

    public ProgressLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDrawing();
    }

    public ProgressLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawing();
    }

    private void initDrawing() {
        // Without this, a ViewGroup with no background skips draw, and the clipping override would
        // never run.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        // Example: a width of 200 with progress 0.4 clips to x 0 to 80, while the default 1.0
        // shows everything.
        canvas.clipRect(0, 0, getWidth() * progress, getHeight());
        super.draw(canvas);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // postInvalidate can be called from threads other than the UI thread.
        postInvalidate();
    }
}
