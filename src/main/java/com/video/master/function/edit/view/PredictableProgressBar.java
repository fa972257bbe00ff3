/*
 * Progress bar that estimates the total task time, in seconds, from how far progress has moved in
 * a short window after the first update. Callers read the estimate through getAssumeTime.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.video.master.utils.logging.DebugLog;

/**
 * 预测进度
 */
public class PredictableProgressBar extends ProgressBar {
    private double predictedTime;
    private long lastStartTime = 0L;

    public PredictableProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        predictedTime = 0.0D;
    }

    public double getAssumeTime() {
        // Reading the estimate clears the start time, so the next setProgress call starts a new
        // timing run.
        lastStartTime = 0;
        DebugLog.warn("MYJ ", " assumeTime---> " + predictedTime);
        // With no estimate yet the method returns five seconds; otherwise it returns the estimate
        // rounded to whole seconds.
        if (predictedTime == 0.0D)
            return 5.0D;
        return Math.round(predictedTime);
    }

    public void setAssumeTime(double time) {
        predictedTime = time;
    }

    @Override
    public synchronized void setProgress(int aProgress) {
        // The first update after a reset marks the start time. Example: progress 25 reached at 5.2
        // s gives an estimate of 5.2 / 0.25 = 20.8 seconds.
        if (lastStartTime == 0L)
            lastStartTime = System.currentTimeMillis();
        // 开始后5~5.5秒之间根据当前进度估算总耗时
        if (System.currentTimeMillis() - lastStartTime >= 5000L && System.currentTimeMillis() - lastStartTime <= 5500L)
            predictedTime = (System.currentTimeMillis() - lastStartTime) / 1000.0D / (aProgress / 100.0F);
        super.setProgress(aProgress);
    }
}
