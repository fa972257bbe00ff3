/*
 * Counts activity lifecycle callbacks for the whole app and sums how long activities spend between
 * resume and pause. Resume stamps the current time for each activity hash code. Pause adds the
 * elapsed time to the foreground total and clears the stamp. getForegroundTimeText closes the
 * interval of the last resumed activity before formatting the total.
 */
package com.video.master.application;

import android.util.SparseLongArray;

import com.video.master.utils.FormatUtils;

/**
 * 用于统计广义的App 使用情况
 *
 */

public class ActivityStats {

    private static ActivityStats sActivityManager = null;

    private int mOnCreateCount = 0;
    private int mOnStartCount = 0;
    private int mOnResumeCount = 0;
    private int mOnPausedCount = 0;
    private int mOnStopCount = 0;
    private int mOnSaveInstanceStateCount = 0;
    private int mOnDestroyCount = 0;

    /**
     * Resume timestamps are keyed by activity hash code; 0, which is also what a missing key
     * returns, means there is no open interval.
     */
    private SparseLongArray mResumeTimes = new SparseLongArray();
    private int mLastActivityHash = 0;
    private long mForegroundMillis = 0;

    public static ActivityStats getInstance() {
        if (sActivityManager == null) {
            synchronized (ActivityStats.class) {
                if (sActivityManager == null) {
                    sActivityManager = new ActivityStats();
                }
            }
        }
        return sActivityManager;
    }

    /**
     * Clears only the timing data; the lifecycle counters keep their values.
     */
    public void reset() {
        mForegroundMillis = 0;
        mResumeTimes.clear();
    }

    /**
     * Calling recordPause here also raises the pause count. Because it zeros the stamp, a later
     * real pause does not add the same time again. For a total of 2500 ms the formatter receives
     * 2.5 seconds and 2 decimal places.
     */
    public String getForegroundTimeText() {
        // 先结算最后一个 resume 的 Activity 的前台时长
        recordPause(mLastActivityHash);
        return FormatUtils.formatDecimal(mForegroundMillis / 1000f, 2);
    }

    /**
     * True while more activities have been started than stopped.
     */
    public boolean isForeground() {
        return mOnStartCount > mOnStopCount;
    }

    public void recordCreate() {
        mOnCreateCount += 1;
    }

    public void recordDestroy() {
        mOnDestroyCount += 1;
    }

    public void recordPause(int activityHashCode) {
        mOnPausedCount += 1;

        if (mResumeTimes.get(activityHashCode) != 0) {
            mForegroundMillis += Math.abs(System.currentTimeMillis() - mResumeTimes.get(activityHashCode));
            mResumeTimes.put(activityHashCode, 0);
        }
    }

    public void recordResume(int activityHashCode) {
        mOnResumeCount += 1;
        mLastActivityHash = activityHashCode;
        mResumeTimes.put(activityHashCode, System.currentTimeMillis());
    }

    public void recordStart() {
        mOnStartCount += 1;
    }

    public void recordStop() {
        mOnStopCount += 1;
    }

    public void recordSaveState() {
        mOnSaveInstanceStateCount += 1;
    }

    @Override
    public String toString() {
        return "ActivityManager{"
                + "mOnCreateCount=" + mOnCreateCount
                + ", mOnStartCount=" + mOnStartCount
                + ", mOnResumeCount=" + mOnResumeCount
                + ", mOnPausedCount=" + mOnPausedCount
                + ", mOnStopCount=" + mOnStopCount
                + ", mOnSaveInstanceStateCount=" + mOnSaveInstanceStateCount
                + ", mOnDestroyCount=" + mOnDestroyCount
                + '}';
    }
}
