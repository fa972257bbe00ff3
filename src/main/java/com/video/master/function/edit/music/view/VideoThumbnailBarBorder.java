/*
 * Draws the selection overlay of a thumbnail strip: dark shading before leftPos and after
 * rightPos, plus a handle bitmap at each edge. setRange gives the time span that the full strip
 * width stands for. setSelection maps start and end times into pixel positions and redraws. The
 * view height comes from onSizeChanged.
 */
package com.video.master.function.edit.music.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.video.master.utils.DensityUtils;
import com.zalmevik.video.master.R;

public class VideoThumbnailBarBorder extends View {
	private int rangeStart;
	private int rangeDuration;
	/**
	 * Pixel length of the strip, the screen width minus twice a horizontal dimension; positions
	 * 0..rangeWidth cover the whole time range.
	 */
	private int rangeWidth = 0;
	private int leftPos;
	private int rightPos;

	private Paint shadePaint;

	private Bitmap leftHandle;
	private Bitmap rightHandle;
	private Paint handlePaint;

	private Rect leftRect = new Rect(0, 0, 0, 0);
	private Rect rightRect = new Rect(0, 0, 0, 0);

	/**
	 * 16dp offset that shifts the shading rectangles right and places the right handle.
	 */
	private int handlePadding;
	private int viewHeight;
	private int borderInset;

	public VideoThumbnailBarBorder(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoThumbnailBarBorder(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(attrs);
	}

	public void initViews(AttributeSet attrs) {
		handlePadding = DensityUtils.dpToPx(getContext(), 16);
		rangeWidth = DensityUtils.getScreenWidth(getContext()) - DensityUtils.getDimensionPixelSize(getContext(), R.dimen.ed) * 2;

		leftPos = 0;
		rightPos = rangeWidth;

		leftHandle = BitmapFactory.decodeResource(getResources(), R.drawable.a3u);
		rightHandle = BitmapFactory.decodeResource(getResources(), R.drawable.a3v);

		shadePaint = new Paint();
		shadePaint.setColor(0xB2000000);
		shadePaint.setStyle(Paint.Style.FILL);

		handlePaint = new Paint();
		handlePaint.setColor(0xFFFFFFFF);
		borderInset = DensityUtils.dpToPx(getContext(), 4);
	}

	/**
	 * Maps times linearly into pixels, so setRange must first set a non-zero duration. For
	 * example, with rangeStart 1000, rangeDuration 10000 and rangeWidth 600, a start of 3500 gives
	 * 2500 / 10000 * 600 = 150.
	 */
	public void setSelection(int start, int end) {
		leftPos = (int) ((float) (start - rangeStart) / rangeDuration * rangeWidth);
		rightPos = (int) ((float) (end - rangeStart) / rangeDuration * rangeWidth);
		invalidate();
	}

	public void setRange(int duration, int start) {
		this.rangeDuration = duration;
		this.rangeStart = start;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Shading is drawn only where a gap exists: left of a positive leftPos, right of a
		// rightPos below rangeWidth. Each rectangle is inset by half the 4dp border at top and
		// bottom.
		if (leftPos > 0) {
			leftRect.set(handlePadding, (borderInset / 2), leftPos + handlePadding, viewHeight - borderInset / 2);
			canvas.drawRect(leftRect, shadePaint);
		}
		if (rightPos < rangeWidth) {
			rightRect.set(rightPos + handlePadding, (borderInset / 2), rangeWidth + handlePadding, viewHeight - borderInset / 2);
			canvas.drawRect(rightRect, shadePaint);
		}

		//绘制裁剪条左右两侧的裁剪把手
		canvas.drawBitmap(leftHandle, leftPos, 0, handlePaint);
		// The left handle's left edge sits at leftPos; the right handle is aligned so its right
		// edge lands at rightPos + 2 * handlePadding.
		canvas.drawBitmap(rightHandle, rightPos + handlePadding * 2 - rightHandle.getWidth(), 0, handlePaint);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewHeight = h;
	}
}
