/*
 * Shares a single VideoState per ViewModel, created lazily on the first read of videoState.
 */
package com.video.master.function.template.editpage.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.video.master.function.base.VideoState

class TemplateEditViewModel(
    application: Application,
) : AndroidViewModel(application) {

    private val videoStateLazy = lazy { VideoState() }

    /**
     * 视频状态。
     */
    val videoState: VideoState get() = videoStateLazy.value

}
