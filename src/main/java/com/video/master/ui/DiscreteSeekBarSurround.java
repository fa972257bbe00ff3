package com.video.master.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame around a {@link DiscreteSeekBar} that the duration panel reaches the slider through.
 */
public class DiscreteSeekBarSurround extends FrameLayout {
    private final DiscreteSeekBar seekBar;

    public DiscreteSeekBarSurround(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Made in code with no attributes, so attributes given to the surround do not reach the
        // slider. It fills the frame.
        seekBar = new DiscreteSeekBar(context, null);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public DiscreteSeekBar getDiscreteSeekBar() {
        return seekBar;
    }
}
