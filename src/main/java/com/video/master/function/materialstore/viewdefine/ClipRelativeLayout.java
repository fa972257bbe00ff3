/*
 * Shows a full-size plain child view and clips this layout's drawing to a strip from the left edge
 * whose width follows a percent progress. onLayout caches the laid-out size and, whenever it
 * changes, swaps in a new child of that size. setChildViewBg colours the current child, so it does
 * nothing before the first layout. setCurrentProgress turns a percent into a fraction and requests
 * a redraw, and onDraw uses that fraction for the clip width.
 */
package com.video.master.function.materialstore.viewdefine;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;

/**
 * relative的裁剪
 */
public class ClipRelativeLayout extends RelativeLayout {
    private Context context;
    private View childView;
    private float progress;//0到1
    private int width;
    private int height;

    public ClipRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // ViewGroups skip onDraw by default, so clearing this flag is what lets the clip in onDraw
        // run.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a width of 200 and progress 0.5 put the clip's right edge at 102, because the
        // extra 2 pixels reach past the exact edge on both axes.
        canvas.clipRect(0, 0, width * progress + 2, height + 2);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The child is rebuilt only when the size differs, and the new child starts without any
        // background set earlier.
        if(width != getWidth() || height != getHeight()){
            width = getWidth();
            height = getHeight();
            if(childView != null){
                if(indexOfChild(childView) != -1){
                    removeView(childView);
                }
            }
            childView = new View(context);
            LayoutParams layoutParams = new LayoutParams(width, height);
            addView(childView, layoutParams);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setChildViewBg(@DrawableRes int color) {
        if(childView != null){
            childView.setBackgroundResource(color);
            invalidate();
        }
    }

    /**
     * 设置当前进度
     * @param progress 传入的百分比进度
     */
    public void setCurrentProgress(int progress) {
        // Example: 45 becomes 0.45. postInvalidate lets this be called from a non-UI thread.
        this.progress = progress * 1.00f / 100;
        postInvalidate();
    }

}
