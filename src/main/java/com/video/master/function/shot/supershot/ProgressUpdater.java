/*
 * Runs on the UI thread and shows loading progress as the activity's progressAccum divided by
 * totalCount. For example, an accumulated 1.5 over 3 beans shows 0.5.
 */
package com.video.master.function.shot.supershot;

class ProgressUpdater implements Runnable {
    final ProgressListener listener;

    ProgressUpdater(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.activity.progressDialog != null) {
            float progress = (listener.activity.progressAccum) / listener.totalCount;
            listener.activity.progressDialog.setProgress(progress);
        }
    }
}
