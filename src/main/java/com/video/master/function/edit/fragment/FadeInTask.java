/*
 * Carries what an export needs from startExport to FadeInListener. When run, it fades the progress
 * layout from alpha 0 to 1 over 400 ms with a decelerating curve. startExport posts it on the
 * progress view after adding that view, so the fade starts on a later UI pass. The attached
 * listener does the real export start, so recording is delayed by the length of the fade.
 */
package com.video.master.function.edit.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.video.master.av.edit.VideoRecorder;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.gpuimage.filter.FilterGroup;

class FadeInTask implements Runnable {
  final VideoEditTopFragment fragment;
  final LinearLayout layout;
  final String path;
  final VideoEditActivity activity;
  final FilterGroup filterGroup;
  final EditMediaItem item;
  final VideoRecorder recorder;

  FadeInTask(VideoEditTopFragment fragment, LinearLayout linearLayout, String path,
      VideoEditActivity videoEditActivity, FilterGroup filterGroup, EditMediaItem editMediaItem,
      VideoRecorder videoRecorder) {
    this.fragment = fragment;
    this.layout = linearLayout;
    this.path = path;
    this.activity = videoEditActivity;
    this.filterGroup = filterGroup;
    this.item = editMediaItem;
    this.recorder = videoRecorder;
  }

  @Override
  public void run() {
	  // Animates the layout's alpha property from 0; startExport has already set it to 0, so there
	  // is no visible jump.
	  Animator fadeInAnim = ObjectAnimator.ofPropertyValuesHolder(this.layout, PropertyValuesHolder.ofFloat("Alpha", 0.0f, 1.0f));
	  fadeInAnim.setDuration(400);
	  fadeInAnim.setInterpolator(new DecelerateInterpolator());
	  // The listener's onAnimationEnd starts the recorder, so this must be attached before
	  // start().
	  fadeInAnim.addListener(new FadeInListener(this));
	  fadeInAnim.start();
  }
}
