/*
 * Draws a round record button on a transparent SurfaceView from its own thread, and turns touches
 * into start and stop calls on a two-state recording machine. Touch handling, finishShot, endShot
 * and the timeout branch of updateProgress all flip or reset that state, report to the
 * ShotListener, and run a shrink or expand animation that scales the circles. While recording, a
 * Handler ticks updateProgress, which adds elapsed wall-clock time to recordTime and stops at
 * totalShotTime. Each stop appends the cumulative time to timePoints so the last segment can be
 * undone. The draw thread sleeps on a shared lock and is woken by animation frames, surface
 * destruction and release. A listener must be set before recording, since several paths call it
 * without a null check.
 */
package com.video.master.function.shot.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import app.permission.PermissionChecker;
import app.permission.PermissionRequest;

import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.common.ui.dialog.ButtonDialog;
import com.video.master.function.shot.ShootStats;
import com.video.master.function.shot.event.NullStub;
import com.video.master.utils.ColorUtils;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.utils.time.TimeFormatter;
import com.zalmevik.video.master.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;

public class ShotButton extends SurfaceView implements SurfaceHolder.Callback, Runnable {

  /**
   * End colour of the particle gradient; blended with gradientStart into colorTable.
   */
  private int gradientEnd;
  private int gradientStart;
  /**
   * Set in onSizeChanged; drawing and the touch hit box are centred on half of these.
   */
  private int viewHeight;
  private int viewWidth;
  /** 内圆外面最后一层背景颜色 */
  private int outerColor;
  /** 内圆外面环绕圆的颜色 */
  private int innerRingColor;
  /** 外环起始和结束颜色 */
  private int sweepStartColor;
  private int sweepEndColor;
  /** 内圆 外环半径 */
  private int roundRadius;
  /** 环的宽度 */
  private int ringWidth;
  /** 粒子数量 */
  private int particleCount = 150;
  /** 点击半径 */
  private int touchRadius;
  /** 按钮的操作模式，0 为空闲 */
  private int modeState = 0;
  /** 过度动画时间 */
  private long animDuration = 300L;
  /** 总共的录音时间 */
  private int totalShotTime = 5 * 60 * 1000; // 默认5分钟
  /**
   * Set by updateTapState: true when this press came within 300 ms of lastTapTime, in which case
   * neither press nor release acts.
   */
  private boolean tapActive;
  /**
   * Set from outside; progress accumulates and particles animate only while this is true and
   * recordState is 1.
   */
  private boolean recordingActive;
  private boolean timedOut; // 是否超时
  /**
   * True once timePoints holds more than its initial 0, which makes formatTime show at least
   * 00:01.
   */
  private boolean hasSegments;
  /**
   * Set on ACTION_DOWN when the press was rejected or already stopped recording, so the matching
   * ACTION_UP does nothing.
   */
  private boolean touchConsumed;
  /** 上次计时的时间点 */
  private long lastTickTime = System.currentTimeMillis();
  /** 录音的总时间 */
  private long recordTime;
  /** 粒子生命时间 */
  private long particleLife = 1000;
  /**
   * Circle scale factors: 1 at rest, animated down to 0.909 (outer) and 0.291 (inner) while
   * recording.
   */
  private float outerScale;
  private float innerScale;
  /**
   * True from the start of the shrink animation until the expand animation ends; while true the
   * tick handler keeps rescheduling itself.
   */
  private volatile boolean animating = false;
  /**
   * When false, onTouchEvent swallows every event.
   */
  private boolean clickable = true;
  /** 进度更新间隔（毫秒） */
  public static short sendProgressDelay;
  /** 上次按下的时间点 */
  private long lastTapTime;

  /**
   * Cumulative recorded milliseconds at the end of each segment, seeded with 0; segments of 3 s
   * and then 2 s give [0, 3000, 5000].
   */
  private LinkedList<Long> timePoints;
  /**
   * Taken from the constructor's context, which must be an Activity or the cast in initView
   * throws.
   */
  private Activity activity;
  /** 绘制内容的画笔 */
  private Paint innerPaint;
  private Paint outerPaint;
  private Paint ringPaint;
  /**
   * One paint per particle, matched by list position in drawParticles.
   */
  private Paint[] particlePaints;
  /** 画板相关 */
  private Canvas canvas;

  private SurfaceHolder surfaceHolder;
  /**
   * True draws the circles; false draws centerDrawableRes centred instead.
   */
  private boolean drawRings;
  private int centerDrawableRes;
  private ShotListener shotListener;
  private ParticleManager particleManager;

  /**
   * 256 colours indexed by particle alpha, from gradientStart toward gradientEnd.
   */
  private int[] colorTable;
  /**
   * When set, a centre press posts a NullStub event instead of recording.
   */
  private boolean countDownFlag = false;
  /**
   * Decoded lazily by setShowCenterBitmap; drawing it ends the draw thread.
   */
  private Bitmap centerBitmap;

  private RecordState recordState;

  /* 录音状态机 */
  private class RecordState {
    /** 0:默认状态,1:录音状态 */
    int state = 0;

    /** 转变状态 */
    private void toggleState() {
      // Only 0 and 1 flip into each other; any other value is left unchanged.
      if (state == 1) {
        state = 0;
      } else if (state == 0) {
        state = 1;
      }
    }
    /** 获取状态 */
    public int getState() {
      return state;
    }
  }
  /** 绘制线程的同步锁 */
  private final Object lock = new Object();
  /** 是否继续绘制 */
  private volatile boolean canDraw = false;
  /** Surface是否释放 */
  private volatile boolean released = false;
  /** 是否展示中间图片 */
  private boolean showCenterBitmap = false;
  /** 是否跳过权限判断 */
  private boolean skipPermissionCheck = false;

  /** 粒子类声明 */
  private class Particle {
    /**
     * Quadratic control point, random in [-roundRadius, roundRadius) on each axis, relative to the
     * view centre.
     */
    private int controlX;
    private int controlY;
    /**
     * The control point rotated a quarter turn and doubled: control (10, -5) gives end (10, 20).
     */
    private int endX;
    private int endY;
    /**
     * The particle is visible for 2 * particleLife ms starting at startTime.
     */
    private long startTime, endTime;
    private Path path;
    private PathMeasure pathMeasure;
    private Random random = new Random();
    /**
     * x and y are offsets from the view centre, radius is the full-opacity size, alpha runs
     * 0..255.
     */
    private int x, y, radius, alpha;

    private int getAlpha() {
      return alpha;
    }

    private long getEndTime() {
      return endTime;
    }

    private int getRadius() {
      return radius;
    }

    private long getStartTime() {
      return startTime;
    }

    private int getX() {
      return x;
    }

    private int getY() {
      return y;
    }

    private Particle() {
      reset();
    }

    /**
     * Alpha rises linearly over the first particleLife ms and falls over the second: with a life
     * of 1000, 500 ms in gives 127 and 1500 ms in gives 128.
     */
    private void updatePosition(long currentTime) {
      // Before its start time a particle keeps reset's alpha of 0 and position; drawParticles
      // skips it anyway.
      if (currentTime < startTime) return;
      if ((currentTime - startTime) < particleLife) {
        alpha = (int) ((255 * (currentTime - startTime) / particleLife));
      } else {
        alpha = 255 - (int) (255 * (currentTime - startTime - particleLife) / particleLife);
      }

      float[] pos = new float[2];
      float[] tan = new float[2];
      PathMeasure pm = this.pathMeasure;
      // Arc length travelled is the elapsed fraction of 2 * particleLife times the path length, so
      // halfway through the life it sits at the path's midpoint.
      float distance = (currentTime - this.startTime) / (particleLife * 2.0f) * pm.getLength();

      pm.getPosTan(distance, pos, tan);
      x = (int) pos[0];
      y = (int) pos[1];
      double angle = Math.atan2(tan[1], tan[0]);
      int particleColor = ShotButton.this.colorTable[this.alpha];
    }

    /**
     * Picks a new random curve, size and start delay; roundRadius must be at least 2 or a nextInt
     * bound here is zero and throws.
     */
    private void reset() {
      controlX = random.nextInt(2 * roundRadius) - roundRadius;
      controlY = random.nextInt(2 * roundRadius) - roundRadius;
      endX = -2 * controlY;
      endY = 2 * controlX;
      x = controlX;
      y = controlY;
      radius = random.nextInt(roundRadius / 2);
      // 粒子的产生时间是 当前时间+随机*粒子生命，产生时间-消失时间总隔两个粒子时间
      this.startTime = System.currentTimeMillis() + random.nextInt((int) (particleLife * 2L));
      this.endTime = this.startTime + 2 * particleLife;
      alpha = 0;
      path = new Path();
      // Paths start at the origin, which drawParticles maps to the view centre.
      path.moveTo(0, 0);
      path.quadTo(controlX, controlY, endX, endY);
      pathMeasure = new PathMeasure(path, false);
      int particleColor = ShotButton.this.gradientStart;
    }
  }
  /** 粒子管理器 */
  private class ParticleManager {
    private ArrayList<Particle> particles;

    private ParticleManager() {
      particles = new ArrayList<>();
    }

    /**
     * Called once from initView; the list must not grow past particleCount because drawParticles
     * indexes particlePaints by position.
     */
    private void initParticles() {
      for (int i = 0; i < particleCount; i++) {
        particles.add(new Particle());
      }
    }

    /**
     * All particles are judged against one timestamp; expired ones respawn, the rest advance along
     * their paths.
     */
    private void updateParticles() {
      long currentTime = System.currentTimeMillis();
      for (Particle p : particles) {
        if (currentTime > p.getEndTime()) {
          p.reset();
        } else {
          p.updatePosition(currentTime);
        }
      }
    }

    private ArrayList<Particle> getParticles() {
      return particles;
    }
  }

  /** 触点不在中心区域内时返回 true */
  private boolean isOutsideCenter(int x, int y) {
    int pointXFrom = viewWidth / 2 - touchRadius;
    int pointXTo = viewWidth / 2 + touchRadius;
    if (x >= pointXFrom && x <= pointXTo) {
      int pointYFrom = viewHeight / 2 - touchRadius;
      int pointYTo = viewHeight / 2 + touchRadius;
      if (y >= pointYFrom && y <= pointYTo) {
        return false;
      }
    }
    return true;
  }

  /** 开启 内圆、外环的缩小动画 */
  private void startShrinkAnimation() {
    // Set before starting, so ticks sent by startTimer keep rescheduling while recording.
    animating = true;
    ValueAnimator animator = ObjectAnimator.ofFloat(1.0f, 0.291f);
    animator.setDuration(animDuration);
    animator.addUpdateListener(
        new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animator) {
            ShotButton.this.innerScale = ((float) animator.getAnimatedValue());
            // The draw thread waits while canDraw is false, so each update must notify to get a
            // frame drawn.
            synchronized (lock) {
              lock.notify();
            }
          }
        });
    animator.addListener(
        new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {
            canDraw = false;
          }

          @Override
          public void onAnimationEnd(Animator animation) {
            synchronized (lock) {
              lock.notify();
            }
            // With canDraw true the run loop stops waiting while recording and draws particles
            // every pass.
            canDraw = true;
          }

          @Override
          public void onAnimationCancel(Animator animation) {}

          @Override
          public void onAnimationRepeat(Animator animation) {}
        });
    // This animator never notifies; its value is picked up on frames woken by the inner one.
    ValueAnimator animator2 = ObjectAnimator.ofFloat(1.0f, 0.909f);
    animator2.setDuration(animDuration);
    animator2.addUpdateListener(
        new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animator) {
            ShotButton.this.outerScale = ((float) animator.getAnimatedValue());
          }
        });
    animator.start();
    animator2.start();
  }

  /** 开启 内圆、外环的放大动画 */
  private void startExpandAnimation() {
    // Pausing first stops further progress ticks before the circles grow back.
    tickHandler.setPaused(true);
    ValueAnimator animator = ObjectAnimator.ofFloat(0.291f, 1.0f);
    animator.setDuration(animDuration);
    animator.addUpdateListener(
        new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animator) {
            ShotButton.this.innerScale = ((float) animator.getAnimatedValue());
            synchronized (lock) {
              lock.notify();
            }
          }
        });
    animator.addListener(
        new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {
            // canDraw stays false after this animation, so the draw thread goes back to waiting
            // once the last update frame is drawn.
            canDraw = false;
          }

          @Override
          public void onAnimationEnd(Animator animation) {
            // Clearing this makes the tick handler stop rescheduling.
            animating = false;
          }

          @Override
          public void onAnimationCancel(Animator animation) {}

          @Override
          public void onAnimationRepeat(Animator animation) {}
        });
    ValueAnimator animator2 = ObjectAnimator.ofFloat(0.909f, 1.0f);
    animator2.setDuration(animDuration);
    animator2.addUpdateListener(
        new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animator) {
            ShotButton.this.outerScale = ((float) animator.getAnimatedValue());
          }
        });
    animator.start();
    animator2.start();
  }

  /* ------------ 基础操作辅助的函数 ------------ */
  /** 距上次按下不足0.3秒时返回 true */
  private boolean isTapTooSoon() {
    long time = System.currentTimeMillis();
    if (time > lastTapTime + 300L) // 超过0.3秒按一次
    {
      lastTapTime = time;
      return false;
    } else {
      return true;
    }
  }

  /** 更新时间戳，确认是否连续速度的tap */
  private boolean updateTapState() {
    long time = System.currentTimeMillis();
    if (time > lastTapTime + 300L) { // 超过0.3秒按一次
      lastTapTime = time;
      tapActive = false;
      return false;
    } else {
      tapActive = true;
      return true;
    }
  }

  public void updateHasSegments() {
    // timePoints always keeps its seed 0, so a size above 1 means at least one segment was
    // recorded.
    this.hasSegments = this.timePoints.size() > 1;
  }

  /**
   * Holds the button through a WeakReference, so queued messages do not keep it reachable.
   */
  static class ShotTickHandler extends Handler {
    WeakReference<ShotButton> buttonRef = null;
    private boolean paused;

    ShotTickHandler(ShotButton button) {
      this.buttonRef = new WeakReference<>(button);
      paused = false;
    }

    public void setPaused(boolean v) {
      this.paused = v;
    }

    @Override
    public void handleMessage(Message msg) {
      // A paused tick is dropped without rescheduling; startTimer must unpause and send a new
      // message.
      if (this.paused) {
        return;
      }
      if (buttonRef.get() != null) {
        buttonRef.get().updateProgress();
        // Reschedules every sendProgressDelay ms only while animating is true.
        if (buttonRef.get().animating) {
          sendEmptyMessageDelayed(0, sendProgressDelay);
        }
      }
    }
  }

  private ShotTickHandler tickHandler;

  /** 初始化方法 */
  private void initView(Context context, AttributeSet attrs) {
    if (attrs != null) {
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShotButton);
      this.roundRadius = (int) a.getDimension(7, DensityUtils.dpToPx(context, 44.0F));
      this.ringWidth = (int) a.getDimension(6, DensityUtils.dpToPx(context, 10.0F));
      this.outerColor = a.getColor(4, Color.WHITE);
      this.innerRingColor = a.getColor(5, Color.WHITE);

      this.sweepStartColor = a.getColor(3, 0xFFFE7A57);
      this.sweepEndColor = a.getColor(8, 0xFFFC4E7B);
      this.gradientStart = a.getColor(0, 0x238BFF);
      this.gradientEnd = a.getColor(1, 0x23F2FF);

      this.centerDrawableRes = a.getResourceId(9, R.drawable.a3_);
      this.drawRings = a.getBoolean(2, true);
      a.recycle();
    }
    activity = (Activity) context;
    innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    innerPaint.setStyle(Paint.Style.FILL);

    Shader mShader =
        new SweepGradient(-roundRadius, -roundRadius, sweepStartColor, sweepEndColor);
    innerPaint.setShader(mShader);
    outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    outerPaint.setColor(this.outerColor);
    outerPaint.setStyle(Paint.Style.FILL);
    ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    ringPaint.setColor(this.innerRingColor);
    ringPaint.setStyle(Paint.Style.FILL);
    // 粒子画笔
    particlePaints = new Paint[particleCount];
    for (int i = 0; i < particleCount; i++) {
      particlePaints[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
      particlePaints[i].setStyle(Paint.Style.FILL);
    }
    // The hit square's half side is 1.5 times the radius: a 44 dp radius gives 66 dp.
    touchRadius = this.roundRadius * 3 / 2;
    recordingActive = false;
    timedOut = false;
    hasSegments = false;
    recordState = new RecordState();
    outerScale = innerScale = 1f;

    particleManager = new ParticleManager();
    particleManager.initParticles();
    colorTable = new int[256]; // 按透明度索引的渐变颜色表
    for (int i = 0; i < 255; i++) {
      // Index i blends at i / 255, so index 0 is exactly gradientStart.
      colorTable[i] = ColorUtils.blendColors(gradientStart, gradientEnd, i / 255.0f);
    }
    // 更新画笔颜色
    for (int i = 0; i < particleCount; i++) {
      // Index floor(i * 1.7): with 150 particles the largest is floor(149 * 1.7) = 253, inside the
      // table.
      particlePaints[i].setColor(colorTable[(int) (i * 1.7)]);
    }

    recordTime = 0;
    timePoints = new LinkedList<>();
    // The seed 0 keeps getLast defined and is never removed by undoLastSegment or reset.
    timePoints.add(0L);

    tickHandler = new ShotTickHandler(this);

    // Puts the surface above the window and makes it transparent, so cleared pixels show what is
    // beneath.
    this.setZOrderOnTop(true);
    this.surfaceHolder = this.getHolder();
    this.surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
    this.surfaceHolder.addCallback(this);

    sendProgressDelay = 50;
  }

  public void setSkipPermissionCheck(boolean value) {
    skipPermissionCheck = value;
  }

  public void setRecordingActive(boolean b) {
    this.recordingActive = b;
  }

  public boolean isRecordingActive() {
    return this.recordingActive;
  }

  /* ------------ 对外接口 ------------ */
  public void finishShot() {
    this.setModeState(0);
    this.lastTapTime = 0;
    // 强制设定缩放状态到原来的状态
    if (recordState.getState() != 0) {
      recordState.toggleState();
      this.timePoints.add(recordTime);
      shotListener.onRecordStopped(recordTime, timedOut);
      startExpandAnimation();
    }
  }

  /**
   * Resetting lastTickTime first keeps the first tick from counting time that passed before the
   * timer started.
   */
  public void startTimer() {
    lastTickTime = System.currentTimeMillis();
    this.tickHandler.setPaused(false);
    tickHandler.sendEmptyMessage(0);
  }

  /** Stops the progress ticks that startTimer started. */
  public void stopTimer() {
    this.tickHandler.setPaused(true);
  }

  /** 清空已录制的分段并重置进度 */
  public void reset() {
    this.timedOut = false;
    // 删掉多余的
    while (this.timePoints.size() > 1) this.timePoints.removeLast();
    this.recordTime = 0;
    shotListener.onProgressUpdated(0, "00:00");
  }

  /** 更新进度条 */
  public void updateProgress() {
    if (recordState.getState() == 1 && recordingActive) {
      long timeNow = System.currentTimeMillis();
      this.recordTime += timeNow - this.lastTickTime;
      this.lastTickTime = timeNow;
      if (this.shotListener != null) {
        if (this.recordTime < totalShotTime) {
          shotListener.onProgressUpdated(
              1.0f * this.recordTime / totalShotTime, this.formatTime(this.recordTime));
        } else {
          // The flag makes the timeout stop run once; the segment end is stored as the limit
          // itself, not the overshooting recordTime.
          if (!timedOut) {
            timedOut = true; // 已经超时，直接结束录制
            lastTapTime = 0;
            this.timePoints.add((long) this.totalShotTime);
            this.setModeState(0); // 设置回原来的状态
            this.resetRecordState();
            this.startExpandAnimation();
            shotListener.onRecordStopped(totalShotTime, true);
          }
        }
      }
    } else {
      this.lastTickTime = System.currentTimeMillis();
    }
  }

  /**
   * After the first segment, durations under one second display as 00:01 rather than going through
   * TimeFormatter.
   */
  public String formatTime(long time) {
    // 在已经shoot过一次之后
    if (hasSegments) {
      if (time < 1000) {
        return "00:01";
      }
    }
    return TimeFormatter.formatDuration(time);
  }

  /** 强制设置为超时，录制完毕等情况 */
  public void forceTimeOut() {
    timedOut = true;
    this.recordTime = totalShotTime;
    if (this.shotListener != null) {
      shotListener.onProgressUpdated(1.0f, formatTime(this.recordTime));
    }
  }

  /**
   * Clears recordingActive, then toggles: stops if recording, otherwise starts.
   */
  public void endShot() {
    setModeState(1);
    recordingActive = false;
    toggleRecording();
  }

  /**
   * Stopping stores recordTime as a segment end and clears lastTapTime; starting passes the
   * current timeout flag to the listener.
   */
  public void toggleRecording() {
    if (recordState.getState() == 1) { // 正在录制，变成停止录制模式
      recordState.toggleState();
      this.timePoints.add(recordTime);
      shotListener.onRecordStopped(this.recordTime, timedOut);
      lastTapTime = 0;
      startExpandAnimation();
    } else if (recordState.getState() == 0) { // 准备录制
      recordState.toggleState();
      shotListener.onStartRecording(timedOut);
      startShrinkAnimation();
    }
  }

  public void resetRecordState() {
    // Sets idle directly without notifying the listener or storing a segment.
    recordState.state = 0;
  }

  /**
   * Drops the last segment end and rewinds recordTime to the previous one: [0, 3000, 5000] becomes
   * [0, 3000] and reports 3000 / 300000 = 0.01.
   */
  public void undoLastSegment() {
    if (this.timePoints.size() > 1) {
      this.timePoints.removeLast();
      this.recordTime = this.timePoints.getLast();
      if (this.shotListener != null) {
        long lastTimePoint = this.timePoints.getLast();
        String format = formatTime(lastTimePoint);
        this.shotListener.onProgressUpdated(1.0f * lastTimePoint / totalShotTime, format);
      }
    }
    // Runs even when nothing was removed, clearing the timeout whenever time is below the limit.
    if (this.recordTime < totalShotTime) {
      timedOut = false;
    }
  }

  public int getModeState() {
    return modeState;
  }

  public long getRecordTime() {
    return recordTime;
  }

  /**
   * countI advances for every particle, drawn or not, so each paint stays tied to the same
   * particle; radius grows with alpha.
   */
  private void drawParticles(Canvas canvas) {
    int countI = 0;
    long currentTime = System.currentTimeMillis();
    ArrayList<Particle> temParticles = this.particleManager.getParticles();
    for (Particle p : temParticles) {
      if (currentTime >= p.getStartTime()) {
        particlePaints[countI].setAlpha(p.getAlpha());
        canvas.drawCircle(
            viewWidth / 2 + p.getX(),
            viewHeight / 2 + p.getY(),
            p.getRadius() * p.getAlpha() / 255.0f,
            particlePaints[countI]);
      }
      countI++;
    }
  }

  /** 绘制中间位置的bitmap */
  private void drawCenterBitmap(Canvas canvas) {
    if (centerBitmap != null) {
      canvas.drawBitmap(
          centerBitmap,
          (viewWidth - centerBitmap.getWidth()) / 2f,
          (viewHeight - centerBitmap.getHeight()) / 2f,
          null);
    }
  }

  /** 绘制内层颜色区域(渐变) */
  private void drawInnerCircle(Canvas canvas) {
    // Radius is (roundRadius - ringWidth) * innerScale: 44 and 10 give 34, or about 9.9 while
    // recording.
    canvas.drawCircle(
        viewWidth / 2.0f,
        viewHeight / 2.0f,
        (float) (roundRadius - ringWidth) * innerScale,
        innerPaint);
  }

  /** 绘制最外面 2 层颜色区域 */
  private void drawOuterRings(Canvas canvas) {
    // The ring colour is painted over the outer circle at 0.4 * ringWidth less: 44 and 10 give 44
    // and 40, leaving a 4-unit outer band.
    canvas.drawCircle(viewWidth / 2.0f, viewHeight / 2.0f, (float) roundRadius * outerScale, outerPaint);
    canvas.drawCircle(
        viewWidth / 2.0f,
        viewHeight / 2.0f,
        (float) (roundRadius - (ringWidth / 5.0f) * 2.0f) * outerScale,
        ringPaint);
  }

  /**
   * 0 is idle, 2 is recording while held, 1 is recording that the next press stops.
   */
  private void setModeState(int modeState) {
    this.modeState = modeState;
  }

  /**
   * Milliseconds; resets recordTime but leaves timePoints as they are.
   */
  public void setCorrectShotTimeLimit(int totalShotTime) {
    // 入参 单位 毫秒
    this.recordTime = 0;
    this.totalShotTime = totalShotTime;
  }

  public int getTotalShotTime() {
    return totalShotTime;
  }

  public void setCountDownFlag(boolean flag) {
    this.countDownFlag = flag;
  }

  /** 设置预计的总的拍摄的时间，额外加一秒 */
  public void setExpectShotTimeLimit(int totalTime) {
    // 入参 单位 毫秒
    this.recordTime = 0;
    // A 15000 ms request becomes a 16000 ms limit.
    this.totalShotTime = totalTime + 1 * 1000;
  }

  public void setIsTimeOut(boolean flag) {
    this.timedOut = flag;
  }

  public int getRoundRadius() {
    return roundRadius;
  }

  public void setOnShotListener(ShotListener shotListener) {
    this.shotListener = shotListener;
  }

  public void setSendProgressDelay(short effectiveFrame) {
    // Static, so this changes the tick interval for every instance.
    ShotButton.sendProgressDelay = effectiveFrame;
  }

  public void setShotTimeMode(boolean isShoot) {
    // Either branch sets the limit to 300000 ms.
    if (isShoot) {
      this.totalShotTime = 5 * 60 * 1000;
    } else {
      this.totalShotTime = 5 * 60 * 1000;
    }
  }

  public interface ShotListener {
    /**
     * 录制进度更新
     *
     * @param percent 百分比
     * @param time 格式化后的时间
     */
    void onProgressUpdated(float percent, String time);

    /**
     * costTime is the cumulative recordTime, or the limit when the stop came from a timeout.
     */
    void onRecordStopped(long costTime, boolean isTimeOut);

    /** 开始拍摄 */
    void onStartRecording(boolean immediately);
  }

  /** 构造函数 */
  public ShotButton(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ShotButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Takes each size from its spec with a minimum of 0, then measures again with exact specs of
    // that size.
    int width = getDefaultSize(0, widthMeasureSpec);
    int height = getDefaultSize(0, heightMeasureSpec);
    setMeasuredDimension(width, height);

    heightMeasureSpec =
        View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.EXACTLY);
    widthMeasureSpec =
        View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY);
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    viewWidth = w;
    viewHeight = h;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // 不可以点击的情况下一直返回true
    int posX = (int) event.getX();
    int posY = (int) event.getY();
    if (!this.clickable) {
      return true;
    } else {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          {
            if (PermissionChecker.interceptTouch) {
              performClick();
              return false;
            }
            if (showCenterBitmap) {
              return false;
            } else if (timedOut) {
              // 录制超时处理
              if (shotListener != null) {
                shotListener.onStartRecording(true);
              }
              break;
            } else if (this.isOutsideCenter(posX, posY)) {
              this.touchConsumed = true;
              return false;
            } else if (this.countDownFlag) {
              this.touchConsumed = true;
              EventBusHelper.post(new NullStub());
              return false;
            }
            // A press within 300 ms of the last one sets tapActive and is ignored below.
            this.updateTapState();

            if (!tapActive) {
              if (this.modeState == 0) {  // 点击按钮开始录制 检查权限
                Activity currentActivity = activity;
                if (currentActivity != null) {
                  // Same steps as onGranted below, without asking for the permission.
                  if (skipPermissionCheck) {
                    this.setModeState(2);
                    // Stamping the time lets ACTION_UP tell a quick tap from a hold.
                    this.lastTapTime = System.currentTimeMillis();
                    this.touchConsumed = false;
                    this.toggleRecording();
                  } else {
                    // The callbacks may run after this event has returned, and change state then.
                    new PermissionRequest(currentActivity) {
                      @Override
                      public void onGranted() {
                        DebugLog.info("QZW ", " ---获取录音权限成功---- ");
                        ShotButton.this.setModeState(2);
                        ShotButton.this.lastTapTime = System.currentTimeMillis();
                        ShotButton.this.touchConsumed = false;
                        ShotButton.this.toggleRecording();
                      }

                      @Override
                      public void onDenied(boolean userRejected, String permission) {
                        DebugLog.info("QZW ", " ---获取录音权限失败---- ");
                        // After a user refusal a dialog offers the settings page; otherwise the
                        // permission is requested directly.
                        if (userRejected) {
                          DebugLog.info("QZW ", " ---用户拒绝权限申请，弹出提示框---- ");
                          PermissionChecker.showPermissionDialog(
                              ShotButton.this.activity,
                              new ButtonDialog.ResultCallback() {
                                @Override
                                public void onResult(boolean confirmed) {
                                  if (!confirmed) {  // 用户点击取消，不操作
                                    DebugLog.info("QZW ", " ---用户点击取消，不操作---- ");
                                  } else {  // 跳转到设置页面
                                    DebugLog.info("QZW ", " ---用户点击设置，跳转到设置页---- ");
                                    PermissionChecker.openAppSettings(
                                        ShotButton.this.activity, PermissionChecker.AUDIO_REQUEST_CODE);
                                  }
                                }
                              },
                              PermissionChecker.AUDIO_REQUEST_CODE);
                        } else {  // 直接申请权限
                          DebugLog.info("QZW ", " ---申请录音权限---- ");
                          ActivityCompat.requestPermissions(
                              ShotButton.this.activity,
                              new String[]{permission},
                              PermissionChecker.AUDIO_REQUEST_CODE);
                        }
                      }
                    }.request();
                  }
                }
              } else if (this.modeState == 1) {  // 点击按钮结束录制
                // A press in tap mode stops recording; touchConsumed makes the release ignored.
                this.setModeState(0);
                this.touchConsumed = true;
                toggleRecording();
              }
            }
            break;
          }
        case MotionEvent.ACTION_UP:
          {
            // Only a release ending a hold that started recording acts here.
            if (!this.touchConsumed) {
              if (this.timedOut) {
                break;
              }
              if (recordState.getState() == 1) {
                if (!tapActive) {
                  if (this.modeState == 2) {
                    // 按下时间过短时视为点击，继续录制
                    if (isTapTooSoon() && !skipPermissionCheck) {
                      this.setModeState(1);
                      return false;
                    }
                    this.setModeState(0);
                    this.toggleRecording();
                    ShootStats.reportPressShoot();
                    return false;
                  }
                }
              }
            }
            break;
          }
        default:
          break;
      }
    }
    return true;
  }

  public void setShowCenterBitmap(boolean showCenterBitmap) {
    this.showCenterBitmap = showCenterBitmap;
    // Decodes the bitmap once; once shown, the draw thread draws it and exits.
    if (this.showCenterBitmap) {
      if (centerBitmap == null) {
        centerBitmap =
            BitmapFactory.decodeResource(
                WowApplication.getApp().getResources(), R.drawable.a8z);
      }
    }
  }

  /**
   * Marks the surface released and wakes the draw thread so its loop ends; clearing animating also
   * stops tick rescheduling.
   */
  public void release() {
    if (surfaceHolder != null) {
      surfaceHolder.removeCallback(this);
    }
    animating = false;
    released = true;
    synchronized (lock) {
      lock.notify();
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder surfaceHolder) {
    // A new draw thread starts for each created surface, so the flag must be cleared each time.
    released = false; // 每次都需要被设置
    Thread t = new Thread(this);
    t.setName("---ShotButton draw thread----");
    t.start();
  }

  @Override
  public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {}

  @Override
  public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    // The notify wakes a waiting draw thread so it sees the flag and exits.
    released = true;
    synchronized (lock) {
      lock.notify();
    }
  }

  @Override
  public void run() {
    Paint tempPaint;
    Bitmap centerBitmap;
    do {
      synchronized (lock) {
        try {
          if (surfaceHolder != null) {
            canvas = surfaceHolder.lockCanvas();
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (!showCenterBitmap) {
              if (recordState.getState() == 1 && recordingActive) {
                if (this.canDraw) {
                  particleManager.updateParticles();
                  drawParticles(canvas);
                }
              } else {
                // Keeps the progress clock current while idle, so starting does not count idle
                // time.
                this.lastTickTime = System.currentTimeMillis();
              }
              if (drawRings) {
                drawOuterRings(canvas);
                drawInnerCircle(canvas);
              } else {
                // This branch decodes the resource again on every frame.
                tempPaint = new Paint();
                centerBitmap =
                    BitmapFactory.decodeResource(getResources(), centerDrawableRes);
                canvas.drawBitmap(
                    centerBitmap,
                    viewWidth / 2f - centerBitmap.getWidth() / 2f,
                    viewHeight / 2f - centerBitmap.getHeight() / 2f,
                    tempPaint);
              }
            } else {
              // 展示中间图片后结束绘制线程
              drawCenterBitmap(canvas);
              // The finally block still posts this frame before the thread exits.
              return;
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          if (canvas != null) {
            surfaceHolder.unlockCanvasAndPost(canvas);
          }
        }
        try {
          // Notify comes from animation frames, surfaceDestroyed and release.
          if (recordState.getState() != 1 || !canDraw) {
            // 录制状态、动画完毕可绘制为true，其余情况挂起等待
            lock.wait();
          }
        } catch (InterruptedException ex) {
          ex.printStackTrace();
        }
      }
    } while (!released);
  }

  @Override
  public void setClickable(boolean clickable) {
    // Stores the flag only; onTouchEvent checks it.
    this.clickable = clickable;
  }
}
