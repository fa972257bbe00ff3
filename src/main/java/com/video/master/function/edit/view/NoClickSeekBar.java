/*
 * A press that starts on the thumb tells an optional listener the current progress, and dragging
 * then proceeds normally. A press that starts elsewhere on the track is ignored, so the progress
 * does not jump. The hit area is the thumb widened left and right by a configurable margin.
 * setThumb stores the thumb drawable that both the hit test and getThumbWidth read.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * 只有按在滑块区域内才响应触摸的SeekBar
 */
public class NoClickSeekBar extends AppCompatSeekBar {
    private Drawable thumbDrawable;
    private int invalidTouchRange;
    private SeekBarSelectListener selectListener;

    public NoClickSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public NoClickSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getThumbWidth() {
        // The width comes from the bounds the seek bar last gave the thumb, not from its intrinsic
        // size.
        return thumbDrawable.getBounds().right - thumbDrawable.getBounds().left;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Example: thumb bounds left 100 and right 140 with a range of 20 accept a press from
            // x 80 to 160, but y must still fall within the thumb's own top and bottom.
            if (event.getX() >= thumbDrawable.getBounds().left - invalidTouchRange
                    && event.getX() <= thumbDrawable.getBounds().right + invalidTouchRange
                    && event.getY() <= thumbDrawable.getBounds().bottom
                    && event.getY() >= thumbDrawable.getBounds().top) {
                if (selectListener != null)
                    selectListener.onProgressSelected(getProgress());
            } else
                return false;
        }
        // A rejected ACTION_DOWN returns false, so this view gets no further events from that
        // gesture and the later moves never reach the superclass.
        return super.onTouchEvent(event);
    }

    public void setInvaildTouchRange(int range) {
        invalidTouchRange = range;
    }

    public void setSeekBarSelectListener(SeekBarSelectListener listener) {
        selectListener = listener;
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        // The drawable is stored because the hit test needs the thumb's current bounds.
        thumbDrawable = thumb;
    }

    public interface SeekBarSelectListener {
        void onProgressSelected(int progress);
    }
}
