/*
 * Base for a home fragment binding that exposes the root ConstraintLayout, a title TextView and a
 * NestedScrollView, plus a bindable title string whose setter a subclass supplies. The constructor
 * takes twelve views in positional order and keeps only those three.
 */
package com.zalmevik.video.master.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.video.master.common.ui.zoom.ZoomFrameLayout;

public abstract class HomeFunction2FragmentBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout rootLayout;
    @Bindable
    protected String mTitle;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final NestedScrollView scrollView;

    protected HomeFunction2FragmentBinding(
        Object _bindingComponent,
        View _root,
        int _localFieldCount,
        ConstraintLayout rootLayout,
        RelativeLayout headerLayout,
        FrameLayout layout,
        ImageView backImgView,
        ConstraintLayout templateLayout,
        ZoomFrameLayout zoomFrameLayout,
        ImageView styleImg,
        ImageView effectImg,
        LinearLayout luTempLayout,
        TextView titleView,
        NestedScrollView scrollView,
        FrameLayout homeStyleHasSelectLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.titleView = titleView;
        this.scrollView = scrollView;
    }

    public abstract void setTitle(@Nullable String Title);
}
