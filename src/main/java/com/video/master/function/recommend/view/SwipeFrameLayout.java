/*
 * After inflation, rebuilds the child list so that any RightToClickSwipeDeck child is added last.
 * In a FrameLayout this draws it above all its siblings, and the other children keep their order.
 * Both constructors turn clipping off, so content can draw past this layout's bounds.
 */
package com.video.master.function.recommend.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class SwipeFrameLayout extends FrameLayout {
    public SwipeFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClipChildren(false);
    }

    public SwipeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }


    /**
     * 保证SwipeDeck可以在最上面
     */

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // 得到child的数量
        int cCount = getChildCount();
        getLayoutParams();

        // 得到当前view的实例，并调用addViewInLayout
        ArrayList<View> tempList = new ArrayList<View>();
        View swipe = null;
        for (int i = 0; i < cCount; i++) {
            View temp = getChildAt(i);
            // If more than one deck is present, only the last one found is re-added.
            if (!(temp instanceof RightToClickSwipeDeck)) {
                tempList.add(temp);
            } else {
                swipe = getChildAt(i);
            }
        }
        removeAllViews();
        removeAllViewsInLayout();
        for (View view : tempList) {
            // addViewInLayout with preventRequestLayout set to true re-attaches each view with its
            // own params, without a layout pass per view. The invalidate and requestLayout calls
            // below then trigger a single pass.
            addViewInLayout(view, -1, view.getLayoutParams(), true);//强制布局调用ViewGroup的addViewInLayout方法在当然的自组类添加view.
        }
        if (swipe != null) {
            addViewInLayout(swipe, -1, swipe.getLayoutParams(), true);//强制布局调用ViewGroup的addViewInLayout方法在当然的自组类添加view.
        }

        invalidate();
        requestLayout();
    }
}
