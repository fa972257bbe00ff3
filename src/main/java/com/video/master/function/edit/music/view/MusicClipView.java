/*
 * Draws a range selector for one music track and lets touch drags set its start, its end and a
 * playback cursor. Every position is a pixel x inside the band between the two edge paddings, and
 * timeToX and xToTime map it linearly to milliseconds of the track's length. setMusicInfo must
 * come first: it stores a clone and places both handles from the clone's clip times. Drags later
 * write times back into that clone on release or when getMusicInfo is called. Several touch paths
 * call the listener without a null check, so setOnClipListener should also be called before the
 * view gets touches.
 */
package com.video.master.function.edit.music.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.cs.bd.commerce.util.DrawUtils;
import com.video.master.ui.MusicEditInfo;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.time.TimeFormatter;
import com.zalmevik.video.master.R;

public class MusicClipView extends View {

	/**
	 * This is the blank margin on each side of the band; on release the handles are clamped to the
	 * space between the two margins.
	 */
	private static final int EDGE_PADDING = DrawUtils.dip2px(40f);
	private static final int EDGE_RIGHT_PADDING = EDGE_PADDING;

	/**
	 * Extra hit margin around each handle and around the cursor when a touch goes down.
	 */
	public static final int TOUCH_SLOP = DrawUtils.dip2px(10f);

	public interface OnClipListener {
		void onHandleMoved(int position, int time, boolean start);

		void onDragBegin();

		void onDurationChanged(String duration);

		void onDragEnd(boolean start);

		void onCursorDown();

		void onCursorMoved(int time);
	}

	private OnClipListener clipListener;

	private static int MODE_START = 0;

	private static int MODE_END = 1;

	private static int MODE_CURSOR = 2;
	private Paint tickPaint;

	private Paint cursorPaint;

	private Paint borderPaint;

	private TextPaint durationPaint;

	private Paint labelPaint;

	private Paint bitmapPaint;

	/**
	 * Set from the screen width in initPaints rather than from the measured size, so the mapping
	 * assumes that the view spans the screen.
	 */
	private int viewWidth;

	private int viewHeight;

	private int tickWidth;

	private int tickSpacing;

	private int topOffset = 0;

	private MusicEditInfo musicInfo;

	private boolean dragging = false;

	private int dragMode = MODE_START;

	private Bitmap endHandleBitmap;

	private Bitmap startHandleBitmap;

	private int handleWidth;

	private int unselectedColor;

	private int selectedColor;

	/**
	 * Handle x positions in pixels. The start handle bitmap is drawn left of startPosition and the
	 * end handle bitmap right of endPosition, so the selected range lies between them.
	 */
	private int startPosition = 0;

	private int endPosition = 0;

	/**
	 * The gap between the finger and the dragged item at touch down, kept so the item moves with
	 * the finger instead of jumping under it.
	 */
	private int dragOffset;

	private int longTickHeight;

	private int midTickHeight;

	private int maxTickHeight;

	private int shortTickHeight;

	/**
	 * Starts at the left margin and is hidden while a handle is dragged; setCursorPosition shows
	 * it again.
	 */
	private int cursorPosition = EDGE_PADDING;

	private boolean cursorVisible = true;

	public MusicClipView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MusicClipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints(context);
	}

	private void drawContent(Canvas canvas) {
		borderPaint.setStrokeWidth(2.0f);
		borderPaint.setColor(0x1affffff);
		borderPaint.setStyle(Paint.Style.FILL);
		// Draw order is a faint full band, then the selected band widened by half a handle on each
		// side, then the ticks, the cursor and finally the handle bitmaps on top.
		canvas.drawRect(EDGE_PADDING, topOffset, viewWidth - EDGE_RIGHT_PADDING,
				topOffset + viewHeight, borderPaint);
		borderPaint.setColor(selectedColor);
		canvas.drawRect(startPosition - handleWidth / 2f, topOffset, endPosition + handleWidth / 2f,
				topOffset + viewHeight, borderPaint);
		for (int x = EDGE_PADDING + 5; x <= viewWidth - EDGE_RIGHT_PADDING - 5; x +=
				tickWidth + tickSpacing) {
			// Tick heights repeat in a pattern of 8
			int tickMark = (x / (tickWidth + tickSpacing)) % 8;
			// Only ticks strictly between the handles are bright; ticks on or outside the handles
			// are drawn almost transparent.
			if (x > startPosition && x < endPosition) {
				tickPaint.setColor(0xffffffff);
			} else {
				tickPaint.setColor(0x0dffffff);
			}
			// Each tick is a vertical line centred on the band. Its pattern index comes from the
			// absolute x, not from a tick count: with an 8 px step, x = 85 gives 85 / 8 = 10 and
			// 10 % 8 = 2, which is a long tick.
			switch (tickMark) {
				case 0:
				case 2:
				case 6:
					canvas.drawLine(x, topOffset + (viewHeight - longTickHeight) / 2, x,
							topOffset + (viewHeight + longTickHeight) / 2, tickPaint);
					break;
				case 4:
					canvas.drawLine(x, topOffset + (viewHeight - maxTickHeight) / 2, x,
							topOffset + (viewHeight + maxTickHeight) / 2, tickPaint);
					break;
				case 3:
				case 5:
					canvas.drawLine(x, topOffset + (viewHeight - midTickHeight) / 2, x,
							topOffset + (viewHeight + midTickHeight) / 2, tickPaint);
					break;
				case 1:
				case 7:
					canvas.drawLine(x, topOffset + (viewHeight - shortTickHeight) / 2, x,
							topOffset + (viewHeight + shortTickHeight) / 2, tickPaint);
					break;
			}
		}
		if (cursorVisible) {
			canvas.drawLine(cursorPosition, topOffset, cursorPosition, topOffset + viewHeight,
					cursorPaint);
		}
		// These offsets match the touch hit areas: the start bitmap ends at startPosition and the
		// end bitmap begins at endPosition.
		canvas.drawBitmap(startHandleBitmap, startPosition - handleWidth, topOffset, bitmapPaint);
		canvas.drawBitmap(endHandleBitmap, endPosition, topOffset, bitmapPaint);
	}

	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawContent(canvas);
	}

	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void initPaints(Context context) {
		this.viewWidth = DensityUtils.getScreenWidth(context);
		this.shortTickHeight = DensityUtils.dpToPx(context, 4.0f);
		this.longTickHeight = DensityUtils.dpToPx(context, 8.0f);
		this.midTickHeight = DensityUtils.dpToPx(context, 15.0f);
		this.maxTickHeight = DensityUtils.dpToPx(context, 24.0f);
		this.viewHeight = DensityUtils.dpToPx(context, 40.0f);
		this.topOffset = DensityUtils.dpToPx(context, 20.0f);
		this.tickWidth = DensityUtils.dpToPx(context, 2.0f);
		this.tickSpacing = DensityUtils.dpToPx(context, 2.0f);
		DensityUtils.getScreenWidth(context);
		this.selectedColor = 0xFF248BFF;
		this.unselectedColor = 0xFF982B2B;
		tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tickPaint.setColor(0xffffffff);
		tickPaint.setStyle(Paint.Style.FILL);
		tickPaint.setStrokeWidth(tickWidth);
		cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		cursorPaint.setColor(0xffffffff);
		cursorPaint.setStyle(Paint.Style.FILL);
		cursorPaint.setStrokeWidth(DensityUtils.dpToPx(context, 3.0f));
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setColor(0xffffffff);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(5.0f);
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(0xffffffff);
		labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		labelPaint.setStrokeWidth(2.0f);
		labelPaint.setTextSize(
				DensityUtils.dpToPx(getContext(), 12));
		this.durationPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		this.durationPaint.setColor(this.unselectedColor);
		this.durationPaint.setStyle(Paint.Style.FILL);
		this.durationPaint.setStrokeWidth(tickWidth);
		this.durationPaint.setTextSize(
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10.0f,
						context.getResources().getDisplayMetrics()));
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.startHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.a4v);
		this.endHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.a4w);
		// The width comes from the start bitmap alone, and the end handle's hit area uses the same
		// width.
		this.handleWidth = startHandleBitmap.getWidth();
	}

	private int timeToX(int time, int musicDuration) {
		// Example: with a viewWidth of 1080 and 80 px margins, 920 px are usable, so 30 000 ms of
		// a 60 000 ms track maps to 920 × 30 000 / 60 000 + 80 = 540.
		return (int) ((viewWidth - EDGE_PADDING - EDGE_RIGHT_PADDING) * time / (musicDuration)) +
				EDGE_PADDING;
	}

	private int xToTime(int x, int musicDuration) {
		// This is the inverse of timeToX, computed in float: x = 540 gives 460 / 920 × 60 000 = 30
		// 000 ms. An x left of the margin yields a negative time.
		return (int) ((x - EDGE_PADDING) * 1f / (viewWidth - EDGE_PADDING - EDGE_RIGHT_PADDING) *
				musicDuration);
	}

	private void refreshPosition() {
		String message = "refreshPosition: startPosition == " + this.startPosition + "; endPosition == " +
				this.endPosition;
		// Commits the current handle positions to the cloned info as its clip start and end times.
		this.musicInfo.setClipStartTimeMs(
				this.xToTime(this.startPosition, this.musicInfo.getMusicDurationMs()));
		this.musicInfo
				.setClipEndTimeMs(this.xToTime(this.endPosition, this.musicInfo.getMusicDurationMs()));
	}

	private int getMusicDuration() {
		// Gives the selected length in ms by converting each handle to a time and subtracting.
		return xToTime(endPosition, musicInfo.getMusicDurationMs()) -
				xToTime(startPosition, musicInfo.getMusicDurationMs());
	}

	public void resetView() {
		// Places the handles from the stored clip times, which also undoes any drag that was not
		// committed.
		this.startPosition = timeToX(this.musicInfo.getClipStartTimeMs(), musicInfo.getMusicDurationMs());
		this.endPosition = timeToX(this.musicInfo.getClipEndTimeMs(), musicInfo.getMusicDurationMs());
		String message =
				"resetView: startPosition == " + this.startPosition + "; endPosition == " +
						this.endPosition;
		invalidate();
	}

	public MusicEditInfo getMusicInfo() {
		// Writes the handle positions into the info before handing it out, so callers see what is
		// on screen.
		refreshPosition();
		return musicInfo;
	}

	@Override public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				// Hit tests run in the order start handle, end handle, cursor, so where areas
				// overlap the first match wins. The start area reaches handleWidth plus slop to
				// the left because its bitmap sits left of startPosition.
				if (event.getX() < startPosition + TOUCH_SLOP &&
						event.getX() > startPosition - handleWidth -
								TOUCH_SLOP) {
					dragMode = MODE_START;
					dragOffset = (int) (startPosition - event.getX());
					this.dragging = true;
				} else if (event.getX() > endPosition - TOUCH_SLOP &&
						event.getX() < endPosition + handleWidth + TOUCH_SLOP) {
					dragMode = MODE_END;
					dragOffset = (int) (event.getX() - endPosition);
					this.dragging = true;
				} else if (event.getX() > cursorPosition - TOUCH_SLOP &&
						event.getX() < cursorPosition + TOUCH_SLOP) {
					dragMode = MODE_CURSOR;
					dragOffset = (int) (event.getX() - cursorPosition);
					this.dragging = true;

				} else {
					this.dragging = false;
				}
				if (this.dragging) {
					if (dragMode == MODE_START) {
						clipListener.onHandleMoved(startPosition,
								xToTime(startPosition, musicInfo.getMusicDurationMs()), true);
					} else if (dragMode == MODE_END) {
						clipListener.onHandleMoved(endPosition,
								xToTime(endPosition, musicInfo.getMusicDurationMs()), false);
					} else if (dragMode == MODE_CURSOR) {
						clipListener.onCursorDown();
					}
					// A handle drag announces its start, sends the current length and hides the
					// cursor; a cursor touch only calls onCursorDown.
					if (dragMode != MODE_CURSOR) {
						clipListener.onDragBegin();
						clipListener.onDurationChanged(TimeFormatter.formatDuration(getMusicDuration()));
						cursorVisible = false;
					}
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (this.dragging) {
					// Limits are checked against the position from the previous event, so a handle
					// can pass a margin or the other handle during a move; ACTION_UP pulls it
					// back.
					if (dragMode == MODE_START &&
							startPosition >= EDGE_PADDING &&
							startPosition <= endPosition) {
						startPosition = (int) event.getX() + dragOffset;
						invalidate();
					} else if (dragMode == MODE_END &&
							endPosition <= (viewWidth - EDGE_RIGHT_PADDING) &&
							endPosition >= startPosition) {
						endPosition = (int) event.getX() - dragOffset;
						invalidate();
					} else if (dragMode == MODE_CURSOR &&
							cursorPosition <= endPosition &&
							cursorPosition >= startPosition

					) {
						cursorPosition = (int) event.getX() - dragOffset;
						invalidate();
					}
					if (dragMode == MODE_START) {
						clipListener.onHandleMoved(startPosition,
								xToTime(startPosition, musicInfo.getMusicDurationMs()), true);
					} else if (dragMode == MODE_END) {
						clipListener.onHandleMoved(endPosition,
								xToTime(endPosition, musicInfo.getMusicDurationMs()), false);
					}
					if (dragMode != MODE_CURSOR) {
						if (clipListener != null) {
							clipListener.onDurationChanged(TimeFormatter.formatDuration(getMusicDuration()));
						}
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				if (!this.dragging) {
					break;
				}
				this.dragging = false;
				if (dragMode != MODE_CURSOR) {
					// Clamps both handles to the margins. If they crossed, resetView restores the
					// last committed times instead of saving a reversed range.
					if (startPosition < EDGE_PADDING) {
						startPosition = EDGE_PADDING;
					}
					if (endPosition > viewWidth - EDGE_RIGHT_PADDING) {
						endPosition = viewWidth -EDGE_RIGHT_PADDING;
					}
					if (startPosition > endPosition) {
						resetView();
					} else {
						refreshPosition();
					}
					clipListener.onDragEnd(dragMode == MODE_START);
					if (clipListener != null) {
						clipListener.onDurationChanged(TimeFormatter.formatDuration(getMusicDuration()));
					}
					invalidate();
				} else {
					// A cursor drag is clamped into the selected range before its time is
					// reported.
					if (cursorPosition < startPosition) {
						cursorPosition = startPosition;
					}
					if (cursorPosition > endPosition) {
						cursorPosition = endPosition;
					}
					clipListener.onCursorMoved(xToTime(cursorPosition, musicInfo.getMusicDurationMs()));
					invalidate();
				}
				break;
			}
		}
		// Consuming every event keeps the later move and up events of the gesture coming to this
		// view.
		return true;
	}

	@Override public void computeScroll() {

	}

	public void setCursorPosition(int time) {
		// Converts the time using the stored info's length, so setMusicInfo must already have run.
		this.cursorPosition = this.timeToX(time, this.musicInfo.getMusicDurationMs());
		cursorVisible = true;
		invalidate();
	}

	public void setMusicInfo(MusicEditInfo info) {
		try {
			// Keeps the result of clone rather than the caller's object. If cloning fails, the
			// trace is printed and the previous info stays.
			this.musicInfo = (MusicEditInfo) info.clone();
			resetView();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}

	public void setOnClipListener(OnClipListener listener) {
		clipListener = listener;
	}
}
