package com.video.master.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Guards one screen's buttons against repeated taps: a click within the interval after the last
 * accepted click, on any view, is fast and should be ignored.
 */
public class ClickFilter {
    private static final long DEFAULT_INTERVAL_MS = 500L;

    private final long intervalMs;
    /**
     * 0 means no click has been accepted yet, so the first click always passes.
     */
    private long lastClickTime;

    public ClickFilter() {
        this(DEFAULT_INTERVAL_MS);
    }

    public ClickFilter(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    /**
     * The view argument is not read, so all views share one timestamp. A rejected click does not
     * restart the interval.
     */
    public boolean isFastClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < intervalMs) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
