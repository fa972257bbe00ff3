/*
 * An ImageButton that resizes itself while being measured so that its drawable keeps its aspect
 * ratio. The constructor reads two optional ratio fields from the ScaledImageButton styleable
 * attributes. onMeasure may scale the incoming width or height by these ratios, derives the other
 * side from the drawable's intrinsic size, and passes the adjusted specs to ImageButton.
 */
package com.video.master.ad.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.zalmevik.video.master.R;

public class ScaledImageButton extends ImageButton {
    /**
     * These are fractions applied to the measured width and height; a value of 0 or less leaves
     * that side unscaled.
     */
    float widthRatio = 0.0f;//宽度比例
    float heightRatio = 0.0f;


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams params = getLayoutParams();
        Drawable d = getDrawable();
        // A missing drawable counts as 1x1, so the aspect ratio falls back to square.
        int dw = d == null ? 1 : d.getIntrinsicWidth(); //drawable的宽高
        int dh = d == null ? 1 : d.getIntrinsicHeight();

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A layout width of 0 with a non-zero height keeps the height and derives the width,
        // keeping the parent's mode. With height 200, heightRatio 0.5 and a 300x150 drawable, the
        // height becomes 100 and the width 100*300/150 = 200.
        if (params.width == 0 && params.height != 0) {
            if (heightRatio > 0) {
                height = (int) (height * heightRatio);//如果设置了高度比例 高度
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, heightMode);
            }
            //固定高度拉伸宽度
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(height * dw / dh, widthMode);
        } else if (params.width != 0 && params.height == 0) {
            if (widthRatio > 0) {
                width = (int) (width * widthRatio);//如果设置了宽度比例
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, widthMode);
            }
            //固定宽度拉伸高度
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * dh / dw, heightMode);
        } else if (widthRatio > 0 || heightRatio > 0) {
            // Here neither side or both sides are 0 in the layout params, so the scaled box is
            // fitted to the drawable along its tighter side, using integer division. For a 400x300
            // box and a 200x100 drawable, 400/200 = 2 is less than 300/100 = 3, so h becomes
            // 400*100/200 = 200 and both specs become EXACTLY.
            int w = (widthRatio > 0) ? (int) (width * widthRatio) : width;
            int h = (heightRatio > 0) ? (int) (height * heightRatio) : height;
            if (w / dw < h / dh) {
                h = w * dh / dw;//宽度比例适配
            } else {
                w = h * dw / dh;//高度比例适配
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public ScaledImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaledImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Indexes 0 and 1 of the styleable array hold the width and height ratios. Any read
        // failure leaves them at 0, and the array is recycled in every case.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ScaledImageButton, 0, 0);

        try {
            widthRatio = array.getFloat(0, 0.0f);
            heightRatio = array.getFloat(1, 0.0f);
        } catch (Exception e) {

        } finally {
            array.recycle();
        }
    }
}
