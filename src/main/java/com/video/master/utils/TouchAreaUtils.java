/*
 * Enlarges the touch target of a small view by installing a TouchDelegate on its parent.
 */
package com.video.master.utils;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public class TouchAreaUtils {
    //扩大点击区域，内容size比较小
    public static void expandClickArea(View touchDelegateView, View view) {
        if (touchDelegateView.getParent() != null) {
            ((View) touchDelegateView.getParent()).post(new Runnable() {
                @Override
                public void run() {
                    touchDelegateView.setEnabled(true);
                    Rect rect = new Rect();
                    view.setEnabled(true);
                    // The rect is in view's parent coordinates, so it lines up only when view and
                    // touchDelegateView share that parent.
                    view.getHitRect(rect);
                    TouchDelegate touchDelegate = new TouchDelegate(rect, touchDelegateView);
                    // The parent is checked again because it may change between post and run; a
                    // parent holds one delegate, so this replaces any earlier one.
                    if (View.class.isInstance(touchDelegateView.getParent())) {
                        ((View) touchDelegateView.getParent()).setTouchDelegate(touchDelegate);
                    }
                }
            });
        }
    }
}
