/*
 * Abstract base for the subscribe video fragment binding. Its constructor takes four views from
 * FragmentSubscribeVideoBindingImpl in a fixed order and forwards only the component, the root and
 * the field count to ViewDataBinding.
 */
package com.zalmevik.video.master.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class FragmentSubscribeVideoBinding extends ViewDataBinding {
  protected FragmentSubscribeVideoBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FrameLayout middleContainer, TextView refFooterDesc,
      FrameLayout toolbarActionLayout, FrameLayout topContainer) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
