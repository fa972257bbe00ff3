/*
 * Text view that switches to a Roboto-style typeface each time it is attached to a window. The
 * font is loaded from the app's assets, at a path held in a string resource.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalmevik.video.master.R;

public class SpecifiedRobotoTextView extends AppCompatTextView {
    private Context context;

    public SpecifiedRobotoTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpecifiedRobotoTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // This runs on every attach, including in the layout preview, and builds a new typeface
        // each time.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.font_current_style_roboto));

        setTypeface(typeface);

    }
}
