/*
 * Holds four lazily created LiveData holders for playing state, play progress, loading flag and
 * the current media item, so the player and its observers share one object.
 */
package com.video.master.function.base

import androidx.lifecycle.MutableLiveData
import com.video.master.function.edit.data.EditMediaItem

class VideoState {
    val playingState: MutableLiveData<Int> by lazy {
        MutableLiveData<Int>()
    }
    val playProgress: MutableLiveData<Int> by lazy {
        MutableLiveData<Int>()
    }
    val loadingState: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    val videoSource: MutableLiveData<EditMediaItem> by lazy {
        MutableLiveData<EditMediaItem>()
    }
}
