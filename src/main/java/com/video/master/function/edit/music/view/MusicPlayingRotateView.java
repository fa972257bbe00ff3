/*
 * Spins a RotateDrawable shown in this image view by stepping its level from a main-thread
 * Handler. Message 110 adds 140 to the level every 100 ms and wraps at 10 000, the full
 * RotateDrawable level range, so one pass through that range takes about 71 steps, roughly 7 s.
 * The drawable is picked up in onAttachedToWindow only when the image is a RotateDrawable;
 * otherwise the loop stops after its first message.
 */
package com.video.master.function.edit.music.view;

import android.content.Context;
import android.graphics.drawable.RotateDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class MusicPlayingRotateView extends AppCompatImageView {

	private Handler rotateHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 110:
					if (rotateDrawable != null) {
						int level = rotateDrawable.getLevel() + 140;
						rotateDrawable.setLevel(level % 10000);
						sendEmptyMessageDelayed(110,100);
					}
					break;
			}

		}
	};

	private RotateDrawable rotateDrawable;

	public MusicPlayingRotateView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MusicPlayingRotateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void hide() {
		setVisibility(View.GONE);
		stopRotate();
	}

	public void show() {
		if (this.rotateDrawable != null) {
			this.rotateDrawable.setLevel(0);
		}
		setVisibility(View.VISIBLE);
		startRotate();
	}

	public void startRotate() {
		// Pending messages are dropped first, so repeated calls never run two loops at once.
		this.rotateHandler.removeCallbacksAndMessages(null);
		this.rotateHandler.sendEmptyMessage(110);
	}

	public void stopRotate() {
		this.rotateHandler.removeCallbacksAndMessages(null);
	}

	@Override protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (this.getDrawable() != null) {
			if (this.getDrawable() instanceof RotateDrawable) {
				this.rotateDrawable = (RotateDrawable) this.getDrawable();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stopping here keeps the handler from posting level changes after the view leaves the
		// window.
		stopRotate();
	}
}
