package com.video.master.common.ui.AutofitTextView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose text shrinks to fit its width, driven by {@link AutofitTextHelper} with the
 * AutofitTextView attributes (minTextSize, precision, sizeToFit).
 */
public class AutofitTextView extends AppCompatTextView {
    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Style 0: only the attributes set in the layout apply. With this single two-argument
        // constructor the view is made from layout XML.
        AutofitTextHelper.createFromAttributes(this, attrs, 0);
    }
}
