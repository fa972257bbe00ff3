/*
 * Lets the user pick which stretch of a music file plays under the whole edited video. setPath
 * loads both durations and then calls layoutClip. layoutClip sizes the VolumeView at a fixed
 * pixels-per-second scale and limits scrolling so that the remaining window matches the video's
 * length. Scroll progress then becomes the clip start. When the music is no longer than the video,
 * the whole track is reported instead and an EditShareErrorEvent is posted.
 */
package com.video.master.function.edit.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.video.master.application.EventBusHelper;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.resolution.EditShareErrorEvent;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.MediaUtil;
import com.video.master.utils.time.TimeFormatter;
import com.zalmevik.video.master.R;

public class MusicClipChooseView extends RelativeLayout {
	private TextView timeText;
	private int width;
	private int screenWidth;
	private long musicDuration;
	private long editDuration;
	private String path;
	private VolumeView volumeView;
	private OnClipSelectListener clipSelectListener;

	public MusicClipChooseView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MusicClipChooseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.hl, this, true);
		timeText = (TextView) findViewById(R.id.amq);
		volumeView = (VolumeView) findViewById(R.id.ns);
		screenWidth = DensityUtils.getScreenWidth(context);
	}

	// 18 seconds of music span the screen width.
	private void layoutClip() {
		// Example: on a 1080 px screen, 36 000 ms of music is 2160 px wide, and an 18 000 ms video
		// leaves a scroll range of 0 to 1080 px.
		width = (int) (musicDuration / (18 * 1f * 1000) * screenWidth);
		volumeView.setWidth(width);
		volumeView.setScrollBounds(0, (int) (width - editDuration / (18 * 1f * 1000) * screenWidth));
		if (editDuration < musicDuration) {
			volumeView.setOnClipChooseListener(
					new VolumeView.ClipChooseListener() {
						@Override public void onTouchDown() {
							if (clipSelectListener != null) {
								clipSelectListener.onDragStart();
							}
						}

						@Override
						public void onProgressChanged(float progress) {
							// Progress is treated as a fraction of the music length: 0.25 of 36
							// 000 ms starts at 9000 ms, which gives the range 9000 to 27 000 ms.
							// The range is sent only while the VolumeView reports idle, but the
							// label follows every change.
							int start = Math.round(progress * musicDuration);
							if (volumeView.isIdle()) {
								if (clipSelectListener != null) {
									clipSelectListener.onClipSelected(start,
											(int) (start + editDuration));
								}
							}
							timeText.setText(TimeFormatter.formatDuration(start));
						}
					});
		} else {
			// 不需要bar
			if (clipSelectListener != null) {
				clipSelectListener.onClipSelected(0, (int) musicDuration);
			}
			EventBusHelper.post(new EditShareErrorEvent());
		}
	}

	public void setClipChoose(int currentTime) {
		// This is the inverse of the progress mapping: 9000 ms of 36 000 ms on a 2160 px track
		// scrolls to 540 px.
		volumeView.setScrollPosition((int) (currentTime / (musicDuration * 1f) * width));
		timeText.setText(TimeFormatter.formatDuration(currentTime));
	}

	public void setOnClipSelectListener(OnClipSelectListener clipSelectListener) {
		this.clipSelectListener = clipSelectListener;
	}

	public void setPath(String path) {
		this.path = path;
		editDuration = VideoEditDataManager.getInstance().sumDurations();
		musicDuration = MediaUtil.getDuration(this.path);
		layoutClip();
	}

	public interface OnClipSelectListener {
		void onDragStart();

		void onClipSelected(int startPosition, int endPosition);
	}
}
