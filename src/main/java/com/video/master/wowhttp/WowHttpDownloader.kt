/*
 * Static entry point for file downloads and plain HTTP requests. Downloads are validated here: the
 * URL must be non-empty, beginBytes must not be negative, and a network must be available. They
 * are then handed to WowTaskManager, which runs them through okdownload. pause, resume and
 * isPaused forward URLs to the same manager after an empty-URL check. requestAsync and cancelAll
 * use a private OkHttpClient whose dispatcher allows at most 4 concurrent requests, and cancelAll
 * cancels calls on that dispatcher.
 */
package com.video.master.wowhttp

import android.annotation.SuppressLint
import android.text.TextUtils
import com.video.master.application.WowApplication
import com.video.master.utils.network.NetworkUtils
import com.video.master.utils.logging.DebugLog
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request

object WowHttpDownloader {
    private val httpClient: OkHttpClient
    init {
        httpClient = OkHttpClient()
        httpClient.dispatcher().setMaxRequests(4)
    }

    /**
     * Returns false for an empty URL, or when WowTaskManager holds no entry with a DownloadTask
     * for this URL.
     */
    @JvmStatic
    fun resume(url: String, resumeFlag: Boolean, listener: DownloadCallback): Boolean {
        if (url.isEmpty()) {
            DebugLog.verbose("WowHttpDownloader", "下载url为空！")
            return false
        }
        return WowTaskManager.resume(url)
    }

    @JvmStatic
    fun pause(url: String): Boolean {
        if (url.isEmpty()) {
            DebugLog.verbose("WowHttpDownloader", "下载url为空！")
            return false
        }
        return WowTaskManager.pause(url)
    }

    /**
     * Same as pause, except that an empty URL throws IllegalArgumentException instead of returning
     * false.
     */
    @JvmStatic
    fun pauseOrThrow(url: String): Boolean {
        if (url.isEmpty()) {
            throw IllegalArgumentException("url can not be empty!")
        }
        return WowTaskManager.pause(url)
    }

    @JvmStatic
    fun isPaused(url: String): Boolean {
        if (url.isEmpty()) {
            DebugLog.verbose("WowHttpDownloader", "下载url为空！")
            return false
        }
        return WowTaskManager.isPaused(url)
    }


    @JvmStatic
    fun cancelAll() {
        httpClient.dispatcher().cancelAll()
    }

    /**
     * Appends .zip only when it is missing, so "a" becomes "a.zip" and "a.zip" is kept. The mp4,
     * gif and mp3 variants below follow the same rule.
     */
    @JvmStatic
    fun enqueueZip(wowHttpDownloadTask: WowHttpDownloadTask) {
        wowHttpDownloadTask.fileName = if (wowHttpDownloadTask.fileName.endsWith(".zip")) wowHttpDownloadTask.fileName else "${wowHttpDownloadTask.fileName}.zip"
        enqueue(wowHttpDownloadTask)
    }

    @JvmStatic
    fun enqueueMp4(wowHttpDownloadTask: WowHttpDownloadTask) {
        wowHttpDownloadTask.fileName = if (wowHttpDownloadTask.fileName.endsWith(".mp4")) wowHttpDownloadTask.fileName else "${wowHttpDownloadTask.fileName}.mp4"
        enqueue(wowHttpDownloadTask)
    }

    @JvmStatic
    fun enqueueGif(wowHttpDownloadTask: WowHttpDownloadTask) {
        wowHttpDownloadTask.fileName = if (wowHttpDownloadTask.fileName.endsWith(".gif")) wowHttpDownloadTask.fileName else "${wowHttpDownloadTask.fileName}.gif"
        enqueue(wowHttpDownloadTask)
    }

    @JvmStatic
    fun enqueueMp3(wowHttpDownloadTask: WowHttpDownloadTask) {
        wowHttpDownloadTask.fileName = if (wowHttpDownloadTask.fileName.endsWith(".mp3")) wowHttpDownloadTask.fileName else "${wowHttpDownloadTask.fileName}.mp3"
        enqueue(wowHttpDownloadTask)
    }

    /**
     * The failure paths differ. An empty URL or a negative beginBytes throws. No network reports
     * error code 1 to goDownloadListener and returns. Any exception from WowTaskManager.enqueue is
     * caught and reported as code 4.
     */
    @SuppressLint("CheckResult")
    @JvmStatic
    fun enqueue(task: WowHttpDownloadTask) {
        task.apply {
            if (TextUtils.isEmpty(taskUrl)) {
                DebugLog.verbose("WowHttpDownloader", "url为空")
                throw IllegalArgumentException("url can not be empty!")
            }

            if (beginBytes < 0) {
                throw IllegalArgumentException("beginBytes must be positive!")
            }

            // Checked before any manager state changes, so an offline call leaves WowTaskManager
            // untouched.
            if (!NetworkUtils.isNetworkAvailable(WowApplication.getApp())) {
                DebugLog.verbose("WowHttpDownloader", "网络不可用")
                task.goDownloadListener?.onError(1)
                return
            }

            try {
                WowTaskManager.enqueue(this)
            } catch (e: Exception) {
                task.goDownloadListener?.onError(4)
            }
        }
    }

    /**
     * An empty URL or no network returns without invoking the callback, so in those cases the
     * caller receives neither onResponse nor onFailure.
     */
    @JvmStatic
    fun requestAsync(url: String, callback: Callback) {
        if (url.isEmpty()) {
            DebugLog.verbose("WowHttpDownloader", "url为空！")
            return
        }
        if (!NetworkUtils.isNetworkAvailable(WowApplication.getApp())) {
            DebugLog.verbose("WowHttpDownloader", "网络不可用！")
            return
        }
        val request = Request.Builder()
                .url(url)
                .build()
        httpClient.newCall(request).enqueue(callback)
    }
}
