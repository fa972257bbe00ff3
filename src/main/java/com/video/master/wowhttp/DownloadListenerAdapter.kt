/*
 * Supplies empty onStart and onFinish so subclasses override only the DownloadCallback methods
 * they need.
 */
package com.video.master.wowhttp

abstract class DownloadListenerAdapter : DownloadCallback {
    override fun onStart() {
    }

    override fun onFinish() {
    }
}
