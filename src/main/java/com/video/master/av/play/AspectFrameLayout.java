package com.video.master.av.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FrameLayout kept at a width/height ratio. By default the height follows the measured width; with
 * auto fit the largest box of that ratio that fits in both the given width and height is used.
 * A ratio of 0 or less measures as a plain FrameLayout.
 */
public class AspectFrameLayout extends FrameLayout {

    private double aspectRatio = -1;
    private boolean autoFit = false;

    public AspectFrameLayout(Context context) {
        super(context);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAspectRatio(double aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public void setAutoFit(boolean autoFit) {
        if (this.autoFit != autoFit) {
            this.autoFit = autoFit;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            int horizontalPadding = getPaddingLeft() + getPaddingRight();
            int verticalPadding = getPaddingTop() + getPaddingBottom();
            // Padding is taken off first so the ratio applies to the content box, then added back.
            int width = MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding;
            int height = MeasureSpec.getSize(heightMeasureSpec) - verticalPadding;
            boolean heightBounded = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED;
            // Width is cut only when the height is bounded and the width is too wide for it: a
            // 16:9 ratio in 1080x500 gives 889x500.
            if (autoFit && heightBounded && width > height * aspectRatio) {
                width = (int) Math.round(height * aspectRatio);
            } else {
                // Otherwise the height follows the width, also when the height is unspecified:
                // 1080 at 16:9 gives 608.
                height = (int) Math.round(width / aspectRatio);
            }
            // Both sizes go on as EXACTLY so the children measure against the kept ratio.
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width + horizontalPadding, MeasureSpec.EXACTLY);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height + verticalPadding, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
