/*
 * Overlay that swallows taps on an inner view and removes itself from its parent when one child is
 * clicked. It also removes itself when a press lands inside a rectangle set by setTouchRange.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalmevik.video.master.R;

public class TouchDismissOverlayView extends RelativeLayout {
    /**
     * Bounds are in this view's own coordinates, the same space as MotionEvent getX and getY. All
     * four are zero until setTouchRange is called.
     */
    int left, right, top, bottom;

    public TouchDismissOverlayView(Context context) {
        super(context);
        View rootView = LayoutInflater.from(context).inflate(R.layout.gm, this, true);
        View v = rootView.findViewById(R.id.a47);
        View root_v = rootView.findViewById(R.id.a3y);
        root_v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        setWillNotDraw(false);
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup vg = (ViewGroup) getParent();
                vg.removeView(TouchDismissOverlayView.this);
            }
        });
    }

    public void setTouchRange(int l, int r, int t, int b) {
        left = l;
        right = r;
        top = t;
        bottom = b;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Example: with a range of 10, 110, 20, 220, a press at 50, 100 removes the overlay but a
        // press at 120, 100 does not. This only sees presses that reach the overlay itself, not
        // ones that its clickable children handle.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (ev.getX() >= left && ev.getX() <= right
                    && ev.getY() >= top && ev.getY() <= bottom) {
                ((ViewGroup) getParent()).removeView(TouchDismissOverlayView.this);
            }
        }
        // The superclass result is returned whether or not the overlay was removed.
        return super.onTouchEvent(ev);
    }
}
