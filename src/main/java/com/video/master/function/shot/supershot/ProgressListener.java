/*
 * Forwards frame-loading progress into SuperShotActivity. Each report is added to the activity's
 * shared progressAccum, and a ProgressUpdater posted to the UI thread redraws the dialog.
 */
package com.video.master.function.shot.supershot;

import com.video.master.function.edit.animbackground.AnimFrameLoader;

class ProgressListener implements AnimFrameLoader.ProgressListener {
    final SuperShotActivity activity;
    final int totalCount;

    ProgressListener(SuperShotActivity activity, int count) {
        this.activity = activity;
        this.totalCount = count;
    }

    @Override
    public void onProgress(float progress) {
        this.activity.progressAccum += progress;
        this.activity.runOnUiThread(new ProgressUpdater(this));
    }
}
