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
import com.video.master.function.template.editpage.output.ExportResult
import com.video.master.function.template.editpage.output.OutputSizeConfig
import com.video.master.function.template.repo.entity.Status
import com.video.master.utils.ToastUtils
import com.video.master.utils.logging.DebugLog
import com.video.master.utils.setVisible
import com.zalmevik.video.master.R
import com.zalmevik.video.master.databinding.FragmentTemplatePlayerBinding

/**
 * Hosts the template preview player and implements PlayerControl. The visibleToUser, stopped and
 * interrupted flags expose the playback state to the module contract.
 */
class TemplatePlayerFragment : BaseTemplateFragment<FragmentTemplatePlayerBinding>(), PlayerControl {

    /**
     * Handler() binds to the thread that creates the fragment, so delayed finish callbacks run
     * there.
     */
    private val mainHandler = Handler()

    private lateinit var playerView: GpuVideoPlayerView
    private lateinit var ivPhotoMask: ImageView
    private lateinit var viewModel: TemplateEditViewModel
    private lateinit var resourceProvider: ResourceProvider
    private var stopped = false
    private var filterEnabled = false
    private var interrupted = false
    private var pendingTask: Runnable? = null
    private var visibleToUser = true
    private var viewCache: HashMap<Int, View>? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_template_player
    }

    override fun setupViews() {
        viewModel = moduleContract.viewModel
        resourceProvider = moduleContract.resourceProvider
        playerView = binding.playerView
        playerView.setVideoCallBack(createVideoCallback())
        ivPhotoMask = binding.root.findViewById(R.id.iv_photo_mask)
        filterEnabled = false
        initPhotoMask()
    }

    private fun initPhotoMask() {
        try {
            val dataModel = moduleContract.editState
            // first() throws on an empty photo list. That, or a failed decode, is swallowed by the
            // catch, leaving the mask without an image.
            val photo = dataModel?.userPhotos?.first()
            val bitmap = BitmapFactory.decodeFile(photo)
            ivPhotoMask.setImageBitmap(bitmap)
        } catch (throwable: Exception) {
        }

        // Playback starts only once the download reports status code 0, and only after the player
        // view is ready.
        resourceProvider.downloadStatus.observe(hostActivity(), Observer<ArtDownloadStatus> { downloadStatus: ArtDownloadStatus? ->
            if (downloadStatus != null && downloadStatus.statusCode == 0) {
                playerView.whenReady(Runnable { this.startPlayback() })
            }
        })
    }

    override val isVisibleToUser: Boolean
        get() = visibleToUser

    /**
     * True hands the screen to the player and disables interaction. False releases the player,
     * hides the photo mask and hands control back.
     */
    private fun setPlaybackActive(active: Boolean) {
        visibleToUser = active
        if (active) {
            // Stops any running wrapper before a new item is set.
            if (playerView.isPlaying) {
                pausePlayer()
            }
            val downloadFragment = moduleContract.downloadFragment
            downloadFragment?.setDownloadVisible(false)
            playerView.isPlayerActive = true
            moduleContract.setInteractionEnabled(false)
        } else {
            stopPlayback()
            ivPhotoMask.setVisible(false)
            // With the filter disabled, nothing is started and isPlayable turns false.
            if (filterEnabled) {
                val starter = moduleContract.playbackStarter
                starter?.start()
            } else {
                interrupted = true
            }
            playerView.isPlayerActive = false
            moduleContract.setInteractionEnabled(true)
            // Set only here, so isStopped stays false until the first playback has finished.
            stopped = true // video play finish
        }
    }

    private fun buildOutputConfig(item: EditMediaItem): OutputSizeConfig {
        val parentWidth = playerView.parentWidth
        return OutputSizeConfig.create(item, parentWidth, playerView.parentHeight, false, true, filterEnabled)
    }

    private fun createVideoCallback(): VideoStateUpdater {
        val videoState = viewModel.videoState
        return object : VideoStateUpdater(videoState) {
            override fun onPlaybackFinished() {
                // Deactivation is delayed by 500 ms after the finish callback.
                mainHandler.postDelayed(Runnable { setPlaybackActive(false) }, 500)
            }
        }
    }

    /**
     * Binds the media item, then observes the export. Each non-final status routes to the error
     * handler.
     */
    fun startPlayback() {
        setPlaybackActive(true)
        val manager = resourceProvider.outputManager
        val mediaItem = manager.mediaItem
        playerView.setMediaItem(mediaItem)
        val config = buildOutputConfig(mediaItem)
        manager.export(config).observe(hostActivity(), Observer { result: ExportResult? ->
            if (result == null) {
                return@Observer
            }
            if (result.status == Status.CODE_STAGE_ALL_FINISH) {
                // Assumes a finished export always carries a filter; a null filter throws here.
                playerView.setImageFilter(result.imageFilter!!)
            } else {
                dispatchStatusError(result.status)
            }
        })
    }

    override fun pausePlayer() {
        playerView.videoWrapper?.stopPlayback()
    }

    /**
     * Runs at most one deferred task per resume and clears it first, so it never runs twice.
     */
    override fun onResume() {
        super.onResume()
        val task = pendingTask
        if (task != null) {
            pendingTask = null
            task.run()
        }
    }

    override fun resumePlayer() {
        playerView.videoWrapper?.resume()
    }

    override fun seekTo(position: Int) {
        playerView.videoWrapper?.player?.seekToGlobalPosition(position)
    }

    /**
     * Enable maps to startTouchSeek and disable maps to finishTouchSeek. It does nothing when no
     * player exists yet.
     */
    override fun setAudioEnabled(enable: Boolean) {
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

    /**
     * Marks the player as not visible right away, and handles the error 100 ms later on the main
     * thread.
     */
    private fun dispatchStatusError(status: Status?) {
        visibleToUser = false
        WorkerThreads.runOnMainDelayed(StatusErrorTask(status), 100) // 延迟处理
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override val isStopped: Boolean
        get() = stopped

    override val isPlayable: Boolean
        get() = !interrupted

    private inner class StatusErrorTask(private val status: Status?) : Runnable {

        /**
         * A null status, or an error that is neither face detection nor network, shows a retry
         * toast and closes the activity. Face errors go to the contract, and only the server-side
         * failure shows a toast. Network errors restart the download.
         */
        override fun run() {
            DebugLog.verbose("Template", "error:$status")
            if (status == null) {
                ToastUtils.showToast(hostActivity(), "Please retry")
                hostActivity().finish()
                return
            }

            if (status.isFaceDetectError) {
                if (status === Status.CODE_FACE_DETECT_FAILED_SERVER) {
                    ToastUtils.showToastResId(hostActivity(), R.string.template_face_more_than_one)
                }
                moduleContract.onFaceDetectError()
                return
            }

            if (!status.isNetworkError) {
                ToastUtils.showToast(hostActivity(), "Please retry")
                hostActivity().finish()
                return
            }

            // 网络错误，显示下载视图并重试下载
            val downloadFragment = moduleContract.downloadFragment
            // The retry callback hides the download view and runs the whole playback and export
            // again.
            downloadFragment?.setRetryCallback(DownloadRetryTask(downloadFragment))
            downloadFragment?.startDownload()
            downloadFragment?.setDownloadVisible(true)
            playerView.isPlayerActive = false
            moduleContract.setInteractionEnabled(false)
        }

        private inner class DownloadRetryTask internal constructor(private val downloadFragment: TemplateDownloadFragment) : Runnable {
            override fun run() {
                downloadFragment.setDownloadVisible(false)
                startPlayback()
            }
        }
    }

}
