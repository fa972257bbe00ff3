/*
 * Tracks okdownload tasks by URL and decides how each WowHttpDownloadTask is queued. enqueue
 * clears any paused marker, builds a fresh DownloadTask with a computed priority and signals
 * onStart. Click downloads are then replaced, re-attached, reported as already done or newly
 * queued. Other downloads are queued unless their file is already completed and they do not
 * request a listener. runningTasks is shared with every WowDownloadListener, which removes a URL
 * when its task ends. When a new or replaced click download finds the tracked count at
 * maxConcurrent, one running non-click task is cancelled and re-enqueued 200 ms later on the main
 * thread.
 */
package com.video.master.wowhttp

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.StatusUtil
import com.video.master.application.WorkerThreads
import com.video.master.function.WowFunction
import com.video.master.utils.logging.DebugLog
import java.io.File
import java.util.concurrent.ConcurrentHashMap

object WowTaskManager {
    /**
     * Keyed by taskUrl, and the same instance is handed to each WowDownloadListener; its size is
     * what enqueueWhenSlotFree compares against maxConcurrent.
     */
    private val runningTasks = ConcurrentHashMap<String, WowHttpDownloadTask>()
    /**
     * Plain map, not concurrent; it is written by pause and cleared when the task is enqueued again.
     */
    private val pausedTasks = mutableMapOf<String, WowHttpDownloadTask>()

    /**
     *  手动下载优先级逐次递增，预加载按模块分配优先级并逐次递减，优先级依次为 手动下载->主题->魔法->音乐
     */
    private var themePriority = 5_999
    private var magicPriority = 3_997
    private var musicPriority = 1_999
    /**
     * Click priority is used and then incremented, so the first click gets 6000 and the next 6001.
     * Theme preloads get 5999, 5998 and so on, so clicks always rank above theme preloads.
     */
    private var clickPriority = 6_000 // 手动下载优先级，每次更新排在最前面
    /**
     * Holds the last module priority handed out and is read only by the log line in
     * buildDownloadTask.
     */
    private var preloadPriority = 0

    // 最大并发下载数量
    private var maxConcurrent = 5

    /**
     * Updates both the local cap used by enqueueWhenSlotFree and okdownload's parallel-running
     * limit.
     */
    @JvmStatic
    fun setMaxParallelCount(max: Int) {
        maxConcurrent = max
        com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher.setMaxParallelRunningCount(max)
    }

    // 监听器管理
    private val listenerManager = WowUnifiedListenerManager()

    /**
     * Non-click tasks whose function is not Theme, Magic or Music get priority 0 and leave every
     * counter unchanged.
     */
    private fun buildDownloadTask(httpTask: WowHttpDownloadTask): DownloadTask {
        val isClickDownload = httpTask.useClick

        // 手动点击下载的任务使用最高优先级
        var priority = if (isClickDownload) {
            clickPriority++
        } else {
            // 按模块调整优先级
            when (httpTask.function) {
                WowFunction.Theme -> themePriority--
                WowFunction.Magic -> magicPriority--
                WowFunction.Music -> musicPriority--
                else -> 0
            }.apply {
                // 每次只修改表示模块的项
                preloadPriority = this
            }
        }

        with(httpTask) {
            DebugLog.verbose("WowHttpDownloader.WowTaskManager", "优先级调整： 模块=${function.let { if (it != null) it.nameStr else saveFolder }}, priority=$priority, clickPriority=$clickPriority, preloadPriority=$preloadPriority")

            // Module counters only decrement, so after enough preloads they fall below zero; for
            // example, a music priority of -3 is sent as 0.
            priority = if (priority < 0) 0 else priority // priority 不能取负值

            // A plain file at saveFolder is deleted because the builder uses that path as the
            // parent directory for tempFileName. Failures are only printed.
            try {
                val file = File(saveFolder)
                if (file.exists() && file.isFile) {
                    file.delete()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Uses one connection and progress callbacks at most every 200 ms. A file already
            // completed on disk is passed through instead of being downloaded again.
            return DownloadTask.Builder(taskUrl, saveFolder, tempFileName)
                    .setWifiRequired(onlyWifi)
                    .setMinIntervalMillisCallbackProcess(200)
                    .setPassIfAlreadyCompleted(true)
                    .setConnectionCount(1)
                    .setPriority(priority)
                    .build()
        }
    }

    /**
     * Records the task as running before the null check. It then creates a WowDownloadListener,
     * which registers itself on the task and shares runningTasks, and attaches it through
     * listenerManager.
     */
    private fun enqueueTask(httpTask: WowHttpDownloadTask) {
        runningTasks[httpTask.taskUrl] = httpTask
        if(httpTask.downloadTask == null){
            DebugLog.verbose("WowHttpDownloader.WowTaskManager","task.downloadTask为空， enqueueTask失败")
            throw java.lang.IllegalArgumentException("task.downloadTask can not be empty!")
        }
        WowDownloadListener(httpTask,runningTasks,listenerManager)
        listenerManager.attachListener(httpTask.downloadTask, httpTask)
    }

    private fun enqueueIfNeeded(httpTask: WowHttpDownloadTask) {
        // needAttachListener forces a listener to be attached even when the file is already
        // completed. Otherwise a completed non-click task gets no callback after onStart.
        val isCompleted = StatusUtil.isCompleted(httpTask.downloadTask)

        if (httpTask.needAttachListener || !isCompleted) {
            enqueueTask(httpTask)
        }
    }

    /**
     * Cancels and drops the stored entry for this URL and registers the new task. It may then free
     * a slot by pausing a non-click download.
     */
    private fun replaceTask(httpTask: WowHttpDownloadTask) {
        // 重新入队，并暂停其他优先级较小的下载项
        cancelTask(httpTask)
        enqueueTask(httpTask)
        enqueueWhenSlotFree(httpTask, httpTask.fileName)
    }

    /**
     * Checks the task stored in runningTasks for this URL, not the freshly built one passed in.
     */
    private fun replacePendingTask(httpTask: WowHttpDownloadTask): Boolean {
        val queuedTask = runningTasks[httpTask.taskUrl]?.downloadTask
        val isPending = queuedTask != null && StatusUtil.getStatus(queuedTask) == StatusUtil.Status.PENDING
        if (isPending) {
            replaceTask(httpTask)
        }
        return isPending
    }

    private fun replaceRunningTask(httpTask: WowHttpDownloadTask): Boolean {
        val queuedTask = runningTasks[httpTask.taskUrl]?.downloadTask
        val isRunning = queuedTask != null && StatusUtil.getStatus(queuedTask) == StatusUtil.Status.RUNNING
        if (isRunning) {
            // A running task is left as it is; only a caller that set needAttachListener gets a
            // new listener registered on it.
            if (httpTask.needAttachListener) {
                enqueueTask(httpTask)
            }
        }
        return isRunning
    }

    /**
     * A null downloadTask makes the left side null, so the comparison is false; isRunning and
     * isPending below work the same way.
     */
    private fun isCompleted(httpTask: WowHttpDownloadTask): Boolean {
        return httpTask.downloadTask?.run {
            StatusUtil.getStatus(this)
        } == StatusUtil.Status.COMPLETED
    }

    private fun isRunning(httpTask: WowHttpDownloadTask): Boolean {
        return httpTask.downloadTask?.run {
            StatusUtil.getStatus(this)
        } == StatusUtil.Status.RUNNING
    }

    private fun isPending(httpTask: WowHttpDownloadTask): Boolean {
        return httpTask.downloadTask?.run {
            StatusUtil.getStatus(this)
        } == StatusUtil.Status.PENDING
    }

    fun enqueue(task: WowHttpDownloadTask) {
        // Clears the paused marker, so isPaused turns false as soon as the URL is queued again,
        // including through resume or DelayedEnqueue.
        pausedTasks.remove(task.taskUrl)
        task.downloadTask = buildDownloadTask(task)
        if(task.downloadTask == null){
            DebugLog.verbose("WowHttpDownloader.WowTaskManager","task.downloadTask为空， enqueueTask失败")
            throw java.lang.IllegalArgumentException("task.downloadTask can not be empty!")
        }
        task.goDownloadListener?.onStart()
        if (task.useClick) {
            when {
                isPending(task) -> {
                    replacePendingTask(task)
                }
                isRunning(task) -> {
                    replaceRunningTask(task)
                }
                isCompleted(task) -> {
                    // An already completed click download reports 0 ms and returns without
                    // attaching a listener.
                    task.goDownloadListener?.onDownloaded(0)
                    return
                }
                else -> {
                    // 为新下载项添加listener
                    enqueueTask(task)
                    enqueueWhenSlotFree(task, task.fileName)
                }
            }
        } else {
            enqueueIfNeeded(task)
        }
    }

    /**
     * Runs enqueue again with the stored task, which rebuilds its DownloadTask and priority.
     * Returns false when the URL has no stored entry with a DownloadTask.
     */
    fun resume(url: String): Boolean {
        val task = runningTasks[url]
        return if (task != null && task.downloadTask != null) {
            enqueue(runningTasks[url]!!)
            true
        } else {
            false
        }
    }

    /**
     * Posted by enqueueWhenSlotFree. pausedTask holds the last entry inspected even when none
     * matched, so slotFreed gates the re-enqueue to the case where a task was actually cancelled.
     */
    internal class DelayedEnqueue(
        private val slotFreed: Boolean,
        private val pausedTask: WowHttpDownloadTask?,
    ) : Runnable {
        override fun run() {
            if (slotFreed) {
                pausedTask?.let {
                    enqueue(it)
                }
            }
        }
    }

    /**
     * Cancels the DownloadTask stored for the URL, which may differ from the one on httpTask, and
     * then drops the entry.
     */
    private fun cancelTask(httpTask: WowHttpDownloadTask) {
        runningTasks[httpTask.taskUrl]?.downloadTask?.cancel()
        runningTasks.remove(httpTask.taskUrl)
    }

    fun isPaused(url: String): Boolean {
        return pausedTasks[url] != null
    }

    /**
     * Stores the task in pausedTasks under its DownloadTask URL and cancels it; the listener then
     * sees CANCELED and calls onFinish.
     */
    fun pause(url: String): Boolean {
        val task = runningTasks[url]
        return if (task != null && task.downloadTask != null) {
            pausedTasks[task.downloadTask!!.url] = task
            task.downloadTask!!.cancel()
            DebugLog.verbose("WowHttpDownloader.WowTaskManager", "调用暂停方法，url为：${url}的下载任务暂停...")
            return true
        } else {
            DebugLog.verbose("WowHttpDownloader.WowTaskManager", "url为：${url}的下载未执行或等待执行，无法取消！")
            false
        }
    }

    private fun enqueueWhenSlotFree(httpTask: WowHttpDownloadTask, fileName: String) {
        // For example, with maxConcurrent at 5, a click download that finds 5 tracked tasks pauses
        // one running preload, while with 4 tracked tasks nothing is paused.
        if (isRunning(httpTask)) {
            // 如果此项已经在running,不进行暂停操作
            return
        } else if (runningTasks.size < maxConcurrent || !httpTask.useClick) {
            // 如果当前未达最大并发或不是手动下载，不进行暂停操作
            return
        }
        DebugLog.verbose("WowHttpDownloader.WowTaskManager", "搜索自动下载文件，尝试暂停")

        var pausedTask: WowHttpDownloadTask? = null
        var hasPaused = false

        // 寻找满足条件的下载项，并把其暂停
        val entries = runningTasks.entries.iterator()
        while (entries.hasNext()) {
            val entry = entries.next()
            pausedTask = entry.value
            if (!pausedTask.useClick && isRunning(pausedTask)) {
                entries.remove()
                hasPaused = true
                pausedTask.downloadTask?.cancel()
                break
            }
        }

        // 延时将被暂停的下载项重新加入下载队列
        WorkerThreads.runOnMainDelayed(DelayedEnqueue(hasPaused, pausedTask), 200)
    }
}
