/*
 * Text view that always reports itself as focused; its constructors only pass through to
 * AppCompatTextView.
 */
package com.video.master.function.edit.music.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeTextView extends AppCompatTextView {
    public MarqueeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * TextView behaviour that depends on focus, such as a marquee, then runs without real focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
