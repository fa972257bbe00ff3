/*
 * Plays the template preview video and applies the effect filter produced for it. setupViews must
 * run first, because it fills the lateinit fields, installs the completion callback, shows the
 * first user photo as a mask and observes the download status. A status with state 0 schedules
 * startPlayback, which builds edit info, binds it to the player and requests the filter. An
 * all-finished result installs the filter; any other result goes to StatusErrorTask 100 ms later.
 * Completion tears playback down 500 ms later, and the flags it sets are reported through
 * isPlaying, isEdited and isPrepared.
 */
package com.video.master.function.template.editpage

import android.graphics.BitmapFactory
import android.os.Handler
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.video.master.application.WorkerThreads
import com.video.master.function.edit.data.EditMediaItem
import com.video.master.function.magicvideo.entity.ArtDownloadStatus
import com.video.master.function.template.editpage.base.BaseTemplateFragment
import com.video.master.function.template.editpage.base.TemplateEditViewModel
import com.video.master.function.template.editpage.base.VideoStateUpdater
import com.video.master.function.template.editpage.module.GpuVideoPlayerView
import com.video.master.function.template.editpage.module.PlayerControl
import com.video.master.function.template.editpage.module.ResourceProvider
import com.video.master.function.template.editpage.module.TemplateDownloadFragment
import com.video.master.function.template.editpage.output.EffectFilterResult
import com.video.master.function.template.editpage.output.OutputSizeConfig
import com.video.master.function.template.repo.entity.Status
import com.video.master.utils.ToastUtils
import com.video.master.utils.logging.DebugLog
import com.video.master.utils.setVisible
import com.zalmevik.video.master.R
import com.zalmevik.video.master.databinding.FragmentTemplatePlayerBinding

class TemplatePlayerFragment : BaseTemplateFragment<FragmentTemplatePlayerBinding>(), PlayerControl {

    /**
     * Used only to delay the completion teardown by 500 ms.
     */
    private val mainHandler = Handler()

    private lateinit var playerView: GpuVideoPlayerView
    private lateinit var ivPhotoMask: ImageView
    private lateinit var viewModel: TemplateEditViewModel
    private lateinit var resourceProvider: ResourceProvider
    /**
     * Set once playback is deactivated and not reset afterwards; isEdited returns it.
     */
    private var stopped = false
    /**
     * Passed into OutputSizeConfig and chooses, on deactivation, between showing the unlock effect
     * and marking the run interrupted.
     */
    private var filterEnabled = false
    /**
     * Set when playback ends while filterEnabled is false; isPrepared reports its negation.
     */
    private var interrupted = false
    /**
     * Cleared before running, so each assigned task runs at most once, on the next onResume.
     */
    private var pendingTask: Runnable? = null
    /**
     * Starts true and turns false on deactivation or on a status error; isPlaying returns it.
     */
    private var visibleToUser = true
    private var viewCache: HashMap<Int, View>? = null
    override fun getLayoutId(): Int {
        return R.layout.e6
    }

    /**
     * viewModel must be assigned before createVideoCallback reads its videoState, and
     * resourceProvider before initPhotoMask observes it.
     */
    override fun setupViews() {
        viewModel = moduleContract.viewModel
        resourceProvider = moduleContract.resourceProvider
        playerView = binding.playerView
        playerView.videoCallBack = createVideoCallback()
        ivPhotoMask = binding.root.findViewById(R.id.iv_photo_mask)
        filterEnabled = false
        initPhotoMask()
    }

    private fun initPhotoMask() {
        // Any exception, such as first() on an empty photo list, is swallowed and leaves the mask
        // without an image.
        try {
            val dataModel = moduleContract.templateDataModel
            val photo = dataModel?.userPhotos?.first()
            val bitmap = BitmapFactory.decodeFile(photo)
            ivPhotoMask.setImageBitmap(bitmap)
        } catch (throwable: Exception) {
        }

        // The observer is bound to the host activity's lifecycle, and only a non-null status with
        // state 0 starts playback.
        resourceProvider.getDownloadStatus().observe(hostActivity, Observer<ArtDownloadStatus> { downloadStatus: ArtDownloadStatus? ->
            if (downloadStatus != null && downloadStatus.state == 0) {
                playerView.postWhenLaidOut(Runnable { this.startPlayback() })
            }
        })
    }

    override fun isPlaying(): Boolean =
        visibleToUser

    /**
     * Activating pauses any existing player, hides the download content, enables the player and
     * hides the click-intercept layer. Deactivating releases the player, hides the photo mask,
     * shows the intercept layer and marks the run stopped.
     */
    private fun setPlaybackActive(active: Boolean) {
        visibleToUser = active
        if (active) {
            if (playerView.hasActivePlayer()) {
                pause()
            }
            val downloadFragment = moduleContract.downloadFragment
            downloadFragment?.setContentVisible(false)
            playerView.setPlaybackActive(true)
            moduleContract.setInterceptClickLayerVisible(false)
        } else {
            stopPlayback()
            ivPhotoMask.setVisible(false)
            if (filterEnabled) {
                moduleContract.featureController?.showUnlockEffect()
            } else {
                interrupted = true
            }
            playerView.setPlaybackActive(false)
            moduleContract.setInterceptClickLayerVisible(true)
            stopped = true // video play finish
        }
    }

    private fun buildOutputConfig(item: EditMediaItem): OutputSizeConfig {
        // Sizes the output to the player's parent; the two fixed flags are passed as false and
        // true.
        val parentWidth = playerView.parentWidth
        return OutputSizeConfig.create(item, parentWidth, playerView.parentHeight, false, true, filterEnabled)
    }

    private fun createVideoCallback(): VideoStateUpdater {
        val videoState = viewModel.videoState
        return object : VideoStateUpdater(videoState) {
            override fun onCompletion() {
                mainHandler.postDelayed(Runnable { setPlaybackActive(false) }, 500)
            }
        }
    }

    /**
     * Each call, including one from the network retry, registers another observer on a fresh
     * effect request.
     */
    fun startPlayback() {
        setPlaybackActive(true)
        val manager = resourceProvider.getOutputManager()
        val mediaItem = manager.createEditInfo()
        playerView.bindEditInfo(mediaItem)
        val config = buildOutputConfig(mediaItem)
        manager.requestEffect(config).observe(hostActivity, Observer { result: EffectFilterResult? ->
            if (result == null) {
                return@Observer
            }
            // Only the all-finished code installs the filter; every other non-null code is handled
            // as an error.
            if (result.effectResult == Status.CODE_STAGE_ALL_FINISH) {
                playerView.setImageFilter(result.filter!!)
            } else {
                dispatchStatusError(result.effectResult)
            }
        })
    }

    /**
     * Only stops the wrapper's playback, while stopPlayback releases the wrapper entirely.
     */
    override fun pause() {
        playerView.videoWrapper?.stopPlayback()
    }

    override fun onResume() {
        super.onResume()
        val task = pendingTask
        if (task != null) {
            pendingTask = null
            task.run()
        }
    }

    override fun play() {
        // Resuming is done by finishing a touch seek; it does nothing when there is no player.
        playerView.videoWrapper?.player?.handleTouchSeekFinish()
    }

    override fun seekTo(position: Int) {
        playerView.videoWrapper?.player?.seekToGlobalPosition(position)
    }

    /**
     * true begins a touch seek and false ends it, and both do nothing when there is no player.
     */
    override fun setSeeking(enable: Boolean) {
        val videoPlayer = playerView.videoWrapper?.player
        if (videoPlayer != null) {
            if (enable) {
                videoPlayer.startTouchSeek()
            } else {
                videoPlayer.finishTouchSeek()
            }
        }
    }

    fun stopPlayback() {
        playerView.videoWrapper?.release()
    }

    private fun dispatchStatusError(status: Status?) {
        // isPlaying turns false at once, while the error itself is handled 100 ms later on the
        // main thread.
        visibleToUser = false
        WorkerThreads.runOnMainDelayed(StatusErrorTask(status), 100) // 延迟处理
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun isEdited(): Boolean =
        stopped

    override fun isPrepared(): Boolean =
        !interrupted

    /**
     * Checks run in order: a null status, a face-detect error, a non-network error (each leaving
     * the screen), then a network error, which offers a retry.
     */
    private inner class StatusErrorTask(private val status: Status?) : Runnable {

        override fun run() {
            DebugLog.verbose("Template", "error:$status")
            if (status == null) {
                ToastUtils.showToast(hostActivity, "Please retry")
                hostActivity.finish()
                return
            }

            if (status.isFaceDetectError()) {
                if (status === Status.CODE_FACE_DETECT_FAILED_SERVER) {
                    // Only the server-side face failure shows a message before switching to the
                    // video list.
                    ToastUtils.showToastResId(hostActivity, R.string.template_face_more_than_one)
                }
                moduleContract.openVideoListAndFinish()
                return
            }

            if (!status.isNetworkError()) {
                ToastUtils.showToast(hostActivity, "Please retry")
                hostActivity.finish()
                return
            }

            // 网络错误，显示下载视图并重试下载
            val downloadFragment = moduleContract.downloadFragment
            // The retry hides the download content and runs startPlayback again.
            downloadFragment?.retryAction = DownloadRetryTask(downloadFragment)
            downloadFragment?.showRetry()
            downloadFragment?.setContentVisible(true)
            playerView.setPlaybackActive(false)
            moduleContract.setInterceptClickLayerVisible(false)
        }

        private inner class DownloadRetryTask internal constructor(private val downloadFragment: TemplateDownloadFragment) : Runnable {
            override fun run() {
                downloadFragment.setContentVisible(false)
                startPlayback()
            }
        }
    }

}
