/*
 * Starts an export once the progress overlay begins its fade-in. At animation start it checks that
 * the source file still exists, then shows the overlay, prepares the audio recombine and pauses
 * playback. When the animated background is visible, it also reports the theme save and bakes the
 * background's frames into the export's filter group. Recording begins only when the fade ends, so
 * the filter group is complete by then.
 */
package com.video.master.function.edit.fragment;

import android.animation.Animator;
import android.view.View;

import com.video.master.function.share.ShareReporter;
import com.video.master.utils.file.FileUtils;
import com.zalmevik.video.master.R;

class FadeInListener implements Animator.AnimatorListener {
  final FadeInTask task;

  FadeInListener(FadeInTask task) {
    this.task = task;
  }

  @Override
  public void onAnimationStart(Animator animator) {
    // A missing source file ends the activity with the video-not-exist error.
    if (!FileUtils.fileExists(task.path)) {
      task.activity.finishWithError(R.string.video_not_exist);
    } else {
      task.layout.setVisibility(View.VISIBLE);
      task.fragment.combineAudio();
      task.fragment.getPlayerFragment().pausePlayback();

      if (task.fragment.getPlayerFragment().getAnimBackground().getVisibility() == View.VISIBLE) {
        task.fragment.getPlayerFragment().getAnimBackground().cancelPendingTasks();

        ShareReporter.reportEditThemeSave(task.activity.readThemeBean().getId(),
            task.activity.readThemeBean().getName(),
            task.fragment.getEditStateHolder().getTextFragment().getTextSummary());

        // The background frames are sized to the source item's own width and height, not to a
        // chosen output resolution.
        task.fragment.applyFinalFrames(task.filterGroup,
            task.item.getMediaInfo().getWidth(), task.item.getMediaInfo().getHeight());
      }
    }
  }

  @Override
  public void onAnimationEnd(Animator animator) {
    // Runs after onAnimationStart has added any overlay filter to the recorder's filter group.
    task.recorder.startRecording();
  }

  @Override
  public void onAnimationCancel(Animator animator) {
  }

  @Override
  public void onAnimationRepeat(Animator animator) {
  }
}
