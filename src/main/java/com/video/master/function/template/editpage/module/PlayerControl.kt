/*
 * Declares the playback operations of the template player: state queries, play and pause, and
 * seeking by time.
 */
package com.video.master.function.template.editpage.module

/**
 * 功能简介:      播放控制
 */
interface PlayerControl {
    fun isPlaying(): Boolean
    fun pause()
    fun play()
    fun seekTo(time: Int)
    fun setSeeking(seeking: Boolean)
    fun isPrepared(): Boolean
    fun isEdited(): Boolean
}
