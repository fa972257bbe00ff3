/*
 * Plays a one-shot frame animation and then switches to a looping frame animation, both shown as
 * the view's background. init sums the one-shot frame durations into totalDuration once.
 * startAnimation starts a fresh one-shot and queues a LOOP_START message delayed by that sum, and
 * FrameHandler turns that message into startLoopAnimation. showLoop starts the loop directly, but
 * returns early while the one-shot is still playing. hide removes the background and stops both
 * drawables.
 */
package com.video.master.function.superpower.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.zalmevik.video.master.R;

import java.lang.ref.WeakReference;

/**
 * 用于显示超能力下载动画的view
 */
public class FrameImageView extends AppCompatImageView {

    private AnimationDrawable oneShotDrawable;
    private AnimationDrawable loopDrawable;
    private FrameHandler frameHandler;

    /**
     * Sum in milliseconds of every one-shot frame duration, computed once in init. For example,
     * three frames of 40 ms give 120, the delay before the loop replaces the one-shot.
     */
    private int totalDuration = 0;

    public FrameImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public FrameImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        // The casts require both drawable resources to be AnimationDrawable; any other drawable
        // type throws ClassCastException here.
        oneShotDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.it);
        oneShotDrawable.setOneShot(true);
        loopDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ir);
        loopDrawable.setOneShot(false);

        for (int i = 0; i < oneShotDrawable.getNumberOfFrames(); i++) {
            totalDuration += oneShotDrawable.getDuration(i);
        }

        // Built with Handler's no-argument constructor, so messages run on the looper of the
        // thread that inflates the view.
        frameHandler = new FrameHandler(this);
    }

    private void onOneShotStart() {
    }

    /**
     * Runs when LOOP_START arrives. It stops a one-shot that is still playing, then installs a new
     * loop drawable only if the current loop is not already running.
     */
    private void startLoopAnimation() {
        if (oneShotDrawable != null && oneShotDrawable.isRunning()) {
            oneShotDrawable.stop();
        }

        if (loopDrawable != null && !loopDrawable.isRunning()) {
            // A new instance is loaded so the loop starts from its first frame rather than from
            // wherever the old instance stopped.
            loopDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ir);
            loopDrawable.setOneShot(false);
            setBackground(loopDrawable);
            loopDrawable.start();
        }
    }

    /**
     * Stops the loop first. Only when no one-shot is running does it load a new one-shot, post
     * ONE_SHOT_START at once, and post LOOP_START after totalDuration. A call made while the
     * one-shot is playing only makes the view visible.
     */
    public void startAnimation() {
        setVisibility(VISIBLE);

        if (loopDrawable != null) {
            loopDrawable.stop();
        }

        if (oneShotDrawable != null && !oneShotDrawable.isRunning()) {
            oneShotDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.it);
            oneShotDrawable.setOneShot(true);
            setBackground(oneShotDrawable);
            frameHandler.sendEmptyMessage(FrameHandler.ONE_SHOT_START);
            // The switch to the loop depends only on this delay matching the one-shot's length.
            // Both come from the same resource, so the sum computed in init applies to this new
            // instance.
            frameHandler.sendEmptyMessageDelayed(FrameHandler.LOOP_START, totalDuration);
            oneShotDrawable.start();
        }
    }

    public void showLoop() {
        setVisibility(VISIBLE);

        // While the one-shot is playing, the queued LOOP_START message hands over to the loop, so
        // starting the loop here would cut the one-shot short.
        if (oneShotDrawable != null && oneShotDrawable.isRunning()) {
            return;
        }

        if (loopDrawable != null && !loopDrawable.isRunning()) {
            loopDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ir);
            loopDrawable.setOneShot(false);
            setBackground(loopDrawable);
            loopDrawable.start();
        }
    }

    public void hide() {
        setVisibility(GONE);
        setBackground(null);
        if (oneShotDrawable != null) {
            oneShotDrawable.stop();
        }
        if (loopDrawable != null) {
            loopDrawable.stop();
        }
    }

    /**
     * Holds the view through a WeakReference, so a queued message does not keep the view from
     * being collected.
     */
    public static class FrameHandler extends Handler {

        private static final int ONE_SHOT_START = 100;
        private static final int LOOP_START = 101;

        private WeakReference<FrameImageView> viewRef;

        public FrameHandler(FrameImageView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the view has been collected are dropped.
            if (viewRef.get() != null) {
                switch (msg.what) {
                    case ONE_SHOT_START:
                        viewRef.get().onOneShotStart();
                        break;
                    case LOOP_START:
                        viewRef.get().startLoopAnimation();
                        break;
                }
            }
        }
    }
}
