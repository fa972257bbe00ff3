/*
 * Overlay that fills itself from a layout, swallows taps on its inner root view so they never
 * reach views underneath, and removes itself from its parent when one particular child is tapped.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalmevik.video.master.R;

public class DismissOverlayView extends RelativeLayout {

    public DismissOverlayView(Context context) {
        super(context);

        // With attachToRoot true the layout becomes a child of this overlay, and the returned view
        // is the overlay itself, so the lookups below search its new children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.gl, this, true);
        View v = rootView.findViewById(R.id.a47);
        View root_v = rootView.findViewById(R.id.a3z);
        // 拦截点击，不让事件传到下层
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
                vg.removeView(DismissOverlayView.this);
            }
        });
        setClipChildren(false);
        setClipToPadding(false);
    }
}
