/*
 * A FrameLayout that attaches an AutofitTextHelper to each child when the child is added. The
 * constructor reads the AutofitTextView style attributes once. Each new child's helper gets the
 * enabled flag, and gets the precision and minimum size only when those are positive. The helpers
 * are kept in a weak map keyed by child.
 */
package com.video.master.common.ui.AutofitTextView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalmevik.video.master.R;

import java.util.WeakHashMap;

public class AutofitLayout extends FrameLayout {
    private boolean autofitEnabled;
    private float minTextSize;
    private float precision;
    private WeakHashMap<View, AutofitTextHelper> helpers = new WeakHashMap<>();

    public AutofitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public AutofitLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        boolean enabled = true;
        // -1 means not set; addView applies only positive values, so unset ones leave the helper's
        // own defaults of 6 sp and 0.5.
        int minTextSize = -1;
        float precision = -1;

        if (attrs != null) {
            TypedArray a = context
                    .obtainStyledAttributes(attrs, R.styleable.AutofitTextView, defStyleAttr, 0);

            enabled = a.getBoolean(2, true);
            minTextSize = a.getDimensionPixelSize(0, -1);
            precision = a.getFloat(1, -1);

            a.recycle();
        }

        this.autofitEnabled = enabled;
        this.minTextSize = minTextSize;
        this.precision = precision;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        // Every child must be a TextView; any other view fails this cast after super.addView has
        // already added it.
        TextView v = (TextView) child;
        AutofitTextHelper helper = AutofitTextHelper.createFor(v);
        helper.setEnabled(autofitEnabled);

        if (precision > 0) {
            helper.setPrecision(precision);
        }
        if (minTextSize > 0) {
            helper.setMinTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, minTextSize);
        }

        // Weak keys let an entry drop out once its TextView is no longer reachable from elsewhere.
        helpers.put(v, helper);
    }
}
