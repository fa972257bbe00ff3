/*
 * Draws an animated focus-marker bitmap over a preview rectangle and keeps the focus state that
 * decides whether it shows. Callers report progress through changeState, which stores the touch
 * time, restarts the animation clock on STATE_FOCUSING and asks the FocusOverlay to redraw. draw
 * returns whether it drew anything: the marker grows with an overshoot over 500 ms, sits at the
 * stored offset or the centre of the given rectangle, and vanishes after 800 ms. Every method
 * except the constructor is synchronized, so state changes and drawing never interleave.
 */
package com.video.master.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.OvershootInterpolator;

import com.video.master.utils.DensityUtils;
import com.zalmevik.video.master.R;

public class FocusIndicator {
    private int margin;
    private int offsetX;
    private int offsetY;
    /**
     * Timestamp given to changeState; draw subtracts it from System.currentTimeMillis, so callers
     * must pass that clock. It is -1 until the first change.
     */
    private long lastTouchTime;
    private int state;
    private int mode;
    private boolean enabled;
    /**
     * Set only on entering STATE_FOCUSING; it starts both the zoom animation and the 5 s hold.
     */
    private long animStart;
    private boolean centered;
    /**
     * Time the current press began, as seen by draw, or 0 when nothing is pressed.
     */
    private long holdStart;
    private Rect bitmapRect;
    private RectF drawRect;
    private Bitmap bitmap;
    private OvershootInterpolator interpolator;
    private FocusOverlay overlay;
    /**
     * Half the marker's side, 32 dp, scaled by the interpolated zoom in draw.
     */
    private int radius;

    static private int ANIM_DURATION_MS = 500;

    public FocusIndicator(Context context,FocusOverlay overlay){

        centered = false;
        offsetX = 0;
        offsetY = 0;
        lastTouchTime = -1;
        state = FocusIndicator.STATE_FINISHED;
        bitmapRect = new Rect(0, 0, 0, 0);
        drawRect = new RectF(0, 0, 0, 0);
        // The results of these conversions are discarded; only margin and radius keep a value.
        DensityUtils.dpToPx(context, 40);
        margin = DensityUtils.dpToPx(context, 15);
        DensityUtils.dpToPx(context, 2);
        DensityUtils.dpToPx(context, 3);
        DensityUtils.dpToPx(context, 8);
        radius = DensityUtils.dpToPx(context, 32);

        interpolator = new OvershootInterpolator();
        this.overlay = overlay;

        // The bitmap's full bounds become the source rectangle for every draw.
        bitmap = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.agk);
        bitmapRect.set(0,0,bitmap.getWidth(),bitmap.getHeight());
    }

    /**
     * Only a focused or passively focused marker is cleared; one still in STATE_FOCUSING keeps its
     * state.
     */
    public synchronized void cancel() {
        if (state == STATE_FOCUSED || state == STATE_PASSIVE_FOCUSED)
            setState(STATE_FINISHED);
    }
    public synchronized boolean draw(Canvas canvas, Paint paint, Rect r, boolean pressed) {
        if (!isEnabled()) return false;
        if (isFinished()) return false;
        long current = System.currentTimeMillis();
        long diff = current - lastTouchTime;

        // The press start is set on the first pressed frame and cleared on the first released one.
        if (pressed && holdStart == 0) {
            holdStart = current;
        } else if (!pressed && holdStart != 0) {
            holdStart = 0;
        }

        boolean hold = isHolding();


        // Example: a touch at 1000 with no hold, drawn at 1600, gives a diff of 600, which is over
        // 500, so nothing is drawn unless the touch came after the current press began.
        if (!hold && diff > ANIM_DURATION_MS && !(pressed && lastTouchTime > holdStart)) {
            return false;
        }

        canvas.save();
        int x, y;
        // When centered is set, the marker sits at the stored offset; otherwise it sits at the
        // middle of r.
        if (centered) {
            x = offsetX;
            y = offsetY;
        } else {
            x = r.width() / 2;
            y = r.height() / 2;
        }

        long elapsed = current - animStart;
        // Whatever the hold state, nothing is drawn more than 800 ms after animStart.
        if (elapsed > 800) return false;
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        float zoom = 1;
        // The interpolator overshoots before settling: at elapsed 250 ms, t is 0.5 and the default
        // tension gives a zoom of 1.125. From 500 ms on, zoom stays 1, a 64 dp square.
        if (elapsed < ANIM_DURATION_MS) {
            float t = elapsed / (float) ANIM_DURATION_MS;
            zoom = interpolator.getInterpolation(t);
        }

        // x and y are relative to r, so r's top-left corner is added to place the square.
        drawRect.set(
                r.left + x - radius * zoom,
                r.top + y - radius * zoom,
                x + r.left + radius * zoom,
                y + r.top + radius * zoom);
        canvas.drawBitmap(bitmap,bitmapRect,drawRect,paint);
        canvas.restore();
        return true;
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized int getMode(){
        return mode;
    }

    public synchronized boolean isCentered() {
        return centered;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized boolean isFinished() {
        return state == STATE_FINISHED;
    }
    public synchronized boolean isHolding(){
        if(state == STATE_FOCUSING)
            return (System.currentTimeMillis() - animStart) < 5000;//主动聚焦的5秒内除了取得聚焦否则一直显示
        return  false;
    }
    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * mills becomes lastTouchTime; only STATE_FOCUSING restarts animStart, so later states keep
     * the focusing start time.
     */
    public synchronized void changeState(int s, long mills) {
        if (s == STATE_FOCUSING) {
            animStart = System.currentTimeMillis();
        }
        lastTouchTime = mills;
        setState(s);
    }

    public synchronized void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    /**
     * Every state change requests a redraw when an overlay was given.
     */
    public synchronized void setState(int state) {
        this.state = state;
        if(overlay!=null){
            overlay.postInvalidate();
        }
    }

    public synchronized void setMode(int mode){
        this.mode = mode;
    }

    public synchronized void setCentered(boolean centered) {
        this.centered = centered;
    }

    /**
     * The constructor starts in STATE_FINISHED, which draw treats as hidden.
     */
    public static final int STATE_FOCUSING = 0;
    public static final int STATE_FOCUSED = 1;
    public static final int STATE_PASSIVE_FOCUSED = 2;
    public static final int STATE_FINISHED = 3;
}
