/*
 * Text view that shrinks while pressed via OvershootZoomHelper and can load a custom font from the
 * app's assets. The two-argument constructor reads the asset path from the ZoomTypeFaceTextView
 * attributes. The typeface is created again each time the view is attached to a window. Touch,
 * scroll, size and draw calls go to the helper as in the other zoom views.
 */
package com.video.master.common.ui.zoom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.zalmevik.video.master.R;

public class ZoomTypeFaceTextView extends AppCompatTextView implements OvershootZoomHelper.OvershootZoomTarget {
    /**
     * Set only by the two-argument constructor and used to open the assets.
     */
    private Context context;
    private String fontAsset;
    private final OvershootZoomHelper helper = new OvershootZoomHelper(this);

    @Override
    public void drawContent(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public boolean dispatchTouch(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        this.helper.updateScroll();
    }

    @Override
    public void draw(Canvas canvas) {
        this.helper.drawZoomed(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The three-argument constructor leaves fontAsset null, which isEmpty treats as empty, so
        // no font is loaded in that case.
        if (!TextUtils.isEmpty(this.fontAsset)) {
            setTypeface(Typeface.createFromAsset(this.context.getAssets(), this.fontAsset));
        }
    }

    public int getMaxDepth() {
        return this.helper.getMaxDepth();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.helper.setPivot(w, h, oldw, oldh);
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return this.helper.onTouch(motionEvent);
    }

    public void setMaxDepth(int maxDepth) {
        this.helper.setMaxDepth(maxDepth);
    }

    public void setZoom(boolean enabled) {
        // With false, presses no longer animate, but touches still reach the text view.
        this.helper.setEnabled(enabled);
    }

    public ZoomTypeFaceTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.ZoomTypeFaceTextView);
        // Index 0 of the styleable holds the asset path; it is null when the attribute is absent.
        this.fontAsset = attributes.getString(0);
        attributes.recycle();
    }

    public ZoomTypeFaceTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
