/*
 * Draws a horizontal slider with a rounded track, a filled progress bar, a circular thumb and an
 * optional value label, and turns horizontal drags into an integer progress. onSizeChanged sets
 * the vertical edges of the track, progress and bubble rectangles, while onDraw works out the
 * thumb x and the progress bar's horizontal span from progress on each frame. A touch near the
 * thumb starts an animator that grows the thumb radius, and that growth also fades the label in;
 * release shrinks it again. In fromZero mode the bar grows from the view centre toward either
 * side, so progress can be negative. A listener hears throttled changes during a drag and one
 * commit on release.
 */
package com.video.master.function.edit.adjust;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.annotation.ColorInt;

import com.zalmevik.video.master.R;

public class SeekBarView extends View {

    /**
     * Bounds of progress; in fromZero mode positionToValue returns -max at the left edge and
     * setProgress accepts values down to min - max.
     */
    private int max = 100;
    private int min = 0;
    private int progress = 50;
    private RectF trackRect,progressRect;
    private float trackHeight = 10;
    @ColorInt
    private int trackColor = Color.BLACK;
    private float borderWidth = 0;
    @ColorInt
    private int borderColor = 0;
    @ColorInt
    private int progressColor = Color.GREEN;
    private float progressHeight = 20;
    /**
     * When true the bar starts at the horizontal centre, and a negative progress draws it
     * leftward.
     */
    private boolean fromZero=false;




    /**
     * Resting thumb radius; thumbRadiusSelected is the radius while dragging, and
     * currentThumbRadius is the animated value between the two.
     */
    private  float thumbRadius=14;
    private float currentThumbRadius=14;
    private float thumbRadiusSelected=24;
    @ColorInt
    private int thumbColor = Color.GRAY;
    /**
     * Colour actually used for the thumb, copied from thumbColor in readAttributes.
     */
    private int thumbPaintColor;



    /**
     * 1 draws the value in a bubble above the track, 2 draws it at the vertical centre of the
     * view, any other value draws no text.
     */
    private int textStyle = 1;
    private RectF bubbleRect;
    private float textSize = 40;
    @ColorInt
    private int textColor=Color.WHITE;
    private Typeface textFont= Typeface.DEFAULT;
    private boolean dragging = false;
    private float thumbX;
    private float cornerRadius =10;
    /**
     * Time of the last redraw and listener call during a drag, used by the 50 ms throttle in
     * onTouchEvent.
     */
    private long lastUpdateTime;
    /**
     * One Paint shared by every draw helper, so each helper sets the style and colour it needs;
     * drawThumb sets only the colour and relies on the FILL style left by drawProgress, which
     * onDraw calls just before it.
     */
    private final Paint paint=new Paint();
    private ObjectAnimator thumbAnimator;
    private SeekBarListener listener;
    @ColorInt
    private int bubbleColor=0x7dd2d3d4;

    public SeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setAntiAlias(true);
        if (attrs != null) {
            readAttributes(attrs);
        }
        // Created here so onTouchEvent can always cancel it, and after readAttributes so it starts
        // from the configured resting radius.
        thumbAnimator=createThumbAnimator(false);
        bubbleRect = new RectF();
        trackRect=new RectF();
        progressRect=new RectF();
    }


    // Maps a touch x position inside the view to a progress value
    private float positionToValue(int position) {
        // Example without fromZero: width 400, min 0, max 100, touch at x 100 gives 100 * 100 /
        // 400 = 25. With fromZero, touch at x 300 gives 100 * (300 - 200) / 200 = 50 and x 100
        // gives -50; the int cast truncates toward zero.
        if (fromZero) {
            int center = getWidth() / 2;
            float leftValue = center - getWidth() / 2;
            float rightValue = center + getWidth() / 2;
            if (position > center) {
                if (position >= rightValue) {
                    return max;
                } else {
                    return (int) ((max - min) * (position - center) / (getWidth() / 2f));
                }
            } else {
                // Reached only when position equals center.
                if (position >= center) {
                    return min;
                } else if (position <= leftValue) {
                    return -max;
                } else {
                    return (int) ((max - min) * (position - center) / (getWidth() / 2f));
                }
            }
        } else {
            int center = getWidth() / 2;
            float leftValue = center - getWidth() / 2;
            float rightValue = center + getWidth() / 2;
            if (position >= rightValue) {
                return max;
            } else if (position <= leftValue) {
                return min;
            } else {
                return ((max - min) * (position - leftValue) / (getWidth()));
            }
        }
    }

    private void drawTrack(Canvas canvas){
        paint.setColor(trackColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, paint);
    }

    private void drawTrackBorder(Canvas canvas){
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, paint);
    }

    private void drawThumb(Canvas canvas){
        paint.setColor(thumbPaintColor);
        canvas.drawCircle(thumbX, progressRect.centerY(), currentThumbRadius, paint);
    }

    private  void drawProgress(Canvas canvas){
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(progressColor);
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint);
    }

    private void drawText(Canvas canvas, int textAlpha, String text, float baseLine){
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTypeface(textFont);
        paint.setAlpha(textAlpha);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, thumbX, baseLine, paint);
    }

    private void drawBubble( Canvas canvas, int bubbleAlpha ) {
        paint.setColor(bubbleColor);
        paint.setAlpha(bubbleAlpha);
        canvas.drawRoundRect(bubbleRect, cornerRadius, cornerRadius, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int center = getWidth() / 2;
        int centerY=getHeight()/2;
        drawTrack(canvas);
        drawTrackBorder(canvas);
        float progressLeft;
        if (fromZero) {
            progressLeft=center;
            // Example: width 400, thumbRadiusSelected 24, max 100, min 0, progress 50 gives 200 +
            // (200 - 49) * 0.5 = 275.5; a negative progress puts the thumb left of centre.
            thumbX = progressLeft+ (getWidth() / 2f - thumbRadiusSelected - 25)*progress*1f/(max-min);
        } else {
            // Both ends are inset by 25 + thumbRadiusSelected; with width 400 and radius 24 the
            // range is 49 to 351, so progress 50 puts the thumb at 49 + 302 * 0.5 = 200.
            progressLeft =25+thumbRadiusSelected;
            thumbX = progressLeft + (getWidth() - 2 * thumbRadiusSelected - 50)*(progress*1f/(max-min));
        }
        // Swapping the ends for a progress of zero or less keeps left no greater than right, so a
        // leftward bar still draws.
        progressRect.left=progress>0?progressLeft:thumbX;
        progressRect.right=progress>0?thumbX:progressLeft;
        drawProgress(canvas);
        drawThumb(canvas);
        // Fraction of the thumb grow animation, used to fade the bubble and text in and out
        float f = (currentThumbRadius - thumbRadius) / (thumbRadiusSelected - thumbRadius);
        int bubbleAlpha = (int) (Color.alpha(bubbleColor) * f);
        int textAlpha = (int) (Color.alpha(textColor) * f);
        String strProgress;
        if (fromZero) {
            // In fromZero mode the label shows half the progress, e.g. progress 80 shows 40.
            strProgress=String.valueOf(progress / 2);
        } else {
            strProgress=String.valueOf(progress);
        }

        if (textStyle == 1) {
            // The bubble is the text width plus 14 px padding on each side, centred on the thumb;
            // its top and bottom come from onSizeChanged.
            float strWidth = paint.measureText(strProgress);
            bubbleRect.left = thumbX - strWidth/2f -14;
            bubbleRect.right = thumbX + strWidth/2f + 14;
            drawBubble(canvas, bubbleAlpha);
            // Baseline sits 8 px above the bubble's bottom edge.
            drawText(canvas, textAlpha, strProgress, bubbleRect.bottom -8);
        } else if (textStyle == 2) {
            drawText(canvas, textAlpha, strProgress, centerY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width=MeasureSpec.getSize(widthMeasureSpec);
        int mode=MeasureSpec.getMode(heightMeasureSpec);
        int height=MeasureSpec.getSize(heightMeasureSpec);
        if(mode==MeasureSpec.AT_MOST){
            // For wrap_content the height is thumbRadiusSelected * 2 + textSize + 38; with the
            // defaults 24 * 2 + 40 + 38 = 126. Width always takes the spec size.
            int h= (int) (thumbRadiusSelected*2+textSize+4+14+10+10);
            setMeasuredDimension(width,h);
        }else{
            setMeasuredDimension(width,height);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int center = getWidth() / 2;
        trackRect.left = center - getWidth() / 2 + thumbRadiusSelected +25;
        trackRect.right = center + getWidth() / 2 - thumbRadius -25;
        // The track bottom sits thumbRadiusSelected + 10 above the view bottom, leaving room below
        // for the grown thumb.
        trackRect.bottom=getHeight()-10- thumbRadiusSelected;
        trackRect.top=trackRect.bottom-trackHeight;
        // The progress bar is centred vertically on the track, so a progressHeight larger than
        // trackHeight overhangs it evenly.
        progressRect.top=trackRect.centerY()-progressHeight/2f;
        progressRect.bottom=trackRect.centerY()+progressHeight/2f;
        // The bubble sits thumbRadiusSelected + 10 above the bar and is textSize + 8 tall; only
        // vertical edges are set here, horizontal ones come from onDraw.
        bubbleRect.bottom=progressRect.top- thumbRadiusSelected -10;
        bubbleRect.top=bubbleRect.bottom-8-textSize;
    }

    private boolean isTouchOnThumb(MotionEvent event) {
        // A 40 px hit zone on either side of the thumb, compared in view coordinates; this also
        // resets dragging on every down event.
        dragging = event.getX() > (thumbX - 40) && event.getX() < (thumbX + 40);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled lets the parent handle the gesture.
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isTouchOnThumb(event)) {
                    // Cancelling first stops the old animator from still setting the radius while
                    // the new one runs.
                    thumbAnimator.cancel();
                    thumbAnimator=createThumbAnimator(true);
                    thumbAnimator.start();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Uses the touch x relative to this view, so the mapping holds wherever its
                    // parent sits.
                    progress = (int) (positionToValue((int) event.getX()));
                    long now = System.currentTimeMillis();
                    if (now - lastUpdateTime >= 50) {
                        lastUpdateTime = now;
                        // Redraw and notify at most once every 50 ms
                        invalidate();
                        if (listener != null) {
                            listener.onProgressChanged(progress);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // Redraws on release so the final progress shows even when the last move fell
                // inside the throttle window.
                invalidate();
                if (dragging) {
                    thumbAnimator.cancel();
                    thumbAnimator=createThumbAnimator(false);
                    thumbAnimator.start();
                    if (listener != null) {
                        // Commit fires only for a drag that began on the thumb.
                        listener.onProgressCommitted(progress);
                    }
                }
                break;
        }
        // Every event is consumed, including a down away from the thumb, so this view keeps
        // getting the rest of the gesture.
        return true;
    }

    private ObjectAnimator createThumbAnimator(boolean selected) {
        // The property name "ThumbRadius" maps to setThumbRadius; starting from currentThumbRadius
        // lets an interrupted grow or shrink continue from its current size.
        final ObjectAnimator anim = ObjectAnimator.ofFloat(this, "ThumbRadius",
                currentThumbRadius, selected ? thumbRadiusSelected : thumbRadius);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame asks for a redraw, since setThumbRadius itself does not invalidate.
                postInvalidate();
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Drops both listeners once the animation ends, so a finished animator keeps no
                // callbacks.
                anim.removeAllListeners();
            }
        });
        anim.setInterpolator(new AccelerateInterpolator());
        return anim;
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.SeekBarView, 0, 0);
        max = a.getInteger(R.styleable.SeekBarView_max, max);
        min = a.getInteger(R.styleable.SeekBarView_min, min);
        fromZero = a.getBoolean(R.styleable.SeekBarView_fromZero, fromZero);

        trackColor = a.getColor(R.styleable.SeekBarView_trackColor, trackColor);
        trackHeight = a.getDimension(R.styleable.SeekBarView_trackHeight, trackHeight);
        borderColor = a.getColor(R.styleable.SeekBarView_trackBorderColor, borderColor);
        borderWidth = a.getDimension(R.styleable.SeekBarView_trackBorderWidth, borderWidth);

        progressColor = a.getColor(R.styleable.SeekBarView_progressColor, progressColor);
        // The fallback is the trackHeight just read, not the field's own default, so without this
        // attribute the bar matches the track height.
        progressHeight = a.getDimension(R.styleable.SeekBarView_progressHeight, trackHeight);
        progress = a.getInteger(R.styleable.SeekBarView_progress, progress);

        thumbRadius = a.getDimension(R.styleable.SeekBarView_thumbRadius, thumbRadius);
        thumbRadiusSelected = a.getDimension(R.styleable.SeekBarView_thumbRadiusSelected, thumbRadiusSelected);
        thumbColor = a.getColor(R.styleable.SeekBarView_thumbColor, thumbColor);
        progressColor=a.getColor(R.styleable.SeekBarView_progressColor, progressColor);

        textStyle = a.getInteger(R.styleable.SeekBarView_textStyle, textStyle);
        textColor = a.getColor(R.styleable.SeekBarView_textColor, textColor);
        textSize = a.getDimension(R.styleable.SeekBarView_textSize, textSize);

        bubbleColor = a.getColor(R.styleable.SeekBarView_bubbleColor, bubbleColor);
        cornerRadius = a.getDimension(R.styleable.SeekBarView_cornersRadius, cornerRadius);
        // The thumb starts at the configured resting radius, which the first grow animation uses
        // as its start.
        currentThumbRadius = thumbRadius;
        thumbPaintColor= thumbColor;
        a.recycle();
    }

    public int getProgress() {
        return progress;
    }

    public Typeface getTextFont() {
        return textFont;
    }

    public SeekBarView setFromZero(boolean zero) {
        // Leaving fromZero mode turns a negative progress positive, e.g. -30 becomes 30.
        if(fromZero&&!zero&&progress<0){
            progress=-progress;
        }
        fromZero = zero;
        invalidate();
        return this;
    }

    /**
     * Does not invalidate; the new font shows at the next redraw.
     */
    public void setTextFont(Typeface textFont) {
        this.textFont = textFont;
    }

    public SeekBarView setProgress(int progress) {
        if (fromZero) {
            // A value out of range resets to min instead of clamping; e.g. with min 0 and max 100,
            // 150 becomes 0, while fromZero mode accepts -100 to 100.
            if (progress > max || progress < (min - max)) {
                this.progress = min;
            } else {
                this.progress = progress;
            }
        } else {
            if (progress > max || progress < min) {
                this.progress = min;
            } else {
                this.progress = progress;
            }
        }
        invalidate();
        return this;
    }

    /**
     * Holds one listener, replacing any earlier one; null stops the callbacks. Returns this for
     * chaining.
     */
    public SeekBarView setListener(SeekBarListener listener) {
        this.listener = listener;
        return this;
    }

    public interface SeekBarListener {
        /**
         * Called during a drag at most once every 50 ms with the value from positionToValue.
         */
        void onProgressChanged(int progress);
        /**
         * Called once when a drag that started on the thumb is released.
         */
        void onProgressCommitted(int progress);
    }

    // Property setter driven by the "ThumbRadius" animator
    public void setThumbRadius(float r) {
        this.currentThumbRadius = r;
    }
}
