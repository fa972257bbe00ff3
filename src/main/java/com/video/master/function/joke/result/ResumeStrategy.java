/*
 * Loads a video behind a black loading overlay with the host's controls disabled, then applies the
 * filters in delayed steps and hands over to DelayedPlayTask, which finishes loading. Face changes
 * are ignored until that task has set ready.
 */
package com.video.master.function.joke.result;

import android.graphics.Color;

import com.video.master.application.WorkerThreads;
import com.video.master.application.WowApplication;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.text.view.LoadingOverlay;
import com.video.master.function.joke.base.JokeVideoHost;

public class ResumeStrategy implements FaceJokeStrategy {

    JokeVideoHost host;

    /**
     * Stays false until DelayedPlayTask sets it through package access; refresh returns early
     * until then.
     */
    boolean ready;

    @Override
    public void setHost(JokeVideoHost host) {
        this.host = host;
    }

    @Override
    public void refresh() {
        JokeVideoHost target = host;
        if (target == null || !ready) {
            return;
        }
        // An active player is paused before the filters are rebuilt and the preview replays from
        // the start.
        if (target.getPlayer().isPlayerActive()) {
            target.getPlayer().pausePlayer();
        }
        target.applyFilter(true, null);
        target.refreshPreview();
    }

    @Override
    public void setVideoSource(EditMediaItem mediaItem) {
        JokeVideoHost target = host;
        if (target == null) {
            return;
        }
        target.getJokeHost().setControlsEnabled(false);
        LoadingOverlay loadingOverlay = LoadingOverlay.getInstance(WowApplication.getApp());
        // The cast requires the owner to be a FaceJokeVideoFragment; the overlay covers its aspect
        // layout.
        loadingOverlay.show(((FaceJokeVideoFragment) target.getOwner()).aspectLayout, Color.BLACK, null);
        target.runWhenReady(() -> {
            target.setMediaData(mediaItem);
            // The filter is applied 600 ms after the media data has been set.
            // The callback chain then finishes loading.
            WorkerThreads.runOnMainDelayed(() -> {
                // DelayedPlayTask is queued only from the filter-applied callback, so it runs 200
                // ms after the filter has been applied.
                target.applyFilter(false, () -> {
                    WorkerThreads.runOnMainDelayed(new DelayedPlayTask(ResumeStrategy.this), 200L);
                });
                // A redraw is requested together with the filter change.
                target.getRenderer().requestRender();
            }, 600L);
        });
    }
}
