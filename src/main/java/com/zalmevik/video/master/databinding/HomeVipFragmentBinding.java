/*
 * Declares the typed view references and the bindable view model for the VIP home layout. The
 * generated subclass finds the views, passes them into the protected constructor, and implements
 * setViewModel together with the logic that writes view-model values into these views.
 */
package com.zalmevik.video.master.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.video.master.common.ui.zoom.ZoomFrameLayout;
import com.video.master.function.edit.view.SpecifiedBoldTextView;
import com.video.master.function.edit.view.SpecifiedTextView;
import com.video.master.function.home.home2.HomeVipViewModel;

import pl.droidsonroids.gif.GifImageView;

public abstract class HomeVipFragmentBinding extends ViewDataBinding {
  @NonNull
  public final ImageView badgeIconLeft;

  @NonNull
  public final ImageView badgeIconRight;

  @NonNull
  public final SpecifiedBoldTextView boldTitleText;

  @NonNull
  public final GifImageView gifBottom;

  @NonNull
  public final GifImageView gifMiddle;

  @NonNull
  public final GifImageView gifTop;

  @NonNull
  public final SpecifiedTextView originalPriceText;

  @NonNull
  public final SpecifiedTextView priceText;

  @NonNull
  public final SpecifiedTextView titleText;

  @NonNull
  public final ZoomFrameLayout zoomFrameCenter;

  @NonNull
  public final ZoomFrameLayout zoomFrameLeft;

  @NonNull
  public final ZoomFrameLayout zoomFrameRight;

  @NonNull
  public final ZoomFrameLayout zoomFrameTop;

  /**
   * Read by the subclass's executeBindings on each pass and written by its setViewModel, which
   * also marks the binding dirty and requests a rebind.
   */
  @Bindable
  protected HomeVipViewModel viewModel;

  /**
   * The local field count tells the base class how many observable slots updateRegistration may
   * use. The view arguments are taken from the subclass's bindings array, each cast from a fixed
   * slot.
   */
  protected HomeVipFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ZoomFrameLayout zoomFrameTop, ZoomFrameLayout zoomFrameLeft,
      ZoomFrameLayout zoomFrameCenter, ZoomFrameLayout zoomFrameRight,
      SpecifiedTextView titleText, SpecifiedTextView priceText,
      SpecifiedTextView originalPriceText, SpecifiedBoldTextView boldTitleText, GifImageView gifTop,
      GifImageView gifMiddle, GifImageView gifBottom, ImageView ivBgLeft, ImageView ivBgCenter,
      ImageView ivBgRight, ImageView badgeIconLeft, ImageView badgeIconRight, ImageView ivBg,
      ImageView ivBgFlash) {
    super(_bindingComponent, _root, _localFieldCount);
    this.zoomFrameTop = zoomFrameTop;
    this.zoomFrameLeft = zoomFrameLeft;
    this.zoomFrameCenter = zoomFrameCenter;
    this.zoomFrameRight = zoomFrameRight;
    this.titleText = titleText;
    this.priceText = priceText;
    this.originalPriceText = originalPriceText;
    this.boldTitleText = boldTitleText;
    this.gifTop = gifTop;
    this.gifMiddle = gifMiddle;
    this.gifBottom = gifBottom;
    this.badgeIconLeft = badgeIconLeft;
    this.badgeIconRight = badgeIconRight;
  }

  /**
   * Implementations store the model, mark it dirty and request a rebind. Passing null makes every
   * text value read on the next pass come out null.
   */
  public abstract void setViewModel(@Nullable HomeVipViewModel viewModel);
}
