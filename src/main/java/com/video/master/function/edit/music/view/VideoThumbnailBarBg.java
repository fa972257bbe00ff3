/*
 * Draws the background of a thumbnail strip. Until a bitmap list is set, it paints a translucent
 * white fill with darker stripes on alternate tiles. After setThumbnailBitmap, it lays bitmaps
 * side by side for thumbnailCount slots. setThumbnailCount only stores the count, which the next
 * redraw reads.
 */
package com.video.master.function.edit.music.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.video.master.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoThumbnailBarBg extends View {
	private Paint bgPaint;
	private Paint thumbPaint;
	private boolean hasBitmaps;
	private int tileWidth;

	/**
	 * Replaced by the caller's own list reference in setThumbnailBitmap, so it is read in place on
	 * each draw.
	 */
	private List<Bitmap> thumbnails = Collections.synchronizedList(new ArrayList<>());
	private int thumbnailCount;

	public VideoThumbnailBarBg(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoThumbnailBarBg(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initPaints(context);
	}

	private void initPaints(Context context) {
		thumbPaint = new Paint();
		thumbPaint.setColor(Color.WHITE);

		bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tileWidth = DensityUtils.dpToPx(context, 6);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (!hasBitmaps) {
			final int w = getWidth();
			final int h = getHeight();
			/**
			 * Draw alternate color for background.
			 */
			int tileCount = w / tileWidth;
			// Tiles are 6dp wide and even-indexed ones are darkened. For example, with 18px tiles
			// and w = 80, tileCount is 4 and tiles 0 and 2 are shaded. The even count then shades
			// the 72..80 remainder as index 4, which continues the pattern.
			bgPaint.setColor(0x99FFFFFF);
			canvas.drawRect(0, 0, w, h, bgPaint);
			bgPaint.setColor(0x14000000);
			for (int count = 0; count < tileCount; count++) {
				if (count % 2 == 0) {
					canvas.drawRect(count * tileWidth, 0, (count + 1) * tileWidth, h, bgPaint);
				}
			}
			if (tileCount % 2 == 0) {
				canvas.drawRect(tileCount * tileWidth, 0, w, h, bgPaint);
			}
		}

		if (thumbnails.size() == 0) {
			return;
		}

		for (int count = 0; count < thumbnailCount; count++) {
			// The slot count may exceed the list: each slot from the list's last index onward
			// reuses the last bitmap. Every slot is placed at its bitmap's width times the slot
			// index, so slots stay contiguous only when the widths are equal.
			if (count < thumbnails.size() - 1) {
				canvas.drawBitmap(thumbnails.get(count), thumbnails.get(count).getWidth() * count, 0, thumbPaint);
			} else {
				canvas.drawBitmap(thumbnails.get(thumbnails.size() - 1), thumbnails.get(thumbnails.size() - 1).getWidth() * count, 0, thumbPaint);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setThumbnailBitmap(List<Bitmap> thumbnails) {
		hasBitmaps = true;
		this.thumbnails = thumbnails;
		invalidate();
	}

	public void setThumbnailCount(int thumbnailCount) {
		this.thumbnailCount = thumbnailCount;
	}
}
