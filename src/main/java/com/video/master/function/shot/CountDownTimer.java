/*
 * Counts down to a finish time on SystemClock.elapsedRealtime, reporting whole seconds left
 * through onTick and then calling onFinish once. start fixes the finish time and posts the first
 * message. Each message handled recomputes the time left, calls back, and reposts itself one
 * interval later. The handler and cancel synchronize on the timer, and a cancelled flag stops any
 * pending tick.
 */
package com.video.master.function.shot;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountDownTimer {
    private final long millisInFuture;
    private final long countDownInterval;
    private long finishTime;
    private boolean cancelled = false;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the timer, so
     * callbacks run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimer.this) {
                if (cancelled) {
                    return;
                }
                final long millisLeft = finishTime - SystemClock.elapsedRealtime();
                // Rounds up, so 2300 ms left reports 3 and 1 ms left reports 1; only zero or less
                // finishes.
                int secondsLeft = (int) Math.ceil(millisLeft / 1000f);
                if (secondsLeft <= 0) {
                    onFinish();
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(secondsLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += countDownInterval;

                    // Example: with an interval of 1000 and an onTick that takes 2500 ms, delay
                    // starts at -1500 and is raised to 500.
                    sendMessageDelayed(obtainMessage(1), delay);
                }
            }
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public final synchronized void cancel() {
        cancelled = true;
        handler.removeMessages(1);
    }

    public final synchronized CountDownTimer start() {
        cancelled = false;
        // A zero or negative duration calls onFinish synchronously inside start, with no ticks.
        if (millisInFuture <= 0L) {
            onFinish();
            return this;
        }

        finishTime = SystemClock.elapsedRealtime() + millisInFuture;
        handler.sendMessage(handler.obtainMessage(1));
        return this;
    }

    public abstract void onTick(int secondsUntilFinished);

    public abstract void onFinish();
}
