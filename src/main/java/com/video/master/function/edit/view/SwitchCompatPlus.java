/*
 * Switch that tints its thumb and track each time the checked state is set, swapping the same two
 * opaque colors between them. When checked, the thumb is white and the track gets the other color,
 * and the reverse when unchecked.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

public class SwitchCompatPlus extends SwitchCompat {
    public SwitchCompatPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchCompatPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void applyTint(boolean isChecked) {
        // The tint is applied only on API 16 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int thumbColor, trackColor;

            if (isChecked) {
                thumbColor = Color.WHITE;
                trackColor = Color.argb(255, 35, 106, 255);
            } else {
                thumbColor = Color.argb(255, 35, 106, 255);
                trackColor = Color.WHITE;
            }

            try {
                // MULTIPLY blends the color with the drawable's own pixels instead of replacing
                // them. A null thumb drawable ends the tinting before the track is touched, and
                // the exception is only printed.
                getThumbDrawable().setColorFilter(thumbColor, PorterDuff.Mode.MULTIPLY);
                getTrackDrawable().setColorFilter(trackColor, PorterDuff.Mode.MULTIPLY);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // toggle in CompoundButton also goes through setChecked, so the tint follows every state
        // change made this way.
        applyTint(checked);
    }
}
