/*
 * Drives the trim bar with raw touch events and direct setters. laidOutBar gives it a 1000 by 100
 * px size, a value range of 0 to 10000 and a minimum length of 500. The first test drags the start
 * thumb toward and past an end set at 6000, and checks that it stops one minimum length short and
 * that the release reports the share of the whole range. The other tests check that setters clamp
 * values into the range, and that a touch far from both thumbs is not taken.
 */
package com.video.master.function.edit.trim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrimRangeSeekBarTest {

    private static TrimRangeSeekBar laidOutBar() {
        // Measure and layout come before the range is set, so the bar has its 1000 px width when
        // touch positions are turned into values.
        TrimRangeSeekBar bar = new TrimRangeSeekBar(RuntimeEnvironment.getApplication(), null);
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 100);
        bar.setRangeValues(0d, 10000d);
        bar.setMinTrimLength(500);
        return bar;
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // y 50 is the vertical middle of the 100 px bar. Each event is recycled once it has been
        // delivered.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 50, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void draggingTheStartStopsTheMinimumLengthBeforeTheEnd() {
        TrimRangeSeekBar bar = laidOutBar();
        final List<Double> released = new ArrayList<>();
        bar.setTrimRangeSeekBarChangedListener(new TrimRangeSeekBar.TrimRangeChangeListener() {
            @Override
            public void onThumbPressed(boolean pressedMin, Double currentValue, Double ratio) {
            }

            @Override
            public void onRangeChanged(boolean draggedMin, TrimRangeSeekBar seekBar, Double minValue, Double maxValue, Double ratio) {
            }

            @Override
            public void onThumbReleased(boolean releasedMin, Double ratio) {
                released.add(ratio);
            }
        });
        bar.setSelectedMaxValue(6000d);

        // With the start at value 0, a press at x 0 lands on the start thumb.
        touch(bar, MotionEvent.ACTION_DOWN, 0);
        touch(bar, MotionEvent.ACTION_MOVE, 300);
        // x 900 lies past the end thumb at 6000, so the start is held back at 6000 minus 500.
        touch(bar, MotionEvent.ACTION_MOVE, 900);
        touch(bar, MotionEvent.ACTION_UP, 900);

        // 6000 minus the 500 minimum length; the release reports it as a share of the clip.
        assertEquals(5500d, bar.getSelectedMinValue(), 1e-6);
        assertEquals(6000d, bar.getSelectedMaxValue(), 1e-6);
        // The ratio is 5500 / 10000 = 0.55.
        assertEquals(0.55d, released.get(0), 1e-6);
    }

    @Test
    public void valuesStayInsideTheClip() {
        TrimRangeSeekBar bar = laidOutBar();
        // 20000 is above the range and clamps to 10000; -100 is below it and clamps to 0.
        bar.setSelectedMaxValue(20000d);
        bar.setSelectedMinValue(-100d);
        assertEquals(10000d, bar.getSelectedMaxValue(), 1e-6);
        assertEquals(0d, bar.getSelectedMinValue(), 1e-6);
    }

    @Test
    public void aTouchAwayFromBothThumbsIsNotTaken() {
        TrimRangeSeekBar bar = laidOutBar();
        // This limits how far from a thumb a press still counts. x 500 is far from both thumbs,
        // which sit at the two ends.
        bar.setOutSideThumbRange(10);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 50, 0);
        // Returning false means the bar does not take the gesture, so no later events of it reach
        // the bar.
        assertEquals(false, bar.onTouchEvent(down));
        // pressedThumb is read directly; it stays null because no thumb was hit.
        assertNull(bar.pressedThumb);
    }
}
