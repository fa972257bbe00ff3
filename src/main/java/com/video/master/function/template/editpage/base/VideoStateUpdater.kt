/*
 * Maps player callbacks onto VideoState LiveData. Buffering progress is set synchronously, so that
 * callback must arrive on the main thread. Playing state is posted as 0 when prepared, 1 when
 * playback starts and 2 when a frame is ready.
 */
package com.video.master.function.template.editpage.base

import com.video.master.function.base.PlaybackListener
import com.video.master.function.base.VideoState
import com.video.master.function.edit.data.EditMediaItem

/**
 * VideoState 的便捷更新代理。
 */
abstract class VideoStateUpdater(private val videoState: VideoState) : PlaybackListener {

    override fun onBufferingUpdate(progress: Int) {
        videoState.playProgress.value = progress
    }

    override fun onPrepared() {
        videoState.playingState.postValue(0)
    }

    override fun onClipChanged(editInfo: EditMediaItem?) {
        videoState.videoSource.postValue(editInfo)
    }

    override fun onPlayStarted() {
        videoState.playingState.postValue(1)
    }

    override fun onFrameReady() {
        videoState.playingState.postValue(2)
    }
}
