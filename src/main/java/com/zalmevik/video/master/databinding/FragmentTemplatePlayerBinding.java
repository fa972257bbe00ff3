/*
 * Abstract base for the template player fragment binding. Of the two views its subclass passes in,
 * only the GpuVideoPlayerView is kept, as the public non-null field playerView.
 */
package com.zalmevik.video.master.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.video.master.function.template.editpage.module.GpuVideoPlayerView;

public abstract class FragmentTemplatePlayerBinding extends ViewDataBinding {
  @NonNull
  public final GpuVideoPlayerView playerView;

  protected FragmentTemplatePlayerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView ivCover, GpuVideoPlayerView playerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.playerView = playerView;
  }
}
