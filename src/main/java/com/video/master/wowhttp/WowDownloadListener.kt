/*
 * Receives okdownload events for one WowHttpDownloadTask and relays them to that task's
 * goDownloadListener as progress, downloaded, finish or error callbacks. Constructing an instance
 * registers it as the task's downloadListener. onTaskStart records the start time that completion
 * logging and success reporting later use to compute elapsed time. onTaskEnd first removes the URL
 * from the running-task map shared with WowTaskManager, reporting success or failure only if the
 * URL was still there. It then dispatches on the end cause to private handlers, some of which
 * detach the listener from the unified listener manager.
 */
package com.video.master.wowhttp

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.StatusUtil
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.video.master.function.edit.EditEventReporter
import com.video.master.utils.time.TimeFormatter
import com.video.master.utils.logging.DebugLog
import com.video.master.wowhttp.listener.DownloadModel
import com.video.master.wowhttp.listener.TaskListener

class WowDownloadListener(wowTask: WowHttpDownloadTask, private val downloadTaskMap: MutableMap<String, WowHttpDownloadTask>, private val unifiedListenerManager: WowUnifiedListenerManager) : TaskListener() {
    private val task = wowTask
    /**
     * Label for log lines: the function's name, else the save folder, else an empty string.
     */
    private val moduleName = task.function?.nameStr ?: task.saveFolder ?: ""

    init {
        // Because the constructor registers itself, creating an instance is enough to wire it to
        // the task; WowTaskManager.enqueueTask discards the returned object.
        task.downloadListener = this
    }

    /**
     * Stays 0 until onTaskStart runs; a 0 at completion is logged as the file having been
     * downloaded earlier.
     */
    private var startTimeCount: Long = 0

    private fun onCompleted(downloadTask: DownloadTask) {
        val currentTime = System.currentTimeMillis()
        // Ignores end events whose URL differs from the one this listener was built for.
        if (downloadTask.url != task.taskUrl) {
            DebugLog.verbose("WowHttpDownloader.WowTaskManager.WowDownloadListener", "completed, url not the same.")
            return
        }
        // Detaches from the manager only when okdownload does not report the file as completed.
        if (!StatusUtil.isCompleted(downloadTask)) {
            unifiedListenerManager.removeListener(downloadTask, task)
        }
        task.apply {
            // Elapsed milliseconds; for example, a start of 1000 and a current time of 4500 give
            // 3500, which is also what onDownloaded receives.
            val finalTime = currentTime - startTimeCount
            DebugLog.verbose("WowHttpDownloader.WowTaskManager.WowDownloadListener", "文件： $fileName , completed")
            if (startTimeCount == 0L) {
                DebugLog.error("WowHttpDownloader.WowTaskManager.WowDownloadListener", "文件：$fileName 之前已下载成功")
            } else {
                val timeDesc = TimeFormatter.formatDuration(finalTime)
                DebugLog.error("WowHttpDownloader.WowTaskManager.WowDownloadListener", "文件：$fileName 下载成功，一共花时： $timeDesc")
            }
            goDownloadListener?.onDownloaded(finalTime)
        }
    }

    private fun onPaused(downloadTask: DownloadTask) {
        DebugLog.verbose("WowHttpDownloader.WowTaskManager.WowDownloadListener", "文件： ${task.fileName}, 下载暂停...")
        // A cancel, as issued by WowTaskManager.pause or by its slot-freeing logic, reaches the
        // caller as onFinish rather than as an error.
        task.goDownloadListener?.onFinish()
    }

    private fun onError(downloadTask: DownloadTask?, e: Exception) {
        // The caller always gets code 1 here, whatever the exception type.
        task.goDownloadListener?.onError(1)
        e?.printStackTrace()
        DebugLog.verbose("WowHttpDownloader.WowTaskManager.WowDownloadListener", "文件: ${task.fileName}, 下载失败: $e")
        if (!StatusUtil.isCompleted(downloadTask!!)) {
            unifiedListenerManager.removeListener(downloadTask, task)
        }
    }

    private fun onWarn(downloadTask: DownloadTask?) {
        DebugLog.verbose("WowHttpDownloader.WowTaskManager.WowDownloadListener", "文件: ${task.fileName}, onWarn")
    }

    override fun onTaskStart(downloadTask: DownloadTask, model: DownloadModel.BlockInfo) {
        startTimeCount = System.currentTimeMillis()
        DebugLog.verbose("WowHttpDownloader.WowTaskManager.WowDownloadListener", "开始下载。 模块： $moduleName, 文件： ${task.fileName}, task folder=${downloadTask.parentFile}")
    }

    override fun onConnected(downloadTask: DownloadTask, blockCount: Int, responseOffset: Long, responseLength: Long) {
        DebugLog.verbose("WowHttpDownloader.WowTaskManager.WowDownloadListener", "连接成功。 模块： $moduleName, 文件： ${task.fileName}, 块数: $blockCount, 文件偏移： $responseOffset, 文件总长： $responseLength")
    }

    override fun onProgress(downloadTask: DownloadTask, currentOffset: Long, totalLength: Long) {
        // Fraction of the file done; for example, 250 of 1000 bytes gives 0.25.
        val progress = currentOffset.toDouble() / totalLength.toDouble()
        task.goDownloadListener?.onProgress(progress.toFloat())
    }

    override fun onTaskEnd(downloadTask: DownloadTask, cause: EndCause, realCause: java.lang.Exception?, model: DownloadModel.BlockInfo) {
        DebugLog.verbose("WowHttpDownloader.WowTaskManager.WowDownloadListener", "下载结束。 模块： $moduleName, 文件： ${task.fileName}, 结束原因： $cause, 真正原因: $realCause")

        // remove returns null once the URL has left the map, so each map entry produces at most
        // one analytics report. The success report sends elapsed time 0 when onTaskStart never
        // ran.
        downloadTaskMap.remove(downloadTask.url)?.run {
            if (cause == EndCause.ERROR) {
                EditEventReporter.reportDownloadFailed(function, realCause?.javaClass?.simpleName)
            }else if(cause == EndCause.COMPLETED){
                val currentTime = System.currentTimeMillis()
                val startDownTime = if(startTimeCount == 0L) 0L else currentTime - startTimeCount
                EditEventReporter.reportDownloadSucceeded(function,startDownTime.toString())
            }
        }
        // CANCELED is treated as a pause, FILE_BUSY and SAME_TASK_BUSY only log, and every other
        // unlisted cause logs as unsupported.
        when (cause) {
            EndCause.COMPLETED -> onCompleted(downloadTask)
            EndCause.CANCELED -> onPaused(downloadTask)
            EndCause.ERROR, EndCause.PRE_ALLOCATE_FAILED -> onError(downloadTask, realCause!!)
            EndCause.FILE_BUSY, EndCause.SAME_TASK_BUSY -> onWarn(downloadTask)
            else -> {
                DebugLog.error("WowHttpDownloader.WowTaskManager.WowDownloadListener", "Don't support $cause")
            }
        }
    }

    override fun onRetry(downloadTask: DownloadTask, cause: ResumeFailedCause) {
        DebugLog.verbose("WowHttpDownloader.WowTaskManager.WowDownloadListener", "重试。 模块： $moduleName, 文件： ${task.fileName}, 原因： $cause")
    }
}
