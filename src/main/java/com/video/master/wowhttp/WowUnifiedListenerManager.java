/*
 * Fans the callbacks of one okdownload listener out to every WowHttpDownloadTask registered under
 * the same key, so several callers can share one download. addListener files each
 * WowHttpDownloadTask in listenerMap under its getTempFileName(), allowing at most maxPerFunction
 * entries per WowFunction. attachListener registers the task and then enqueues it with the shared
 * listener unless it is already completed, pending or running. Each callback takes a snapshot of
 * the registrations by task.getFilename() and forwards the event to every non-null entry that has
 * a download listener. On a completed download, taskEnd renames the temp file, unzips on an io
 * thread when the first registration asks for it, and reports the end on the main thread.
 */
package com.video.master.wowhttp;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.video.master.function.WowFunction;
import com.video.master.utils.ZipUtils;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;

public class WowUnifiedListenerManager {
    /**
     * Tag passed to DebugLog.verbose for the unzip messages in taskEnd; addListener logs under its
     * own literal tag instead.
     */
    private static String TAG = "WowHttpDownloader.WowTaskManager.WowDownloadListener.WowUnifiedListenerManager";
    
    /**
     * One listener instance is handed to every task in attachListener. Each callback looks up its
     * registrations by task.getFilename().
     */
    final DownloadListener listener;
    /**
     * Maps a temp file name to the WowHttpDownloadTasks waiting on that download. It is written by
     * the synchronized add and remove methods and read by every callback through getListeners,
     * which is not synchronized.
     */
    final HashMap<String, ArrayList<WowHttpDownloadTask>> listenerMap;

    /**
     * Caps registrations that share the identical WowFunction under one key. With 1, a second task
     * of the same function for the same file is logged and dropped, while tasks of different
     * functions still stack.
     */
    final int maxPerFunction = 1; // 每个方案对同一资源最多同时存在的数量

    public WowUnifiedListenerManager() {
        this.listenerMap = new HashMap<>();
        // The anonymous listener reads listenerMap at the moment each event fires, so
        // registrations added after enqueue still receive the later events.
        this.listener = new DownloadListener() {
            @SuppressLint("CheckResult")
            @Override
            public void taskEnd(@NonNull final DownloadTask task, @NonNull final EndCause cause, @Nullable final Exception realCause) {
                // The snapshot is taken once and reused, including inside the async unzip chain,
                // so registrations added or removed during the unzip do not change who hears the
                // end.
                final WowHttpDownloadTask[] listeners = getListeners(task, listenerMap);
                if (listeners == null) return;

                // Only the first non-null registration supplies the save folder, the file names
                // and the unzip flag; with [null, a, b] that is a, and b's settings are never
                // consulted.
                final WowHttpDownloadTask firstNonNull = firstNonNull(listeners);
                if (firstNonNull == null) return;

                if (cause == EndCause.COMPLETED) {
                    //从 fileTemp 转成 file
                    FileUtils.getFileIn(firstNonNull.getSaveFolder(), firstNonNull.getTempFileName(), false).renameTo(FileUtils.getFileIn(firstNonNull.getSaveFolder(), firstNonNull.getFileName(), true));
                }

                //解压放在后台做,不影响前台回调
                if (cause == EndCause.COMPLETED && firstNonNull.isNeedUnzip()) {
                    DebugLog.verbose(TAG, "文件：fileName=" + firstNonNull.getFileName() + " 开始解压");
                    // This branch runs only for COMPLETED. The unzip runs on
                    // the scheduler passed to subscribeOn(...), and the result goes through observeOn(...) to the
                    // subscribe(...) callback, so listeners are told only after the unzip step ends.
                    io.reactivex.Flowable.just("").subscribeOn(io.reactivex.schedulers.Schedulers.io()).
                            map(
                                    o -> {
                                        // Starts true, so a completed file whose name does not end
                                        // in .zip is reported as success with no extraction.
                                        boolean isZipSuc = true;
                                        if (firstNonNull.getFileName().endsWith(".zip")) {
                                            File zip = FileUtils.getFileIn(firstNonNull.getSaveFolder(), firstNonNull.getFileName(), false);
                                            // replace() strips every ".zip", not only the suffix:
                                            // "a.zip" gives final name "a" and staging folder
                                            // "aTempUnzip", while "a.zipper.zip" gives "aper".
                                            String fileName = firstNonNull.getFileName().replace(".zip", "");
                                            File finalFile = new File(firstNonNull.getSaveFolder(), fileName);
                                            try {
                                                String unZipFileName = firstNonNull.getFileName().replace(".zip", "TempUnzip");
                                                File zipFile = new File(firstNonNull.getSaveFolder(), unZipFileName);
                                                // The staging directory is created up front; if one
                                                // exists from an earlier run, it is reused as it is.
                                                if (!zipFile.exists()) {
                                                    zipFile.mkdirs();
                                                }

                                                isZipSuc = ZipUtils.unzip(zip, zipFile.getPath());
                                                // Runs whenever unzip returns without throwing,
                                                // whatever it returned, so after a failed extraction
                                                // the archive is gone as well.
                                                zip.delete();

                                                if (isZipSuc) {
                                                    DebugLog.verbose(TAG, "文件：unZipFileName=" + unZipFileName + " to  finalFileName=" + fileName);
                                                    // Because extraction goes to a staging folder that
                                                    // is then renamed, finalFile only takes that name
                                                    // after unzip reported success.
                                                    zipFile.renameTo(finalFile);
                                                }

                                                DebugLog.verbose(TAG, "文件：fileName=" + firstNonNull.getFileName() + " 解压完成...isZipSuc=" + isZipSuc);
                                            } catch (Exception e) {
                                                // Exceptions become a false result, which the
                                                // subscriber reports as EndCause.ERROR rather than
                                                // as an error signal on the stream.
                                                isZipSuc = false;
                                            } finally {
                                                if (!isZipSuc) {
                                                    // On failure the final name is deleted recursively,
                                                    // which clears any partial or older result; the
                                                    // staging folder is not removed here.
                                                    FileUtils.deleteRecursively(finalFile.getPath());
                                                }
                                            }
                                        }

                                        return isZipSuc;
                                    }
                            ).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe((isZipSuc) -> {
                                //前台回调通知结果
                                if (isZipSuc) {
                                    notifyEnd(task, cause, realCause, listeners);
                                } else {
                                    // A failed unzip is reported as ERROR with a fresh
                                    // ZipException, even though okdownload ended the download with
                                    // COMPLETED.
                                    notifyEnd(task, EndCause.ERROR, new ZipException(), listeners);
                                }
                            });

                } else {
                    // Other causes, and completed downloads that need no unzip, are forwarded
                    // synchronously on the thread okdownload called taskEnd on.
                    notifyEnd(task, cause, realCause, listeners);
                }
            }

            // Linear scan that returns the earliest non-null entry, or null when every entry is
            // null.
            private WowHttpDownloadTask firstNonNull(WowHttpDownloadTask[] listeners) {
                WowHttpDownloadTask first = null;
                for (WowHttpDownloadTask wowHttpDownloadTask : listeners) {
                    if (wowHttpDownloadTask != null) {
                        first = wowHttpDownloadTask;
                        break;
                    }
                }
                return first;
            }

            // Entries without a download listener are skipped here, but they can still be picked
            // by firstNonNull and so supply the file settings.
            private void notifyEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, WowHttpDownloadTask[] listeners) {
                for (WowHttpDownloadTask wowHttpDownloadTask : listeners) {
                    if (wowHttpDownloadTask != null && wowHttpDownloadTask.getDownloadListener() != null) {
                        wowHttpDownloadTask.getDownloadListener().taskEnd(task, cause, realCause);
                    }
                }
            }

            // Like the other pass-through callbacks below, forwards the event unchanged to each
            // registered listener in registration order.
            @Override
            public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> responseHeaderFields) {
                WowHttpDownloadTask[] listeners = getListeners(task, listenerMap);
                if (listeners == null) return;
                for (WowHttpDownloadTask wowHttpDownloadTask : listeners) {
                    if (wowHttpDownloadTask != null && wowHttpDownloadTask.getDownloadListener() != null) {
                        wowHttpDownloadTask.getDownloadListener().connectStart(task, blockIndex, responseHeaderFields);
                    }
                }
            }

            @Override
            public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {
                WowHttpDownloadTask[] listeners = getListeners(task, listenerMap);
                if (listeners == null) return;
                for (WowHttpDownloadTask wowHttpDownloadTask : listeners) {
                    if (wowHttpDownloadTask != null && wowHttpDownloadTask.getDownloadListener() != null) {
                        wowHttpDownloadTask.getDownloadListener().connectTrialStart(task, requestHeaderFields);
                    }
                }
            }

            @Override
            public void taskStart(@NonNull DownloadTask task) {
                WowHttpDownloadTask[] listeners = getListeners(task, listenerMap);
                if (listeners == null) return;
                for (WowHttpDownloadTask wowHttpDownloadTask : listeners) {
                    if (wowHttpDownloadTask != null && wowHttpDownloadTask.getDownloadListener() != null) {
                        wowHttpDownloadTask.getDownloadListener().taskStart(task);
                    }
                }
            }

            @Override
            public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
                WowHttpDownloadTask[] listeners = getListeners(task, listenerMap);
                if (listeners == null) return;
                for (WowHttpDownloadTask wowHttpDownloadTask : listeners) {
                    if (wowHttpDownloadTask != null && wowHttpDownloadTask.getDownloadListener() != null) {
                        wowHttpDownloadTask.getDownloadListener().connectEnd(task, blockIndex, responseCode, responseHeaderFields);
                    }
                }
            }

            @Override
            public void fetchStart(@NonNull DownloadTask task, int blockIndex, long contentLength) {
                WowHttpDownloadTask[] listeners = getListeners(task, listenerMap);
                if (listeners == null) return;
                for (WowHttpDownloadTask wowHttpDownloadTask : listeners) {
                    if (wowHttpDownloadTask != null && wowHttpDownloadTask.getDownloadListener() != null) {
                        wowHttpDownloadTask.getDownloadListener().fetchStart(task, blockIndex, contentLength);
                    }
                }
            }

            @Override
            public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long contentLength) {
                WowHttpDownloadTask[] listeners = getListeners(task, listenerMap);
                if (listeners == null) return;
                for (WowHttpDownloadTask wowHttpDownloadTask : listeners) {
                    if (wowHttpDownloadTask != null && wowHttpDownloadTask.getDownloadListener() != null) {
                        wowHttpDownloadTask.getDownloadListener().fetchEnd(task, blockIndex, contentLength);
                    }
                }
            }

            @Override
            public void fetchProgress(@NonNull DownloadTask task, int blockIndex, long currentOffset) {
                WowHttpDownloadTask[] listeners = getListeners(task, listenerMap);
                if (listeners == null) return;
                // 没有有效任务时不分发进度
                if (firstNonNull(listeners) == null) return;
                for (WowHttpDownloadTask wowHttpDownloadTask : listeners) {
                    if (wowHttpDownloadTask != null && wowHttpDownloadTask.getDownloadListener() != null) {
                        wowHttpDownloadTask.getDownloadListener().fetchProgress(task, blockIndex, currentOffset);
                    }
                }
            }

            @Override
            public void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info) {
                WowHttpDownloadTask[] listeners = getListeners(task, listenerMap);
                if (listeners == null) return;
                for (WowHttpDownloadTask wowHttpDownloadTask : listeners) {
                    if (wowHttpDownloadTask != null && wowHttpDownloadTask.getDownloadListener() != null) {
                        wowHttpDownloadTask.getDownloadListener().downloadFromBreakpoint(task, info);
                    }
                }
            }

            @Override
            public void downloadFromBeginning(@NonNull DownloadTask task, @NonNull com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info, @NonNull ResumeFailedCause cause) {
                WowHttpDownloadTask[] listeners = getListeners(task, listenerMap);
                if (listeners == null) return;
                for (WowHttpDownloadTask wowHttpDownloadTask : listeners) {
                    if (wowHttpDownloadTask != null && wowHttpDownloadTask.getDownloadListener() != null) {
                        wowHttpDownloadTask.getDownloadListener().downloadFromBeginning(task, info, cause);
                    }
                }
            }

            @Override
            public void connectTrialEnd(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> responseHeaderFields) {
                WowHttpDownloadTask[] listeners = getListeners(task, listenerMap);
                if (listeners == null) return;
                for (WowHttpDownloadTask wowHttpDownloadTask : listeners) {
                    if (wowHttpDownloadTask != null && wowHttpDownloadTask.getDownloadListener() != null) {
                        wowHttpDownloadTask.getDownloadListener().connectTrialEnd(task, blockIndex, responseHeaderFields);
                    }
                }
            }
        };
    }

    /**
     * The lookup key is task.getFilename(), which has to equal the getTempFileName() used as the key in
     * addListener. Returns null for a missing or empty list and a copy otherwise.
     */
    private static WowHttpDownloadTask[] getListeners(DownloadTask task, HashMap<String, ArrayList<WowHttpDownloadTask>> listenerMap) {
        ArrayList<WowHttpDownloadTask> wowHttpDownloadTaskArrayList = listenerMap.get(task.getFilename());
        if (wowHttpDownloadTaskArrayList != null && wowHttpDownloadTaskArrayList.size() > 0) {
            // Because callbacks loop over this array and not the live list, a listener that calls
            // removeListener from inside its callback does not disturb the loop.
            WowHttpDownloadTask[] listeners = new WowHttpDownloadTask[wowHttpDownloadTaskArrayList.size()];
            wowHttpDownloadTaskArrayList.toArray(listeners);

            return listeners;
        }
        return null;
    }

    /**
     * Always registers. The shared listener is attached to the task only if StatusUtil.isCompleted reports
     * it as not completed and the same task is not already pending or running.
     */
    public synchronized void attachListener(@NonNull final DownloadTask task,
                                            @NonNull WowHttpDownloadTask wowHttpDownloadTask) {
        addListener(task, wowHttpDownloadTask);
        // When the task is already completed, or the same task is pending or running, this call
        // only registers and enqueues nothing.
        if (!isCompleted(task) && !StatusUtil.isSameTaskPendingOrRunning(task)) {
            task.enqueue(listener);
        }
    }

    /**
     * The DownloadTask argument is not used; the key and every check come from the
     * WowHttpDownloadTask alone.
     */
    public synchronized void addListener(@NonNull final DownloadTask task,
                                         @NonNull WowHttpDownloadTask wowHttpDownloadTask) {
        // 任务的名字
        String taskName = wowHttpDownloadTask.getTempFileName();
        ArrayList<WowHttpDownloadTask> wowHttpDownloadTaskArrayList = listenerMap.get(taskName);
        if (wowHttpDownloadTaskArrayList == null) {
            wowHttpDownloadTaskArrayList = new ArrayList<>();

            listenerMap.put(taskName, wowHttpDownloadTaskArrayList);
        }

        // contains() compares with equals, so a registration equal to one already in the list is
        // logged and ignored.
        if (wowHttpDownloadTaskArrayList.contains(wowHttpDownloadTask)) {
            DebugLog.error(
                    "WowUnifiedListenerManager", "attachListener contains wowHttpDownloadTask" + " fileName=" + wowHttpDownloadTask.getFileName() + "  Function=" + wowHttpDownloadTask.getFunction());
            return;
        }


        // Functions are compared with ==. For example, with list [A(f1), B(f2)] and a new C(f1),
        // count is 1, the test 1 < maxPerFunction fails, and C is dropped.
        int count = 0;
        WowFunction wowFunction = wowHttpDownloadTask.getFunction();

        for (WowHttpDownloadTask queuedTask : wowHttpDownloadTaskArrayList) {
            if (queuedTask.getFunction() == wowFunction) {
                count++;
            }
        }

        if (count < maxPerFunction) { // 同一方案对同一任务的数量未达上限时才加入
            wowHttpDownloadTaskArrayList.add(wowHttpDownloadTask);

            DownloadListener wowDownloadListener = wowHttpDownloadTask
                    .getDownloadListener();

            // Only listeners of this specific type get setAlwaysRecoverAssistModel(true). Other listener types are added
            // unchanged.
            if (wowDownloadListener != null
                    && wowDownloadListener instanceof com.liulishuo.okdownload.core.listener.assist.ListenerAssist) {
                ((com.liulishuo.okdownload.core.listener.assist.ListenerAssist) wowDownloadListener).setAlwaysRecoverAssistModel(true);
            }
        } else {
            // A rejected registration is only logged; the method returns void, so the caller gets
            // no signal.
            DebugLog.error("WowUnifiedListenerManager", "文件：fileName=" + wowHttpDownloadTask.getFileName() + "  isMultiple=" + false);
        }
    }

    /**
     * Returns false for a null argument, an unknown key or an entry that is not in the list. Only
     * the registration is dropped; the DownloadTask is neither cancelled nor touched.
     */
    public synchronized boolean removeListener(@NonNull final DownloadTask task,
                                               WowHttpDownloadTask wowHttpDownloadTask) {
        if (wowHttpDownloadTask == null) return false;

        String taskName = wowHttpDownloadTask.getTempFileName();
        List<WowHttpDownloadTask> wowHttpDownloadTaskArrayList = listenerMap.get(taskName);
        if (wowHttpDownloadTaskArrayList == null) return false;

        boolean containsListener = wowHttpDownloadTaskArrayList.remove(wowHttpDownloadTask);
        // Dropping the empty list makes getListeners return null for that key, so later events for
        // it are ignored.
        if (wowHttpDownloadTaskArrayList.isEmpty()) {
            listenerMap.remove(taskName);
        }

        return containsListener;
    }

    /**
     * Package-private wrapper around StatusUtil.isCompleted, used by attachListener.
     */
    boolean isCompleted(@NonNull final DownloadTask task) {
        return StatusUtil.isCompleted(task);
    }

}
