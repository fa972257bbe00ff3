package com.video.master.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public class KeyboardUtils {

    public interface KeyboardHeightListener {
        void onKeyboardHeightChanged(int height);
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // With no focused view, the decor view's token still names the window.
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Reports the height the keyboard covers at the bottom of the window each time it changes
     * (0 once it is hidden), measured from the window's visible frame.
     */
    public static void addKeyboardHeightListener(Activity activity, final KeyboardHeightListener listener) {
        final View decor = activity.getWindow().getDecorView();
        final int[] last = {0};
        // root height, and the smallest bottom gap seen at that height (system bars, no keyboard)
        final int[] base = {-1, 0};
        // This runs on every layout pass of the window; only changed heights reach the listener.
        decor.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            decor.getWindowVisibleDisplayFrame(visible);
            int rootHeight = decor.getRootView().getHeight();
            int gap = rootHeight - visible.bottom;
            // A new root height, as after rotation or a resize, restarts the baseline from the
            // current gap.
            if (rootHeight != base[0]) {
                base[0] = rootHeight;
                base[1] = gap;
            }
            base[1] = Math.min(base[1], gap);
            // Example: root 2000 px, baseline gap 100 for the navigation bar, keyboard shown with
            // visible.bottom 1200. That gives a gap of 800 and a reported height of 700.
            int height = Math.max(0, gap - base[1]);
            if (height != last[0]) {
                last[0] = height;
                listener.onKeyboardHeightChanged(height);
            }
        });
    }
}
