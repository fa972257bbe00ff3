/*
 * Declares the view fields for the edit-style config layout binding: a subclass maps the layout's
 * views and passes them in, and seven of them are kept as public final fields for callers to reach
 * directly. The constructor takes 21 views after the usual binding component, root and local field
 * count. Its argument order is positional, so a caller must pass each view in the place its type
 * and name expect.
 */
package com.zalmevik.video.master.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.video.master.common.ui.zoom.ZoomLinearLayout;
import com.video.master.common.ui.zoom.ZoomRelativeLayout;
import com.video.master.function.edit.view.SpecifiedBoldTextView;
import com.video.master.function.edit.view.SpecifiedTextView;

import pl.droidsonroids.gif.GifImageView;

public abstract class HomeCreateEditStyleConfigLayoutBinding extends ViewDataBinding {
    @NonNull
    public final GifImageView firstGifImageView;
    @NonNull
    public final ZoomRelativeLayout firstZoomRelativeLayout;
    @NonNull
    public final GifImageView secondGifImageView;
    @NonNull
    public final ZoomRelativeLayout secondZoomRelativeLayout;
    @NonNull
    public final ZoomRelativeLayout thirdZoomRelativeLayout;
    @NonNull
    public final RelativeLayout relativeLayout;
    @NonNull
    public final ZoomLinearLayout zoomLinearLayout;

    /**
     * _localFieldCount is handed to ViewDataBinding as the number of observable fields this
     * binding tracks, and the subclass passes 0. Each view argument is cast by the caller, so a
     * layout view of another type fails with ClassCastException there, not here.
     */
    protected HomeCreateEditStyleConfigLayoutBinding(
        Object _bindingComponent,
        View _root,
        int _localFieldCount,
        RelativeLayout relativeLayout,
        GifImageView firstGifImageView,
        ImageView firstImageView,
        ImageView secondImageView,
        ImageView thirdImageView,
        ImageView fourthImageView,
        ImageView fifthImageView,
        ImageView sixthImageView,
        ImageView seventhImageView,
        ImageView eighthImageView,
        ImageView ninthImageView,
        GifImageView secondGifImageView,
        SpecifiedBoldTextView boldTextView,
        SpecifiedTextView firstTextView,
        SpecifiedTextView secondTextView,
        SpecifiedTextView thirdTextView,
        SpecifiedTextView fourthTextView,
        ZoomRelativeLayout firstZoomRelativeLayout,
        ZoomRelativeLayout secondZoomRelativeLayout,
        ZoomRelativeLayout thirdZoomRelativeLayout,
        ZoomLinearLayout zoomLinearLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.firstGifImageView = firstGifImageView;
        this.firstZoomRelativeLayout = firstZoomRelativeLayout;
        this.secondGifImageView = secondGifImageView;
        this.secondZoomRelativeLayout = secondZoomRelativeLayout;
        this.thirdZoomRelativeLayout = thirdZoomRelativeLayout;
        this.relativeLayout = relativeLayout;
        this.zoomLinearLayout = zoomLinearLayout;
    }
}
