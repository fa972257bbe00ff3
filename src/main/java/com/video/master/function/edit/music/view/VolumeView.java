/*
 * Horizontal ruler that the user drags or flings to pick a position, reporting currentPosition /
 * scrollRange as progress to a ClipChooseListener. onTouchEvent turns moves into Scroller runs
 * clamped to [minScroll, maxScroll] and launches a fling on release. computeScroll advances the
 * Scroller only while a touch or fling is in progress, clamps the result and reports progress.
 * onDraw draws a centre cursor, ticks in an 8-step height cycle and a labelled line at maxScroll.
 * scrollRange comes from the width passed to setWidth, not from layout.
 */
package com.video.master.function.edit.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.annotation.Nullable;

import app.prefs.AbTestStore;
import com.video.master.application.AppManager;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

public class VolumeView extends View {
	private int colorActive;
	private int colorInactive;
	private int colorCursor;

	private int textColor;
	private int highlightTextColor;

	private Scroller scroller;

	private TextPaint textPaint;
	private Paint linePaint;
	private int strokeWidth;
	private int tickGap;
	private int smallTickHeight;
	private int mediumTickHeight;
	private int largeTickHeight;
	private int extraLargeTickHeight;
	private int textBaselineY;

	private int viewWidth;
	private int viewHeight;
	/**
	 * Divisor for every progress report, so it must be non-zero before progress is reported.
	 */
	private int scrollRange;
	private int horizontalPadding;
	/**
	 * Limits from setScrollBounds, both at least 0. A maxScroll of 0 disables dragging and
	 * flinging, and the max line is then drawn at the centre.
	 */
	private int minScroll;
	private int maxScroll;
	private ClipChooseListener listener;
	/**
	 * Position that is reported as progress and that splits ticks into active and faded colours.
	 */
	private int currentPosition;
	private int scrollPosition;

	private int lastTouchX;
	/**
	 * Pixel delta of the last move, lastTouchX - x: positive when the finger moves left, which
	 * scrolls toward higher positions.
	 */
	private int scrollDelta;
	private VelocityTracker velocityTracker;
	private int flingVelocity;
	private int minFlingVelocity;
	private volatile boolean isFlinging;
	private int flingFinalX;
	private int flingStartX;
	private int screenWidth;
	private AbTestStore settings;
	private boolean isFirstEdit = true;
	private boolean isTouching;
	private Context context;

	/**
	 * Receives progress as a ratio of scrollRange, and a call on each touch down.
	 */
	public interface ClipChooseListener {
		void onProgressChanged(float progress);

		void onTouchDown();
	}

	public VolumeView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VolumeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		smallTickHeight = DensityUtils.dpToPx(context, 6);
		mediumTickHeight = DensityUtils.dpToPx(context, 12);
		largeTickHeight = DensityUtils.dpToPx(context, 24);
		extraLargeTickHeight = DensityUtils.dpToPx(context, 36);

		viewHeight = DensityUtils.dpToPx(context, 56);
		strokeWidth = DensityUtils.dpToPx(context, 2);
		tickGap = DensityUtils.dpToPx(context, 2);
		horizontalPadding = DensityUtils.dpToPx(context, 0);
		screenWidth = DensityUtils.getScreenWidth(context);

		colorActive = 0xFF238BFF;
		colorInactive = 0x3C238BFF;
		colorCursor = 0xFFFFFFFF;

		textColor = 0xFF982B2B;
		highlightTextColor = 0xFFE93D3D;

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(colorActive);
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setStrokeWidth(strokeWidth);

		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(textColor);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setStrokeWidth(strokeWidth);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics()));

		scroller = new Scroller(context);
		scrollPosition = 0;
		currentPosition = 0;
		settings = AppManager.getInstance().getPrefStore();
		// Persisted flag; while it is true, the first drag move reports a one-time event and
		// clears it.
		isFirstEdit = settings.getBoolean("first_edit", true);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	/**
	 * Clears the flag in memory and in the store, and reports "1" for a negative delta and "2"
	 * otherwise; later calls do nothing.
	 */
	private void markFirstEditShown() {
		if (isFirstEdit) {
			isFirstEdit = false;
			settings.setBoolean("first_edit", false);
			EditEventReporter.reportMusicEditSlide(scrollDelta < 0 ? "1" : "2");
		}
	}

	/**
	 * When there is neither a touch nor a fling, any leftover Scroller run is force-finished so it
	 * cannot move the ruler after the gesture.
	 */
	@Override
	public void computeScroll() {
		if (!isTouching && !isFlinging) {
			if (!scroller.isFinished()) {
				scroller.forceFinished(true);
			}
			return;
		}

		if (scroller.computeScrollOffset()) {
			// Out-of-bounds values are clamped to the limit, and the step ends without reporting
			// progress or scheduling another frame.
			if (maxScroll > 0 && scroller.getCurrX() < minScroll) {
				scrollTo(minScroll, 0);
				scrollPosition = minScroll;
				return;
			}
			if (maxScroll > 0 && scroller.getCurrX() > maxScroll) {
				scrollTo(maxScroll, 0);
				scrollPosition = maxScroll;
				return;
			}

			DebugLog.verbose("lhc", "curX: " + scroller.getCurrX());
			scrollTo(scroller.getCurrX(), 0);
			if (isFlinging) {
				scrollPosition = scroller.getCurrX();
				// The fling ends when the Scroller lands exactly on either bound. Both flags are
				// cleared, so the next computeScroll force-finishes.
				if (flingFinalX == scrollPosition || flingStartX == scrollPosition) {
					DebugLog.verbose("hancher", "停止");
					isFlinging = false;
					isTouching = false;
				}
			}
			currentPosition = scroller.getCurrX();
			if (null != listener) {
				// Progress example: a position of 150 with a scrollRange of 600 reports 0.25.
				listener.onProgressChanged(1.0f * currentPosition / scrollRange);
			}
			postInvalidate();
		} else if (isFlinging) {
			isFlinging = false;
			scrollPosition = scroller.getCurrX();
			flingStartX = scrollPosition;
			if (null != listener) {
				listener.onProgressChanged(1.0f * currentPosition / scrollRange);
			}
		}
	}

	public boolean isIdle() {
		DebugLog.verbose("hancher", "touch:　" + isTouching + " fling: " + isFlinging);
		return !isTouching && !isFlinging;
	}

	public void updateTextBaseline() {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		int textHeight = (int) Math.ceil(fm.bottom - fm.top);
		// Label baseline below the ruler: the ruler height plus one full text line plus 4dp. It
		// depends on the text size set in initView.
		textBaselineY = viewHeight + textHeight
				+ DensityUtils.dpToPx(context, 4);
	}

	/**
	 * Jumps without animation and reports no progress; the next drag starts from here.
	 */
	public void setScrollPosition(int pos) {
		scrollPosition = pos;
		scrollTo(scrollPosition, 0);
		currentPosition = scrollPosition;
		invalidate();
	}

	/**
	 * Negative bounds become 0; the two bounds are not compared with each other.
	 */
	public void setScrollBounds(int minScroll, int maxScroll) {
		if (minScroll <= 0) {
			minScroll = 0;
		}
		if (maxScroll <= 0) {
			maxScroll = 0;
		}

		this.minScroll = minScroll;
		this.maxScroll = maxScroll;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//画刻度线和文字描述
		drawTicks(canvas);
	}

	/**
	 * 绘制刻度尺的刻度线
	 */
	private void drawTicks(Canvas canvas) {
		// The cursor adds getScrollX() so it stays at the same on-screen spot while the content
		// scrolls.
		int center = (screenWidth) / 2;
		//画正中央的竖线
		linePaint.setColor(colorCursor);
		canvas.drawLine(center + getScrollX(), 0, center + getScrollX(), viewHeight, linePaint);
		linePaint.setColor(colorActive);

		//没有可滑动范围时，在中央画出最大值刻度线与文字
		if (maxScroll == 0) {
			// With no scroll range, the max line and label are drawn at the unscrolled centre in
			// the highlight colour, then the text colour is restored.
			textPaint.setColor(highlightTextColor);
			canvas.drawLine(center, 0, center, viewHeight, textPaint);
			drawTimeLabel(canvas, center);
			textPaint.setColor(textColor);
		}
		// One tick every strokeWidth + tickGap pixels (4dp); for example, with 4px steps, x = 40
		// is tick index 10 and is drawn at 40 + center.
		for (int x = 0; x <= scrollRange; x += strokeWidth + tickGap) {
			//不画到第一条刻度线以前，或者超出视图宽度的部分
			int position = x + center;
			if (position <= getScrollX() || position >= screenWidth - horizontalPadding * 2 + getScrollX()) {
				continue;
			}
			// 更新最大进度线与文字
			if (maxScroll > 0 && x >= maxScroll - (strokeWidth + tickGap) / 2 && x < (strokeWidth + tickGap) / 2 + maxScroll) {
				// 滑到最大值时高亮
				if (maxScroll == getScrollX()) {
					textPaint.setColor(highlightTextColor);
				}
				// The tick within half a step of maxScroll is replaced by the max line and label.
				// It is highlighted only when the scroll sits exactly on maxScroll.
				canvas.drawLine(maxScroll + center, 0, maxScroll + center, viewHeight, textPaint);
				drawTimeLabel(canvas, maxScroll + center);
				textPaint.setColor(textColor);
				continue;
			}
			// The tick under the cursor is skipped so it does not overdraw the cursor line.
			if (x >= getScrollX() - (strokeWidth + tickGap) / 2 && x < getScrollX() + (strokeWidth + tickGap) / 2) {
				continue;
			}

			//循环绘制长中短刻度线
			switch ((x / (strokeWidth + tickGap)) % 8) {
				// Height cycle by tick index mod 8: medium, small, medium, large, extra large,
				// large, medium, small. For example, index 10 gives 2, a medium tick. Ticks at or
				// right of currentPosition use the active colour, ticks left of it the faded
				// colour.
				case 0:
					// draw medium.
					if (x >= currentPosition) {
						linePaint.setColor(colorActive);
						canvas.drawLine(position, (viewHeight - mediumTickHeight) / 2, position, (viewHeight + mediumTickHeight) / 2, linePaint);
					} else {
						linePaint.setColor(colorInactive);
						canvas.drawLine(position, (viewHeight - mediumTickHeight) / 2, position, (viewHeight + mediumTickHeight) / 2, linePaint);
					}
					break;
				case 1:
					// draw small.
					if (x >= currentPosition) {
						linePaint.setColor(colorActive);
						canvas.drawLine(position, (viewHeight - smallTickHeight) / 2, position, (viewHeight + smallTickHeight) / 2, linePaint);
					} else {
						linePaint.setColor(colorInactive);
						canvas.drawLine(position, (viewHeight - smallTickHeight) / 2, position, (viewHeight + smallTickHeight) / 2, linePaint);
					}
					break;
				case 2:
					// draw medium.
					if (x >= currentPosition) {
						linePaint.setColor(colorActive);
						canvas.drawLine(position, (viewHeight - mediumTickHeight) / 2, position, (viewHeight + mediumTickHeight) / 2, linePaint);
					} else {
						linePaint.setColor(colorInactive);
						canvas.drawLine(position, (viewHeight - mediumTickHeight) / 2, position, (viewHeight + mediumTickHeight) / 2, linePaint);
					}
					break;
				case 3:
					// draw large.
					if (x >= currentPosition) {
						linePaint.setColor(colorActive);
						canvas.drawLine(position, (viewHeight - largeTickHeight) / 2, position, (viewHeight + largeTickHeight) / 2, linePaint);
					} else {
						linePaint.setColor(colorInactive);
						canvas.drawLine(position, (viewHeight - largeTickHeight) / 2, position, (viewHeight + largeTickHeight) / 2, linePaint);
					}
					break;
				case 4:
					// draw extra large.
					if (x >= currentPosition) {
						linePaint.setColor(colorActive);
						canvas.drawLine(position, (viewHeight - extraLargeTickHeight) / 2, position, (viewHeight + extraLargeTickHeight) / 2, linePaint);
					} else {
						linePaint.setColor(colorInactive);
						canvas.drawLine(position, (viewHeight - extraLargeTickHeight) / 2, position, (viewHeight + extraLargeTickHeight) / 2, linePaint);
					}
					break;
				case 5:
					// draw large.
					if (x >= currentPosition) {
						linePaint.setColor(colorActive);
						canvas.drawLine(position, (viewHeight - largeTickHeight) / 2, position, (viewHeight + largeTickHeight) / 2, linePaint);
					} else {
						linePaint.setColor(colorInactive);
						canvas.drawLine(position, (viewHeight - largeTickHeight) / 2, position, (viewHeight + largeTickHeight) / 2, linePaint);
					}
					break;
				case 6:
					// draw medium.
					if (x >= currentPosition) {
						linePaint.setColor(colorActive);
						canvas.drawLine(position, (viewHeight - mediumTickHeight) / 2, position, (viewHeight + mediumTickHeight) / 2, linePaint);
					} else {
						linePaint.setColor(colorInactive);
						canvas.drawLine(position, (viewHeight - mediumTickHeight) / 2, position, (viewHeight + mediumTickHeight) / 2, linePaint);
					}
					break;
				case 7:
					// draw small.
					if (x >= currentPosition) {
						linePaint.setColor(colorActive);
						canvas.drawLine(position, (viewHeight - smallTickHeight) / 2, position, (viewHeight + smallTickHeight) / 2, linePaint);
					} else {
						linePaint.setColor(colorInactive);
						canvas.drawLine(position, (viewHeight - smallTickHeight) / 2, position, (viewHeight + smallTickHeight) / 2, linePaint);
					}
					break;
			}
		}
	}

	/**
	 * 在刻度线下方居中绘制最大值文字
	 */
	private void drawTimeLabel(Canvas canvas, int cx) {
		// Centres the label on cx using half its measured width, and raises it 10px above the
		// computed baseline.
		String duration = context.getString(R.string.start_music_max);
		final int textWidth = (int) textPaint.measureText(duration) / 2;
		canvas.drawText(duration, cx - textWidth, (textBaselineY - 10), textPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Uses viewWidth from setWidth rather than the new w, so a size change alone leaves the
		// range as it was.
		scrollRange = viewWidth - horizontalPadding * 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int x = (int) event.getX();

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A touch down stops a running fling where it is.
				if (!scroller.isFinished() && isFlinging) {
					scroller.forceFinished(true);
					isFlinging = false;
					DebugLog.verbose("hancher", "点击停止惯性滑动");
				}
				isTouching = true;
				lastTouchX = x;
				if (null != listener) {
					listener.onTouchDown();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// With no range, moves are ignored, but lastTouchX is still updated at the end.
				if (maxScroll <= 0) {
					break;
				}
				scrollDelta = lastTouchX - x;
				markFirstEditShown();

				// 滑动超出边界时停在边界上
				if (scrollDelta < 0 && scrollPosition + scrollDelta <= minScroll) {
					// A move that would cross a bound animates only up to that bound.
					scroller.startScroll(scrollPosition, 0, minScroll - scrollPosition, 0);
					scrollPosition = minScroll;
					invalidate();
				} else if (scrollDelta > 0 && scrollPosition + scrollDelta >= maxScroll) {
					// For example, with scrollPosition 100, maxScroll 120 and a delta of 30, the
					// ruler scrolls by 20 and scrollPosition becomes 120.
					scroller.startScroll(scrollPosition, 0, maxScroll - scrollPosition, 0);
					scrollPosition = maxScroll;
					invalidate();
				} else if (scrollDelta < 0 || scrollDelta > 0) {
					scroller.startScroll(scrollPosition, 0, scrollDelta, 0);
					scrollPosition = scrollPosition + scrollDelta;
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				isTouching = false;
				// Velocity is in px/s, capped at 3600 in magnitude.
				velocityTracker.computeCurrentVelocity(1000, (float) 3.6e3);
				flingVelocity = (int) velocityTracker.getXVelocity();
				DebugLog.verbose("hancher", "速度： " + flingVelocity);
				// Too slow to fling: the current progress is reported straight away.
				if (Math.abs(flingVelocity) <= minFlingVelocity) {
					if (null != listener) {
						DebugLog.verbose("hancher", "不做惯性运动，直接回调");
						listener.onProgressChanged(1.0f * currentPosition / scrollRange);
					}
				} else if (maxScroll > 0) {
					//速度合法,开启惯性滚动
					if (!scroller.isFinished()) {
						// An unfinished move animation is cut short and the view snaps to its
						// target, so the fling starts from scrollPosition.
						scroller.forceFinished(true);
						scrollTo(scrollPosition, 0);
					}
					flingStartX = scrollPosition;
					// The fling distance is a third of the velocity, with the opposite sign; for
					// example, a start of 200 and a velocity of 900 give a final of -100.
					flingFinalX = flingStartX - flingVelocity / 3;
					DebugLog.verbose("lhc", "startX: " + flingStartX + " finalX；" + flingFinalX);
					isFlinging = true;
					// 惯性滑动的 startX 与finalX 哪个大由正负速度决定
					if (flingVelocity > 0) {
						// Positive velocity heads toward minScroll: the final is raised to at
						// least minScroll, and the Scroller gets a fixed -3600 px/s bounded
						// between final and start.
						flingFinalX = flingFinalX > minScroll ? flingFinalX : minScroll;
						scroller.fling(scrollPosition, 0, -3600, 0, flingFinalX, flingStartX, 0, 0);
					} else {
						// Negative velocity heads toward maxScroll with the mirrored bounds and a
						// fixed +3600 px/s.
						flingFinalX = flingFinalX < maxScroll ? flingFinalX : maxScroll;
						scroller.fling(scrollPosition, 0, 3600, 0, flingStartX, flingFinalX, 0, 0);
					}
					invalidate();
				}
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;
			default:
				isTouching = false;
				break;
		}
		// Every event refreshes lastTouchX, so the next move is measured from here.
		lastTouchX = x;
		return true;
	}

	public void setOnClipChooseListener(ClipChooseListener listener) {
		this.listener = listener;
	}

	/**
	 * Gives the ruler its length, and also recomputes the label baseline.
	 */
	public void setWidth(int width) {
		viewWidth = width;
		updateTextBaseline();
		scrollRange = viewWidth - horizontalPadding * 2;
	}
}
