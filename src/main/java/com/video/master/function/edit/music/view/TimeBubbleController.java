/*
 * Shows a time bubble over a clip handle. The first handle move after construction or after a drag
 * ends scales the bubble in. Each move repositions it and updates its formatted time, and the end
 * of a drag scales it out.
 */
package com.video.master.function.edit.music.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.TextView;

import com.cs.bd.commerce.util.DrawUtils;
import com.video.master.utils.time.TimeFormatter;
import com.zalmevik.video.master.R;

/**
 * 音乐裁剪时显示时间的气泡
 */
public class TimeBubbleController implements MusicClipView.OnClipListener {
	private TextView timeView;
	private AnimatorSet scaleAnimator;
	private int bubbleOffset = DrawUtils.dip2px(12);
	/**
	 * True when the next handle move must pop the bubble in; set in the constructor and by
	 * onDragEnd, cleared by the first move after that.
	 */
	private boolean pendingShow;

	public TimeBubbleController(View anchor) {
		timeView = (TextView) anchor.findViewById(R.id.am6);
		timeView.setPivotX(DrawUtils.dip2px(23));
		timeView.setPivotY(DrawUtils.dip2px(18));
		pendingShow = true;
	}

	@Override
	public void onDragBegin() {
	}

	@Override
	public void onCursorDown() {
	}

	@Override
	public void onCursorMoved(int x) {
	}

	@Override
	public void onDragEnd(boolean snap) {
		pendingShow = true;
		animateBubble(true);
	}

	@Override
	public void onDurationChanged(String duration) {
	}

	private void cancelAnimator() {
		if (null != scaleAnimator) {
			scaleAnimator.cancel();
		}
		scaleAnimator = null;
	}

	/**
	 * Scales both axes to 0 (hide) or 1 (show) over 100 ms around the pivot set in the
	 * constructor, and keeps the set so cancelAnimator can stop it.
	 */
	private void animateBubble(boolean hide) {
		float scale = hide ? 0.0f : 1.0f;
		scaleAnimator = new AnimatorSet();
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(timeView, View.SCALE_X, scale);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(timeView, View.SCALE_Y, scale);
		scaleAnimator.playTogether(scaleX, scaleY);
		scaleAnimator.setDuration(100);
		scaleAnimator.start();
	}

	@Override
	public void onHandleMoved(int x, int time, boolean isLeft) {
		if (pendingShow) {
			pendingShow = false;
			cancelAnimator();
			animateBubble(false);
		}

		int clip;
		if (isLeft) {
			// The left handle's bubble is shifted 12dp further left than the right handle's at the
			// same x.
			clip = x - bubbleOffset;
		} else {
			clip = x;
		}

		String text = TimeFormatter.formatDuration(time);
		timeView.setTranslationX(clip);
		// Skips setText when the formatted time has not changed, so moves within the same
		// displayed value do not reset the text.
		if (!text.equals(timeView.getText().toString())) {
			timeView.setText(text);
		}
	}
}
