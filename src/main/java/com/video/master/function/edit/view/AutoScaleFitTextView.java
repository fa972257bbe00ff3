/*
 * Shrinks the text size 1 px at a time, starting from the size read at construction, until the
 * single line fits. It fits to the width left after compound padding and checks again on every
 * layout.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One-line text view that shrinks its text size until the text fits its width, never below half of
 * the size it was given.
 */
public class AutoScaleFitTextView extends AppCompatTextView {
    private float baseTextSize;

    public AutoScaleFitTextView(Context context) {
        this(context, null);
    }

    public AutoScaleFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(1);
        // Size from the layout attributes, the upper bound for every fit.
        baseTextSize = getTextSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fitText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight());
    }

    private void fitText(int available) {
        if (available <= 0 || getText() == null) {
            return;
        }
        String text = getText().toString();
        float current = getTextSize();
        // Starting again from the base lets text grow back after it gets shorter. E.g. a 40 px
        // base stops at 20 px even if the text still overflows.
        float size = baseTextSize;
        getPaint().setTextSize(size);
        while (size > baseTextSize / 2 && getPaint().measureText(text) > available) {
            size -= 1f;
            getPaint().setTextSize(size);
        }
        // setTextSize is called only on a change, since it triggers a new layout; otherwise the
        // paint, changed while measuring, is set back.
        if (size != current) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        } else {
            getPaint().setTextSize(current);
        }
    }
}
