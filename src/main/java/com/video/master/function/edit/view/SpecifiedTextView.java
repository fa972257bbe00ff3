/*
 * Text view that applies a typeface from the app's assets when it is attached to a window. The
 * font path comes from the first attribute of its SpecifiedTextView styleable. When that attribute
 * is absent or empty, the path comes from a default string resource instead.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalmevik.video.master.R;

public class SpecifiedTextView extends AppCompatTextView {
    private Context context;
    private String fontPath;

    public SpecifiedTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpecifiedTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        // Without XML attributes fontPath stays null, and onAttachedToWindow falls back to the
        // default font.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SpecifiedTextView);
            // Index 0 is the first attribute declared in the styleable, and recycling the array
            // right after reading returns it to the pool for reuse.
            fontPath = array.getString(0);
            array.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // In the layout preview no font is loaded.
        if (isInEditMode()) {
            return;
        }

        if (TextUtils.isEmpty(fontPath)) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.font_current_style));
            setTypeface(typeface);
        } else {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            setTypeface(typeface);
        }

    }
}
