/*
 * Abstract base for the template edit screen binding. It exposes nine of the views passed to its
 * constructor as public non-null fields, one of them a ViewStubProxy for an area inflated later.
 * ActivityTemplateEditBindingImpl casts the views it finds into this constructor's parameters, so
 * callers can use fields such as ivBack or viewStub without looking views up.
 */
package com.zalmevik.video.master.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.video.master.function.edit.view.SpecifiedBoldTextView;

public abstract class ActivityTemplateEditBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final View ivExport;

  @NonNull
  public final SpecifiedBoldTextView tvCopy;

  @NonNull
  public final SpecifiedBoldTextView tvExport;

  @NonNull
  public final ImageView ivMore;

  /**
   * Wraps a ViewStub. The real view, and any binding for it, exist only after the stub is inflated
   * through this proxy.
   */
  @NonNull
  public final ViewStubProxy viewStub;

  /**
   * The Impl passes its arguments in exactly this order, so a change here must be mirrored in its
   * super call.
   */
  protected ActivityTemplateEditBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View bottomDivider, FrameLayout contentLayout,
      FrameLayout frameContainer, View divider, ImageView ivBack, ImageView ivCover, View ivExport,
      SpecifiedBoldTextView tvCopy, SpecifiedBoldTextView tvExport, FrameLayout toolbarLayout,
      ImageView ivMore, ViewStubProxy viewStub) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frameContainer = frameContainer;
    this.divider = divider;
    this.ivBack = ivBack;
    this.ivCover = ivCover;
    this.ivExport = ivExport;
    this.tvCopy = tvCopy;
    this.tvExport = tvExport;
    this.ivMore = ivMore;
    this.viewStub = viewStub;
  }
}
