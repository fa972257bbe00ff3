/*
 * Abstract base for the subscribe screen binding. ActivitySubscribeLayoutBindingImpl casts each
 * view it finds by id and hands it to this constructor in parameter order. The constructor
 * forwards only the binding component, the root and the local field count to ViewDataBinding, and
 * this class declares no view fields.
 */
package com.zalmevik.video.master.databinding;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;

import com.video.master.av.play.AspectFrameLayout;
import com.video.master.common.ui.zoom.ZoomFrameLayout;
import com.video.master.function.edit.view.SpecifiedBoldTextView;
import com.video.master.function.edit.view.SpecifiedLightTextView;

public abstract class ActivitySubscribeLayoutBinding extends ViewDataBinding {
  /**
   * Parameter order is the contract with the Impl's super call, which passes its casts in exactly
   * this order. Inserting or reordering a parameter must be mirrored there.
   */
  protected ActivitySubscribeLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AspectFrameLayout rootLayout, ImageView ivBack, View middleDividerView,
      View topDividerView, FrameLayout magicFrameContainer, TextView tvToolBarTitle,
      Group toolbarActionGroup, FrameLayout toolbarLayout, GLSurfaceView vGlSurface,
      ImageView ivGlSurfaceLeft, ImageView ivGlSurfaceRight, ImageView ivInfinite, TextView tvBg,
      ZoomFrameLayout refButtonMonth, ZoomFrameLayout refButtonTry,
      ZoomFrameLayout refButtonYearly, TextView refCancelDescription, TextView refFooterDesc,
      SpecifiedLightTextView refGrayDescription, SpecifiedBoldTextView refMonthly,
      SpecifiedBoldTextView refNoThanks, SpecifiedBoldTextView refTry,
      SpecifiedBoldTextView refYearly, TextView tvMonthlyPrice, TextView tvPrice,
      View viewHasClickFlag, TextView tvSlideTips) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
