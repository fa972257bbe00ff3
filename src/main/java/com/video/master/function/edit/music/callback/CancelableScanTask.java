/*
 * Base for scan runnables that stop cooperatively: cancel() only sets a volatile flag, and each
 * subclass decides when to check it.
 */
package com.video.master.function.edit.music.callback;

import com.video.master.utils.logging.DebugLog;

/**
 * 支持取消的扫描任务.
 */

public abstract class CancelableScanTask implements Runnable {
    public volatile boolean cancelled = false;

    public void cancel() {
        cancelled = true;
        DebugLog.verbose("MusicScanManager", "this:" + toString() + "   mCancel=" + cancelled);
    }
}
