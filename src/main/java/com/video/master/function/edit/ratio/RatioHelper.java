/*
 * Holds at most one RatioChangeListener and forwards old and new ratio values to it. When no
 * listener is set, notifications are dropped.
 */
package com.video.master.function.edit.ratio;

import android.content.Context;

public class RatioHelper {
    private RatioChangeListener listener;

    public RatioHelper(Context context) {
        context.getApplicationContext();
    }

    public void notifyRatioChanged(int oldValue, int newValue) {
        if (listener != null) {
            listener.onRatioChanged(oldValue, newValue);
        }
    }

    public void setRatioChangeListener(RatioChangeListener ratioChangeListener) {
        // Passing null detaches the listener, because notifyRatioChanged checks for null before
        // calling it.
        listener = ratioChangeListener;
    }

    public interface RatioChangeListener {
        void onRatioChanged(int oldValue, int newValue);
    }
}
