package com.video.master.wowhttp.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

/**
 * okdownload's one-listener form (start, connected, progress, retry, end) under the app's
 * callback names.
 */
public abstract class TaskListener extends DownloadListener1 {

    /**
     * Start and end each get a new BlockInfo around okdownload's model, so the two wrappers are
     * never the same object.
     */
    public abstract void onTaskStart(@NonNull DownloadTask task, @NonNull DownloadModel.BlockInfo model);

    public abstract void onConnected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength);

    /**
     * currentOffset is the task's total offset from its breakpoint info, not the value okdownload
     * passed to progress.
     */
    public abstract void onProgress(@NonNull DownloadTask task, long currentOffset, long totalLength);

    /**
     * realCause is nullable, and implementations must accept null.
     */
    public abstract void onTaskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause,
                                   @NonNull DownloadModel.BlockInfo model);

    public abstract void onRetry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause);

    @Override
    public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
        onTaskStart(task, new DownloadModel.BlockInfo(model));
    }

    @Override
    public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
        onRetry(task, cause);
    }

    @Override
    public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
        onConnected(task, blockCount, currentOffset, totalLength);
    }

    /**
     * okdownload posts its callbacks to the main thread with the task's live breakpoint info, so
     * when the bytes are fetched before the start is handled, the assist has already counted them
     * once; the offset is read from that info instead.
     */
    @Override
    public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
        onProgress(task, task.getInfo().getTotalOffset(), totalLength);
    }

    @Override
    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause,
                        @NonNull Listener1Assist.Listener1Model model) {
        onTaskEnd(task, cause, realCause, new DownloadModel.BlockInfo(model));
    }
}
