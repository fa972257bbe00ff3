/*
 * Base for the effect-style home binding: three zoom containers are kept as public fields, and a
 * bindable ViewClickListener receives their clicks through the subclass. The constructor takes 11
 * views in fixed order and stores only the three containers.
 */
package com.zalmevik.video.master.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.video.master.common.ui.zoom.ZoomLinearLayout;
import com.video.master.function.edit.view.SpecifiedBoldTextView;
import com.video.master.function.edit.view.SpecifiedTextView;
import com.video.master.function.home.listener.ViewClickListener;

public abstract class HomeCreateEffectStyleLayoutBinding extends ViewDataBinding {
    /**
     * Bindable so setItem can report property id 1; while it is null, clicks on the containers are
     * ignored.
     */
    @Bindable
    protected ViewClickListener mItem;
    @NonNull
    public final ZoomLinearLayout firstZoomLinearLayout;
    @NonNull
    public final ZoomLinearLayout secondZoomLinearLayout;
    @NonNull
    public final ZoomLinearLayout thirdZoomLinearLayout;

    /**
     * The subclass casts each slot to the type of the matching parameter, so the order here and
     * there must stay in step.
     */
    protected HomeCreateEffectStyleLayoutBinding(
        Object _bindingComponent,
        View _root,
        int _localFieldCount,
        ImageView firstImageView,
        ImageView secondImageView,
        ImageView thirdImageView,
        ImageView fourthImageView,
        SpecifiedBoldTextView boldTextView,
        SpecifiedTextView firstTextView,
        SpecifiedTextView secondTextView,
        SpecifiedTextView thirdTextView,
        ZoomLinearLayout firstZoomLinearLayout,
        ZoomLinearLayout secondZoomLinearLayout,
        ZoomLinearLayout thirdZoomLinearLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.firstZoomLinearLayout = firstZoomLinearLayout;
        this.secondZoomLinearLayout = secondZoomLinearLayout;
        this.thirdZoomLinearLayout = thirdZoomLinearLayout;
    }
}
