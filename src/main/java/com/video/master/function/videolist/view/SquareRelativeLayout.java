/*
 * Relative layout that is always measured as a square whose side equals its measured width.
 */
package com.video.master.function.videolist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize gives the spec's size for EXACTLY or AT_MOST and 0 for UNSPECIFIED;
        // passing it as an EXACTLY spec for both axes makes height equal width.
        int expandSpec = MeasureSpec.makeMeasureSpec(RelativeLayout.getDefaultSize(0, widthMeasureSpec),
                MeasureSpec.EXACTLY);
        super.onMeasure(expandSpec, expandSpec);
    }
}
