/*
 * Base for the edit-style home layout binding: it keeps four zoom containers as public fields and
 * a bindable ViewClickListener that the subclass stores and sends clicks to. The constructor
 * receives 17 views in fixed positional order, and only the four zoom containers are stored.
 */
package com.zalmevik.video.master.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.video.master.common.ui.zoom.ZoomLinearLayout;
import com.video.master.common.ui.zoom.ZoomRelativeLayout;
import com.video.master.function.edit.view.SpecifiedBoldTextView;
import com.video.master.function.edit.view.SpecifiedTextView;
import com.video.master.function.home.listener.ViewClickListener;

public abstract class HomeCreateEditStyleLayoutBinding extends ViewDataBinding {
    @NonNull
    public final ZoomRelativeLayout firstZoomRelativeLayout;
    @NonNull
    public final ZoomRelativeLayout secondZoomRelativeLayout;
    @NonNull
    public final ZoomLinearLayout firstZoomLinearLayout;
    @NonNull
    public final ZoomLinearLayout secondZoomLinearLayout;
    @Bindable
    protected ViewClickListener mItem;

    /**
     * Argument order must match the casts in the subclass constructor; swapping two ImageViews
     * still compiles but binds the wrong views.
     */
    protected HomeCreateEditStyleLayoutBinding(
        Object _bindingComponent,
        View _root,
        int _localFieldCount,
        ImageView firstImageView,
        ImageView secondImageView,
        ImageView thirdImageView,
        ImageView fourthImageView,
        ImageView fifthImageView,
        ImageView sixthImageView,
        ImageView seventhImageView,
        ImageView eighthImageView,
        SpecifiedBoldTextView boldTextView,
        SpecifiedTextView firstTextView,
        SpecifiedTextView secondTextView,
        SpecifiedTextView thirdTextView,
        SpecifiedTextView fourthTextView,
        ZoomRelativeLayout firstZoomRelativeLayout,
        ZoomRelativeLayout secondZoomRelativeLayout,
        ZoomLinearLayout firstZoomLinearLayout,
        ZoomLinearLayout secondZoomLinearLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.firstZoomRelativeLayout = firstZoomRelativeLayout;
        this.secondZoomRelativeLayout = secondZoomRelativeLayout;
        this.firstZoomLinearLayout = firstZoomLinearLayout;
        this.secondZoomLinearLayout = secondZoomLinearLayout;
    }
}
