/*
 * Lists the download states of a material; each constant's ordinal() matches the number in its
 * comment, from 0 to 5.
 */
package com.video.master.wowhttp;

public enum MaterialDownloadState {
    HAVE_NOT_DOWNLOAD,              // 0.未下载
    WAITING_DOWNLOAD,               // 1.等待中
    DOWNLOADING,                    // 2.下载中
    PAUSE_DOWNLOAD,                 // 3.暂停
    DOWNLOAD_FINISH,                // 4.下载完成
    DOWNLOAD_FAILED                 // 5.下载失败
}
