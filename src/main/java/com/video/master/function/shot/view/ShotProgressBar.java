/*
 * Draws a video-shot progress bar on a SurfaceView from a background thread, with pause-point
 * ticks and falling "particle" segments that appear when ticks are removed. surfaceCreated starts
 * a thread that runs run(). Each pass locks the canvas under the shared drawLock and draws the
 * background line, the progress, the ticks and any live particles. While no particles are alive,
 * the thread waits on drawLock until setProgress, removeLastPausePoint, stopDrawing or
 * surfaceDestroyed notifies it. Pause points are stored as pixel x positions scaled from the added
 * value by width/totalDuration, and a listener hears when a point is added and when the list
 * becomes empty.
 */
package com.video.master.function.shot.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.Nullable;

import com.video.master.utils.DensityUtils;
import com.zalmevik.video.master.R;

import java.util.LinkedList;
import java.util.Random;

public class ShotProgressBar extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private Context context;

    /**
     * Pixel x positions of pause ticks in the order added; the newest is last, which
     * removeLastPausePoint and drawProgress rely on.
     */
    private LinkedList<Long> pausePoints;
    /**
     * Live particle segments: removeLastPausePoint adds to this list under drawLock, and the draw
     * thread drops each one once it has fallen far enough; while the list is non-empty the thread
     * redraws back to back instead of waiting.
     */
    private LinkedList<Particle> particles;
    private ShotProgressListener progressListener;

    private Paint backgroundPaint, progressPaint, pausePaint,gradientPaint,dotPaint,textPaint,textBackgroundPaint;
    private Paint borderPaint;

    private Rect textBounds;
    private RectF labelRect;
    private String label;

    private int strokeWidth; //进度条线条的宽度
    private int width;
    private int height;
    private int tickWidth; //暂停点刻度的宽度
    private int alpha;

    private float progress;
    /**
     * The addPausePoint value that maps to the full width: 300000 lands at x = width and 150000 at
     * half of it.
     */
    private long totalDuration = 300000;

    /**
     * The two fade animators chain into each other while showPausePoints is true, cycling alpha
     * 255→0→255, one second per full cycle.
     */
    private ValueAnimator fadeOutAnimator;
    private ValueAnimator fadeInAnimator;

    private SurfaceHolder surfaceHolder;
    private Canvas canvas;
    /**
     * Static, so every ShotProgressBar shares it; it guards each frame and is the monitor the draw
     * thread waits on.
     */
    private static final Object drawLock = new Object();
    /**
     * Volatile because the UI thread writes it and the draw thread reads it as its loop condition.
     */
    private volatile boolean stopped = false;
    private boolean showPausePoints;

    public ShotProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShotProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    //绘制背景线条
    private void drawBackground(Canvas canvas) {
        // The line is centred on y = 0, so only the lower half of the stroke falls inside the
        // view.
        canvas.drawLine(0, 0, width, 0, backgroundPaint);
    }

    //绘制小光点
    private void drawParticles(Canvas canvas) {
        // Each particle is drawn from (startX, lift) to (endX, currentY), then all are advanced
        // with one shared timestamp.
        for (Particle dot : particles) {
            canvas.drawLine(dot.getStartX(), dot.getLift(), dot.getEndX(), dot.getCurrentY(), dotPaint);
        }
        long time = System.currentTimeMillis();
        for (int i = 0; i < particles.size(); i++) {
            Particle dot = particles.get(i);
            dot.advance(time, i);
        }
    }

    //绘制进度条的进度
    private void drawProgress(Canvas canvas) {
        if (!showPausePoints) {
            // progress is a fraction of the width: 0.25 on a 1080 px view fills 0 to 270.
            canvas.drawLine(0, 0, width * progress, 0, progressPaint);
        } else {
            int callPointCount = pausePoints.size();
            if (callPointCount > 1) {
                // In pause-point mode the bar ends at the second-to-last point: for points [200,
                // 400, 600] it fills 0 to 400, and with fewer than two points nothing is filled.
                canvas.drawLine(0, 0, pausePoints.get(callPointCount - 2), 0, progressPaint);
            }
        }
    }

    //绘制可以暂停的位置
    private void drawPausePoints(Canvas canvas) {
        for (int i = 0; i < pausePoints.size(); i++) {
            long point = pausePoints.get(i);
            // Each tick is tickWidth pixels wide and starts at its stored x.
            canvas.drawLine(point, 0, point + tickWidth, 0, pausePaint);
        }
    }

    //执行画布操作
    @Override
    public void run() {
        // Loops until stopped; with no particles it waits on drawLock after each frame, so it
        // redraws only when notified by setProgress, removeLastPausePoint or stopDrawing.
        do {
            synchronized (drawLock) {
                try {
                    if (surfaceHolder != null) {
                        // With particles alive, the whole surface is locked and cleared because
                        // particles fall below the bar; otherwise only the top strip, strokeWidth
                        // tall, is locked and redrawn over, with no clear.
                        if (particles.size() != 0) {
                            canvas = surfaceHolder.lockCanvas(null);
                            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                        } else {
                            canvas = surfaceHolder.lockCanvas(new Rect(0, 0, this.width, strokeWidth));
                        }

                        drawBackground(canvas);  //背景
                        drawProgress(canvas);  //进度
                        drawPausePoints(canvas);  //暂停点
                        if (particles.size() != 0) {
                            drawParticles(canvas);  //小光点
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (canvas != null) {
                        // Posting in finally releases the surface even when drawing throws.
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }

                try {
                    // The thread waits only when no particles remain, so falling particles animate
                    // continuously.
                    if (particles.size() == 0) {
                        drawLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        } while (!stopped);
    }

    //初始化
    private void init(Context context) {
        this.context = context;
        pausePoints = new LinkedList<>();
        particles = new LinkedList<>();

        strokeWidth = DensityUtils.dpToPx(context, 10);
        tickWidth = DensityUtils.dpToPx(context, 1);

        //Background paint.
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(this.context.getResources().getColor(R.color.it));
        backgroundPaint.setStrokeWidth(this.strokeWidth);
        // SRC mode makes the background line replace what the locked strip held instead of
        // blending over it.
        backgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        //Progress paint.
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(this.context.getResources().getColor(R.color.iu));
        progressPaint.setStrokeWidth(this.strokeWidth);

        //Pause point paint.
        pausePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pausePaint.setStyle(Paint.Style.FILL);
        pausePaint.setColor(Color.WHITE);
        pausePaint.setStrokeWidth(this.strokeWidth);

        //Gradient paint.
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaint.setStyle(Paint.Style.FILL);
        Shader gradientShader = new SweepGradient(0, 0,context.getResources().getColor(R.color.iu) ,context.getResources().getColor(R.color.iv));
        gradientPaint.setShader(gradientShader);
        gradientPaint.setStrokeWidth(this.strokeWidth);

        //dot point paint
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
        Shader dotShader = new SweepGradient(0, 0,context.getResources().getColor(R.color.iu) ,context.getResources().getColor(R.color.iv));
        dotPaint.setShader(dotShader);
        // Integer arithmetic: a 30 px stroke gives 20 px particles.
        dotPaint.setStrokeWidth(this.strokeWidth * 2 / 3 );

        //text paint
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DensityUtils.dpToPx(this.context, 10));

        //border paint
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(this.context.getResources().getColor(R.color.it));

        //text background paint
        textBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textBackgroundPaint.setStyle(Paint.Style.FILL);
        textBackgroundPaint.setColor(Color.WHITE);

        int left = DensityUtils.dpToPx(context, 4);
        int top = DensityUtils.dpToPx(context, 2);
        // The label is measured in onSizeChanged when the label rectangle is laid out.
        label = "15s";
        int right = DensityUtils.dpToPx(context, 5);

        // When a fade ends, it starts the opposite fade only while showPausePoints is true, so
        // clearing the flag stops the cycle after the running half.
        fadeOutAnimator = ValueAnimator.ofInt(new int[]{255, 0});
        fadeOutAnimator.setDuration(500);
        fadeOutAnimator.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (showPausePoints) {
                            fadeInAnimator.start();
                        }
                    }
                });

        fadeOutAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        alpha = (int) animation.getAnimatedValue();
                    }
                });

        fadeInAnimator = ValueAnimator.ofInt(new int[]{0, 255});
        fadeInAnimator.setDuration(500);
        fadeInAnimator.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (showPausePoints) {
                            fadeOutAnimator.start();
                        }
                    }
                });

        fadeInAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        alpha = (int) animation.getAnimatedValue();
                    }
                });

        // Placing the surface on top with a transparent format lets areas the bar leaves unpainted
        // show what lies beneath.
        setZOrderOnTop(true);
        surfaceHolder = getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        surfaceHolder.addCallback(this);

    }

    //增加点
    public void addPausePoint(long posX) {
        // Multiplying before dividing keeps precision in long arithmetic: 150000 * 1080 / 300000 =
        // 540. Before onSizeChanged sets width, every point becomes 0.
        pausePoints.add(posX * width / totalDuration);
        if (progressListener != null) {
            progressListener.onPausePointAdded();
        }
    }

    //获取点的数量
    public int getClipSize() {
        return pausePoints.size();
    }

    //获取暂停点列表
    public LinkedList<Long> getPausePointList() {
        // Returns the live list, so a caller's changes alter what the thread draws.
        return pausePoints;
    }

    //设置暂停点列表
    public void setPausePointList(LinkedList<Long> list) {
        // Values in the new list must already be pixel positions; invalidate() does not notify
        // drawLock, so the bar shows them at the next notified frame.
        pausePoints = list;
        invalidate();
    }

    //获取当前进度值
    public float getProgress() {
        return this.progress;
    }

    //清除点
    public void clearPausePoints() { //全部清除
        // The count is taken first because each removal shrinks the list; every removed point
        // spawns its own particle.
        int pointCount = pausePoints.size();
        for (int i = 0; i < pointCount; i++) {
            removeLastPausePoint();
        }
    }

    //删除最后一个点
    public void removeLastPausePoint() {
        if (pausePoints.size() > 0) {
            long pointX = pausePoints.getLast();
            pausePoints.removeLast();

            // Fires only when this removal empties the list.
            if (pausePoints.size() == 0 && progressListener != null) {
                progressListener.onPausePointsEmptied();
            }

            long lastPointX = 0;
            if (pausePoints.size() > 0) {
                lastPointX = pausePoints.getLast();
            }

            // The particle spans the removed segment: points [200, 400] give Particle(200, 400),
            // and removing the only point at 300 gives Particle(0, 300).
            Particle dot = new Particle(lastPointX, pointX);
            synchronized (drawLock) {
                particles.add(dot);
                // Wakes the waiting draw thread so the particle starts animating at once.
                drawLock.notify();
            }
        }
    }

    //停止绘制
    public void stopDrawing() {
        if (surfaceHolder != null) {
            // Removing the callback keeps a later surfaceCreated from starting another draw
            // thread.
            surfaceHolder.removeCallback(this);
        }
        stopped = true;
        // The notify comes after stopped is set, so a waiting thread finishes one more frame and
        // leaves its loop.
        synchronized (drawLock) {
            drawLock.notify();
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);

        this.width = width;
        this.height = height;

        // The label rectangle is laid out only on the first size change and kept on later ones;
        // the baseline centres the text height inside it by subtracting half the spare height and
        // the descent from the bottom.
        if (this.labelRect == null) {
            int left = width / 4 - DensityUtils.dpToPx(this.context, 13);
            int top = DensityUtils.dpToPx(this.context, 15);
            int right = left + DensityUtils.dpToPx(this.context, 30);
            int bottom = top + DensityUtils.dpToPx(this.context, 17);

            labelRect = new RectF(left, top, right, bottom);
            textBounds = new Rect();
            textPaint.getTextBounds(label, 0, label.length(), textBounds);
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            float baseline = labelRect.bottom -
                    (labelRect.height() - (fontMetrics.bottom - fontMetrics.top)) / 2 -
                    fontMetrics.bottom;
        }
    }

    public interface ShotProgressListener {
        void onPausePointAdded();

        void onPausePointsEmptied();
    }

    //设置监听器
    public void setOnShotProgressListener(ShotProgressListener listener) {
        this.progressListener = listener;
    }

    //设置时长
    public void setShotTime(boolean enableLargeTime) {
        if (enableLargeTime) {
            totalDuration = 300000;
        } else {
            totalDuration = 300000;
        }
    }

    //启动绘制线程
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Every surface creation starts a fresh draw thread, and resetting stopped keeps that
        // thread looping.
        stopped = false;
        Thread staticAnimationThread = new Thread(this);
        staticAnimationThread.setName("---ShotProgressBar draw thread----");
        staticAnimationThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int f, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Unlike stopDrawing, this keeps the callback, so a recreated surface starts drawing
        // again.
        stopped = true;
        synchronized (drawLock) {
            drawLock.notify();
        }
    }

    //绘制进度条上的小圆点
    private class Particle {

        private int startX, endX,lift;
        private int speed,randomOffset;
        private float angle;
        private long startTime;
        private int span,currentY;

        public Particle(long startX, long endX) {
            this.startX = (int) startX;
            this.endX = (int) endX;
            lift = 0;
            currentY = 0;
            angle = 0;
            startTime = System.currentTimeMillis();
            span = this.endX - this.startX;
            // speed and randomOffset share one random value from 0 to 999 that sets both the
            // initial fall speed and the rotation rate.
            speed = randomOffset = new Random().nextInt(1000);
        }

        private int getEndX() {
            return this.endX;
        }

        private int getCurrentY(){
            return this.currentY;
        }


        private int getStartX() {
            return this.startX;
        }

        private int getLift() {
            return lift;
        }

        private void advance(long time,int index) {
            // t is the number of seconds since the particle was created.
            float t = (time - startTime) / 1000f;

            int r = randomOffset;
            // With r = 500 and t = 0.2: 5000 * 0.04 + 500 * 0.2 = 300 px below the top.
            lift = (int) (5000f * t * t + r * t);

            // Once the particle is more than twice the view height down, it is removed and its
            // position is not updated.
            if(lift > height*2){
                particles.remove(index);
                return;
            }

            // An angle of 90 maps to π radians. With randomOffset 500, 200 ms elapsed and height
            // 100: 500 * 200 / 1000 / 100 * 90 = 90, so radians = π and endX = startX − span.
            angle = randomOffset * (time - startTime) / 1000f / height * 90f;
            double radians = angle / 90f * Math.PI;
            // (lift − lift) is zero, so this rotates the vector (span, 0) by radians about
            // (startX, lift).
            endX = (int) (startX + (span * Math.cos(radians) - (lift - lift) * Math.sin(radians)));
            currentY = (int) (lift + ((lift - lift) * Math.cos(radians) + span * Math.sin(radians)));
        }
    }


    private int blinkIndex = 0;

    //每调用两次返回一次 true
    public boolean nextBlinkPhase() {
        // Calls alternate false, true, false, true…; after resetBlink the next call returns false.
        blinkIndex++;
        return blinkIndex % 2 == 0;
    }

    public void resetBlink() {
        blinkIndex = 0;
    }

    public void setProgress(float progress){
        // The notify redraws one frame at the new fraction if the thread is waiting.
        this.progress = progress;
        synchronized (drawLock) {
            drawLock.notify();
        }
    }
}
