/*
 * Abstract base for the template download fragment binding. It receives six views from
 * FragmentTemplateDownloadBindingImpl and keeps only the sticker progress button, as the public
 * field stickerButton.
 */
package com.zalmevik.video.master.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.video.master.function.edit.view.ProgressLayout;
import com.video.master.function.edit.view.SpecifiedTextView;
import com.video.master.function.edit.view.StickerProgressRoundButton;

public abstract class FragmentTemplateDownloadBinding extends ViewDataBinding {
  @NonNull
  public final StickerProgressRoundButton stickerButton;

  /**
   * Parameters arrive in this order from the Impl's super call, which must be kept in step with
   * them.
   */
  protected FragmentTemplateDownloadBinding(Object _bindingComponent, View _root,
      int _localFieldCount, StickerProgressRoundButton stickerButton, ImageView ivCover, View mask,
      View stickerBg, ProgressLayout progressLayout, SpecifiedTextView progressText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.stickerButton = stickerButton;
  }
}
