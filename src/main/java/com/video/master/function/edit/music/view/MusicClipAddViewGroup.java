/*
 * Hosts a MusicVideoBarView and a time label inflated from a layout. It sizes the bar from the
 * summed trimmed durations held by VideoEditDataManager and passes the bar's callbacks on to
 * listeners set from outside. Touches on the bar are fed to a GestureDetector whose listener turns
 * a long press into an item drag and a single tap into tap handling. Most public methods hand
 * straight through to the bar. The forwarding callbacks read the listener fields when they fire,
 * so listeners may be set at any time after construction.
 */
package com.video.master.function.edit.music.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.ui.MusicEditInfo;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.MediaUtil;
import com.video.master.utils.time.TimeFormatter;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.List;

public class MusicClipAddViewGroup extends RelativeLayout implements
		MusicVideoBarView.OnItemClickListener {

	private int clipWidth;

	private Context context;
	private MusicVideoBarView barView;
	private int barWidth;
	private long musicDuration;
	private long editDuration;
	private int maxDuration;
	private String path;
	private MusicVideoBarView.OnItemClickListener itemClickListener;
	private TextView timeText;
	private MusicVideoBarView.OnViewChangeListener viewChangeListener;

	private GestureDetector gestureDetector;

	private ClipGestureListener gestureListener;

	public MusicClipAddViewGroup(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MusicClipAddViewGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.hk, this, true);
		LinearLayout linearLayout = view.findViewById(R.id.a6x);
		timeText = (TextView) findViewById(R.id.amq);
		barView = (MusicVideoBarView) findViewById(R.id.ns);
		DensityUtils.getScreenWidth(this.context);
		gestureListener = new ClipGestureListener(barView);
		gestureDetector = new GestureDetector(getContext(), gestureListener);
		initMaxDuration();
	}

	/**
	 * Fixes the window at 60 000 ms and rebuilds the bar. Calling it again re-reads the trimmed
	 * durations, resets the bar and registers all of its listeners again.
	 */
	public void initMaxDuration() {
		maxDuration = 60 * 1000;
		initBar();
	}

	// Durations longer than maxDuration are scaled down so the bar stays within bounds.
	private float getTimeScale(int time) {
		// Example: 120 000 ms against the 60 000 ms window gives a scale of 2, so the bar is drawn
		// as if the video were 60 s long. Anything within the window keeps scale 1.
		if (time <= maxDuration) {
			return 1;
		}
		return time / (maxDuration * 1f);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initBar() {
		editDuration = VideoEditDataManager.getInstance().sumTrimmedDurations();
		// Each second of video gets 42 dp, so 30 000 ms at scale 1 becomes 30 × 42 dp. Dividing
		// the long by the float scale makes the whole expression float, so fractional seconds are
		// kept until the final int cast.
		barWidth = (int) (editDuration / getTimeScale((int) editDuration) / 1000 *
				DensityUtils.dpToPx(context, 42));
		// The width is then capped at the number held in maxDuration.
		barWidth = Math.min(maxDuration, barWidth);
		barView.setScrollRange(0, barWidth);
		barView.setWidth(barWidth);
		barView.reset();
		// Every callback is relayed only when an outside listener is set; none of them is consumed
		// here.
		barView.setOnViewChangeListener(new MusicVideoBarView.OnViewChangeListener() {
			@Override
			public void onItemPositionChanged(int newIndex, int oldIndex) {
				if (viewChangeListener != null) {
					viewChangeListener.onItemPositionChanged(newIndex, oldIndex);
				}
			}

			@Override
			public void onTouchDown() {
				if (viewChangeListener != null) {
					viewChangeListener.onTouchDown();
				}
			}

			@Override
			public void onScrollRatioUpdated(float scrollRatio) {
				if (viewChangeListener != null) {
					viewChangeListener.onScrollRatioUpdated(scrollRatio);
				}
			}

			@Override
			public void onScrollProgress(float progress) {
				if (viewChangeListener != null) {
					viewChangeListener.onScrollProgress(progress);
				}
			}

			@Override
			public void onDragStateChanged(boolean draging) {
				if (viewChangeListener != null) {
					viewChangeListener.onDragStateChanged(draging);
				}
			}
		});
		barView.setOnItemClickListener(this);
		// The detector sees each event first, and returning false leaves the bar's own touch
		// handling in place.
		barView.setOnTouchListener((v, event) -> {
			gestureDetector.onTouchEvent(event);
			return false;
		});
	}

	public void refresh() {
		barView.invalidate();
	}

	public void setCurrentPosition(int position) {
		barView.scrollToTime(position);
	}

	public int getCurrentMidPosition() {
		return barView.getCurrentMidPosition();
	}

	public int getCurrentMusicIndex() {
		return barView.getCurrentMusicIndex();
	}

	public int getInsertMusicIndex() {
		return barView.getInsertMusicIndex();
	}

	/**
	 * Returns the duration window in milliseconds, not a pixel width.
	 */
	public int getMaxWidth() {
		return maxDuration;
	}

	public int getTotalWidth() {
		return barView.getTotalWidth();
	}

	@Override
	public void onItemClick(MusicEditInfo musicEditInfo, int position) {
		if (itemClickListener != null) {
			itemClickListener.onItemClick(musicEditInfo, position);
		}
	}

	public void setClipChoose(int currentTime) {
		barView.scrollToPosition((int) (currentTime / (musicDuration * 1f) * clipWidth));
		timeText.setText(TimeFormatter.formatDuration(currentTime));
	}

	public void setMusics(List<MusicEditInfo> musicInfoList) {
		barView.setMusics(musicInfoList);
	}

	public void setOnItemClickListener(MusicVideoBarView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setOnViewChangeListener(MusicVideoBarView.OnViewChangeListener viewChangeListener) {
		this.viewChangeListener = viewChangeListener;
	}

	/**
	 * Only refreshes the stored durations; the bar keeps the width set by initBar until
	 * initMaxDuration runs again.
	 */
	public void setPath(String path) {
		this.path = path;
		editDuration = VideoEditDataManager.getInstance().sumTrimmedDurations();
		musicDuration = MediaUtil.getDuration(this.path);
	}

	public void setThumbnailBitmap(ArrayList<Bitmap> thumbnailBitmap) {
		barView.setThumbnailBitmap(thumbnailBitmap);
	}

	public void setThumbnailCount(int videoDuration) {
		barView.setThumbnailCount(videoDuration);
	}

	/**
	 * Holds the bar passed in at construction and acts on it for the two gestures below.
	 */
	public static class ClipGestureListener extends GestureDetector.SimpleOnGestureListener {

		private MusicVideoBarView barView;

		ClipGestureListener(MusicVideoBarView barView) {
			this.barView = barView;
		}

		@Override public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
			if (barView != null) {
				barView.startItemDrag(e);
			}
		}

		/**
		 * Returns the superclass result, which is false, so the tap is not reported as consumed.
		 */
		@Override public boolean onSingleTapUp(MotionEvent e) {
			if (barView != null) {
				barView.handleTapEvent(e);
			}
			return super.onSingleTapUp(e);
		}
	}
}
