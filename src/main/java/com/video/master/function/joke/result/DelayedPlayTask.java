/*
 * The last step of ResumeStrategy's loading sequence stops playback, re-enables the host's
 * controls, resets the loading overlay, and sets ready so that refresh calls are accepted.
 */
package com.video.master.function.joke.result;

import com.video.master.application.WowApplication;
import com.video.master.function.edit.text.view.LoadingOverlay;

class DelayedPlayTask implements Runnable {
    final ResumeStrategy owner;

    DelayedPlayTask(ResumeStrategy instance) {
        this.owner = instance;
    }

    @Override
    public void run() {
        owner.host.stopPlayback();
        owner.host.getJokeHost().setControlsEnabled(true);
        LoadingOverlay.getInstance(WowApplication.getApp()).reset();
        owner.ready = true;
    }
}
