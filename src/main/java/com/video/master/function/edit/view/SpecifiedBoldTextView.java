/*
 * Text view that switches to a bold typeface each time it is attached to a window. The font is
 * loaded from the app's assets, at a path held in a string resource.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalmevik.video.master.R;

public class SpecifiedBoldTextView extends AppCompatTextView {
    private Context context;

    public SpecifiedBoldTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpecifiedBoldTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The layout preview skips the asset load and keeps the default typeface.
        if (isInEditMode()) {
            return;
        }

        // The typeface is created from assets again on every attach; nothing is cached between
        // attaches.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.font_current_style_bold));

        setTypeface(typeface);

    }
}
