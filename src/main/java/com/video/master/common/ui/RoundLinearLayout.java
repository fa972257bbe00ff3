/*
 * A LinearLayout whose drawing is routed through a RoundCornerHelper. Both constructors build the
 * helper, which then receives size changes and radius changes. draw hands the canvas to the
 * helper, and the helper can reach the normal layout drawing through drawContent from the
 * ContentDrawer interface.
 */
package com.video.master.common.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.video.master.ui.RoundCornerHelper;

public class RoundLinearLayout extends LinearLayout implements RoundCornerHelper.ContentDrawer {

    private RoundCornerHelper roundHelper;

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper();
    }

    private void initHelper() {
        this.roundHelper = new RoundCornerHelper(this);
    }

    @Override
    public void drawContent(Canvas canvas) {
        // Calls LinearLayout's own draw and skips the override below; calling draw here instead
        // would re-enter the helper.
        super.draw(canvas);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void draw(Canvas canvas) {
        // super.draw is not called here, so the background and children render only when the
        // helper calls drawContent.
        roundHelper.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The helper receives every size change after the layout has handled it.
        roundHelper.onSizeChanged(w, h, oldw, oldh);
    }

    public void setRoundRadius(float radius) {
        roundHelper.setCornerRadius(radius);
    }

    @TargetApi(11)
    public RoundLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHelper();
    }
}
