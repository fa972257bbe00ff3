/*
 * Downloads remote resources into a folder chosen by the subclass and reports each URL's progress
 * through one MutableLiveData per URL. download() reuses the URL's LiveData and skips URLs whose
 * status state is 1. It can pause other running entries first, and then startDownload() picks the
 * enqueue method from the resource type and registers the callback in DownloadCallbackRegistry
 * under the URL. The callback turns progress, completion and errors into ArtDownloadStatus values
 * and checks the saved file with isValidFile(); the completion and error paths end by calling
 * onDownloadFinished(). The statuses are written with setValue, which LiveData allows only on the
 * main thread.
 */
package com.video.master.function.template.repo

import androidx.lifecycle.MutableLiveData
import com.video.master.function.joke.model.DownloadCallbackRegistry
import com.video.master.function.magicvideo.entity.ArtDownloadStatus
import com.video.master.utils.file.FileUtils
import com.video.master.utils.logging.DebugLog
import com.video.master.wowhttp.WowHttpDownloadTask
import com.video.master.wowhttp.WowHttpDownloader

abstract class BaseResourceDownloader {
    enum class ResourceType {
        ZIP, MP3, MP4, GIF, FILE
    }

    /**
     * Keyed by URL, so every caller asking about the same URL observes the same status object;
     * nothing here removes entries.
     */
    private val liveDataByUrl = mutableMapOf<String, MutableLiveData<ArtDownloadStatus>>()
    /**
     * Returned for a null or empty URL or a null file name, and shared by all such callers;
     * postValue sets its empty status asynchronously.
     */
    private val defaultLiveData = MutableLiveData<ArtDownloadStatus>().apply {
        postValue(ArtDownloadStatus.empty())
    }

    /**
     * A result counts as valid only if the path is a non-empty file and not an empty directory; it
     * is open so a subclass can replace the check.
     */
    open fun isValidFile(filePath: String): Boolean = FileUtils.isFileNonEmpty(filePath) && !FileUtils.isEmptyDirectory(filePath)

    private fun logMessage(message: String) {
        DebugLog.verbose("BaseResourceDownloader", message)
    }

    /**
     * Builds temp_<fileName><ext> under the given directory, e.g. dir /d, name a and ZIP give
     * /d/temp_a.zip, while FILE adds no extension; a delete failure is printed and swallowed.
     */
    fun deleteTempFile(tempRootDir: String, fileName: String, resourceType: ResourceType) {
        val ext = when (resourceType) {
            ResourceType.ZIP -> ".zip"
            ResourceType.GIF -> ".gif"
            ResourceType.MP3 -> ".mp3"
            ResourceType.MP4 -> ".mp4"
            ResourceType.FILE -> ""
        }

        val tempPath = "$tempRootDir/temp_${fileName}$ext"
        try {
            FileUtils.deleteFile(tempPath)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    abstract fun getResourceDir(): String
    abstract fun getFunction(): com.video.master.function.WowFunction
    /**
     * Matches substrings anywhere in the URL in this order, so the first hit wins:
     * .../clip.mp4?alt=gif gives MP4, and a host or path containing zip makes any URL ZIP.
     */
    open fun resolveResourceType(url: String): ResourceType {
        return when {
            url.contains("zip") -> ResourceType.ZIP
            url.contains("mp3") -> ResourceType.MP3
            url.contains("mp4") -> ResourceType.MP4
            url.contains("gif") -> ResourceType.GIF
            else -> ResourceType.FILE
        }
    }

    abstract fun shouldClearCache(url: String): Boolean

    open fun onDownloadFinished(success: Boolean, url: String) {}

    /**
     * Synchronized so two threads asking for a new URL get one shared LiveData rather than two.
     */
    @Synchronized
    fun getLiveData(url: String): MutableLiveData<ArtDownloadStatus> {
        return liveDataByUrl.getOrPut(url) { MutableLiveData() }
    }

    // Pauses every entry whose state is 1 (download running) and marks it paused at its current progress
    fun resetFinishedEntries() {
        liveDataByUrl.forEach {
            val liveData = it.value
            val status = liveData.value ?: return@forEach
            if (status.state == 1) {
                WowHttpDownloader.pause(it.key)
                DownloadCallbackRegistry.clearListeners(it.key)
                liveData.value = ArtDownloadStatus.loading(status.progress)
            }
        }
    }

    /**
     * Returns at once with the URL's LiveData; the download runs through WowHttpDownloader and
     * reports back into that LiveData.
     */
    fun download(url: String?, fileName: String?): MutableLiveData<ArtDownloadStatus> {
        if (url.isNullOrEmpty() || fileName == null) {
            return defaultLiveData
        }
        val liveData = getLiveData(url)
        val status = liveData.value
        // A second call for a URL already in state 1 returns the same LiveData without starting
        // another task; because this check comes before the reset, the reset never pauses the
        // requested URL.
        if (status != null && status.state == 1) {
            return liveData
        }

        if (shouldClearCache(url)) {
            resetFinishedEntries()
        }

        // Keeps the last progress, e.g. 45 after a pause, so a restarted download does not show 0
        // before its first progress callback.
        liveData.value = ArtDownloadStatus.downloading(liveData.value?.progress ?: 0)

        startDownload(
            url,
            fileName,
            object : com.video.master.wowhttp.DownloadCallback {
                override fun onStart() = Unit

                override fun onProgress(progress: Float) {
                    // progress is a fraction: 0.376 becomes 37 because toInt() truncates.
                    liveData.value = ArtDownloadStatus.downloading((100 * progress).toInt())
                    logMessage("文件:$fileName, 下载进度:$progress")
                }

                override fun onDownloaded(result: Long) {
                    val targetDir = getResourceDir()
                    val savedFile = "$targetDir/$fileName"
                    // Checks the final path under getResourceDir(), not the temp file, so a task
                    // that reports success but leaves nothing usable is handled as a failure.
                    if (isValidFile(savedFile)) {
                        liveData.value = ArtDownloadStatus.completedWith(url)
                        logMessage("文件:${fileName}下载完成")
                        onDownloadFinished(true, url)
                    } else {
                        val resourceType = resolveResourceType(url)
                        // Removes the temp_ file for this name and resets the status to empty so a
                        // later download() starts over; it also drops the URL's registered
                        // callbacks.
                        deleteTempFile(targetDir, fileName, resourceType)
                        liveData.value = ArtDownloadStatus.empty()
                        logMessage("文件:${fileName}下载失败")
                        DownloadCallbackRegistry.clearListeners(url)
                        onDownloadFinished(false, url)
                    }
                }

                override fun onFinish() = Unit

                // Same cleanup as an invalid result, except that no temp file is deleted.
                override fun onError(e: Int) {
                    liveData.value = ArtDownloadStatus.empty()
                    logMessage("文件:${fileName}下载失败")
                    DownloadCallbackRegistry.clearListeners(url)
                    onDownloadFinished(false, url)
                }
            },
        )
        return liveData
    }

    private fun startDownload(url: String, fileName: String, callback: com.video.master.wowhttp.DownloadCallback) {
        val resourceType = resolveResourceType(url)
        // Only ZIP resources ask for unzipping. The callback is registered under the URL, and the
        // value DownloadCallbackRegistry returns becomes the task's listener, which is why the
        // failure paths clear listeners by the same URL.
        val builder = WowHttpDownloadTask.Builder()
            .setTaskUrl(url)
            .setSaveFolder(getResourceDir())
            .setFileName(fileName)
            .setNeedAttachListener(true)
            .setNeedUnzip(resourceType == ResourceType.ZIP)
            .setUseClick(true)
            .setFunction(getFunction())
            .setGoDownloadListener(DownloadCallbackRegistry.addListener(url, callback))
        // Each known type has its own queue method; FILE falls through to the generic enqueue.
        when (resourceType) {
            ResourceType.ZIP -> WowHttpDownloader.enqueueZip(builder.build())
            ResourceType.MP3 -> WowHttpDownloader.enqueueMp3(builder.build())
            ResourceType.MP4 -> WowHttpDownloader.enqueueMp4(builder.build())
            ResourceType.GIF -> WowHttpDownloader.enqueueGif(builder.build())
            else -> WowHttpDownloader.enqueue(builder.build())
        }
    }
}
