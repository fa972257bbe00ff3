/*
 * Receives a download's events: start, completion with elapsed milliseconds, finish, a numeric
 * error code and progress.
 */
package com.video.master.wowhttp;

public interface DownloadCallback {

    void onStart();

    void onDownloaded(long elapsedMillis);

    void onFinish();

    void onError(int code);

    /**
     * 下载进度
     */
    void onProgress(float progress);

}
