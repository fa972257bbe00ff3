/*
 * Callbacks a music scan reports through: its start, errors, counts of newly found tracks, and the
 * finished or interrupted list.
 */
package com.video.master.function.edit.music.callback

import com.video.master.audio.AudioEntry

interface MusicScanCallback {
    fun onStart()

    fun onError(error: String)

    fun onFinish(list: List<AudioEntry>)

    fun onInterrupted(list: List<AudioEntry>?)

    fun onScanNewMusic(newMusicNum: Int)
}
