package com.video.master.utils;

import android.content.Context;

/**
 * Made by the camera renderer when a preview starts, for the application it previews in.
 */
public class PreviewFilter {
    private final Context context;

    public PreviewFilter(Context context) {
        // Keeps the application context, so a passed-in activity is not held.
        this.context = context.getApplicationContext();
    }
}
