/*
 * Wraps a playback seek bar and its two time labels inside one container view, and forwards every
 * seek bar event to one optional external listener. While the user drags, the thumb is swapped to
 * the pressed drawable with an offset of 8. On release it goes back to the normal drawable with
 * offset 0. The progress and maximum setters also write the formatted time into the matching
 * label, so updates made through this class keep the text and the bar in step.
 */
package com.video.master.function.edit.trim;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.video.master.utils.TouchAreaUtils;
import com.video.master.utils.time.TimeFormatter;
import com.zalmevik.video.master.R;

/**
 * 切换Thumb的逻辑.
 */

public class SeekBarThumbSwitcher implements SeekBar.OnSeekBarChangeListener {
    private Drawable thumbNormal;
    private Drawable thumbPressed;
    private View container;
    private GlobalSeekBar seekBar;
    private TextView currentTimeText;
    private TextView durationText;
    /**
     * Stays null until a non-null listener is set; every callback checks it before forwarding.
     */
    private SeekBar.OnSeekBarChangeListener externalListener = null;
    private View extraView;

    public SeekBarThumbSwitcher(@NonNull View containingView) {
        thumbNormal = containingView.getContext().getResources().getDrawable(R.drawable.j8);
        thumbPressed = containingView.getContext().getResources().getDrawable(R.drawable.j9);
        // The bar, both labels and the extra view are all looked up inside this container, so the
        // container must exist in the view passed in.
        container = containingView.findViewById(R.id.ug);
        seekBar = container.findViewById(R.id.tc);
        currentTimeText = container.findViewById(R.id.u3);
        durationText = container.findViewById(R.id.u4);
        seekBar.setOnSeekBarChangeListener(this);
        TouchAreaUtils.expandClickArea(seekBar, currentTimeText);
        extraView = container.findViewById(R.id.uh);
    }

    public synchronized void setMaxProgress(int maxProgress) {
        durationText.setText(TimeFormatter.formatDuration(maxProgress));
        seekBar.setMax(maxProgress);
    }

    /**
     * Null is ignored, so a listener that has been set cannot be cleared through this method.
     */
    public void setExternalListener(SeekBar.OnSeekBarChangeListener externalListener) {
        if (externalListener != null) {
            this.externalListener = externalListener;
        }
    }

    public void setRange(int start, int end) {
        seekBar.setRange(start, end);
    }

    public synchronized void setCurrentProgress(int progress) {
        currentTimeText.setText(TimeFormatter.formatDuration(progress));
        seekBar.setProgress(progress);
    }

    /**
     * Applies the same visibility to the container and to each child, so each child reports the
     * new state on its own.
     */
    public void setControlsVisibility(int visibility) {
        container.setVisibility(visibility);
        seekBar.setVisibility(visibility);
        currentTimeText.setVisibility(visibility);
        durationText.setVisibility(visibility);
        extraView.setVisibility(visibility);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (externalListener != null) {
            externalListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seekBar.setThumbOffset(8);
        seekBar.setThumb(thumbPressed);
        if (externalListener != null) {
            externalListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekBar.setThumbOffset(0);
        seekBar.setThumb(thumbNormal);
        if (externalListener != null) {
            externalListener.onStopTrackingTouch(seekBar);
        }
    }
}
