/*
 * A LinearLayout that adds only its two constructors, an empty back-press listener interface, and
 * a setter for that listener whose body is empty.
 */
package com.video.master.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class ScreenOnLinearLayout extends LinearLayout {
    public ScreenOnLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenOnLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackPressedListener(BackPressedListener listener) {

    }

    /**
     * 返回按键点击之后的监听
     *
     */
    public interface BackPressedListener {
    }
}
