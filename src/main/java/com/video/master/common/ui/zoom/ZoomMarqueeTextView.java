/*
 * Zoom text view whose marquee scrolls without real focus.
 */
package com.video.master.common.ui.zoom;

import android.content.Context;
import android.util.AttributeSet;

public class ZoomMarqueeTextView extends ZoomTypeFaceTextView {
    // Always report focus so the marquee keeps scrolling.
    @Override
    public boolean isFocused() {
        return true;
    }

    public ZoomMarqueeTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * This constructor goes to the parent's three-argument form, which reads no font attribute.
     */
    public ZoomMarqueeTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
