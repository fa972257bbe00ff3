/*
 * Shows one SuperPowerBean in a fragment: its cover images, name, intro and download button, plus
 * a preview video that is fetched through SuperPowerMaterialManager when no local file exists.
 * bindSuperPower fills the views and calls loadVideo. loadVideo either loads the local file paused
 * on frame 0 with the cover shown, or starts a download whose success comes back through
 * onDownloadSucceeded. Showing the cover posts PLAY_COMPLETE_WHAT to FragmentHandler, which starts
 * playback 3000 ms later, and the lifecycle methods cancel, re-queue or release the shared handler
 * and player. onCreateView must run before bindSuperPower, because the views, handler and player
 * are created there.
 */
package com.video.master.function.superpower

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.video.master.application.AppManager
import com.video.master.application.WorkerThreads
import com.video.master.application.WowApplication
import com.video.master.av.play.AspectFrameLayout
import com.video.master.base.fragment.BaseFragment
import com.video.master.function.materialstore.widget.MPlayerException
import com.video.master.function.materialstore.widget.PlaybackCallback
import com.video.master.function.materialstore.widget.PlaybackHost
import com.video.master.function.materialstore.widget.SurfaceViewDisplay
import com.video.master.function.materialstore.widget.VideoPlayer
import com.video.master.function.superpower.bean.SuperPowerBean
import com.video.master.function.superpower.d.DetailDownloadCallback
import com.video.master.function.superpower.f.ImageLoader
import com.video.master.function.superpower.view.SuperDownloadView
import com.video.master.utils.MediaUtil
import com.video.master.utils.file.FileUtils
import com.video.master.utils.network.NetworkUtils
import com.video.master.utils.logging.DebugLog
import com.video.master.wowhttp.WowHttpDownloader
import com.zalmevik.video.master.R
import java.lang.ref.WeakReference

/**
 * Handles mute-toggle clicks through View.OnClickListener and events from SuperDownloadView
 * through SuperClickListener; click and wait events are passed on to the host activity stored in
 * downloadListener.
 */
class SuperPowerDetailFragment : BaseFragment(), View.OnClickListener,
    SuperDownloadView.SuperClickListener {
    /*极速下载监听*/
    private var downloadListener: SuperDownloadView.SuperClickListener? = null

    /*视频播放器*/
    private var player: VideoPlayer? = null

    /*视频路径*/
    private var videoPath: String? = null

    /*效果详情*/
    var superPowerBean: SuperPowerBean? = null
        /**
         * Only bindSuperPower assigns it, so from outside it can be read but not replaced.
         */
        private set

    /*消息处理*/
    private var handler: FragmentHandler? = null

    /*播放开始时间*/
    private var playStartTime: Long = 0

    /*是否静音*/
    private var isVoiceMuted = false

    /*暂停时是否有待重新播放*/
    private var isReplayPending = false

    /**
     * 更新下载按钮状态
     */
    private fun updateDownloadViews() {
        // The getter isPremiumUser below returns false, so in practice the crowns are hidden and
        // setDownLoadBg(false) is used; premiumBtn is made INVISIBLE, which keeps its layout
        // space.
        mSuperDownloadView!!.visibility = View.VISIBLE
        premiumBtn!!.visibility = View.INVISIBLE
        if (isPremiumUser) {
            captureCrown!!.visibility = View.VISIBLE
            downloadCrown!!.visibility = View.VISIBLE
            mSuperDownloadView!!.setDownLoadBg(true)
        } else {
            captureCrown!!.visibility = View.GONE
            downloadCrown!!.visibility = View.GONE
            mSuperDownloadView!!.setDownLoadBg(false)
        }
    }

    /**
     * 初始化播放器
     *
     * @param view
     */
    private fun initPlayer(view: View) {
        // A new VideoPlayer is made on each onCreateView; onDestroyView releases and nulls the
        // previous one, so a recreated view never reuses a released player.
        player = VideoPlayer()
        val callback: PlaybackHost = object : PlaybackHost {
            override fun addCallback(callback: PlaybackCallback) {
                // Records when the host registers a playback callback.
                playStartTime = System.currentTimeMillis()
            }

            override fun removeCallback(callback: PlaybackCallback) {
                // Cancels any queued replay when the host removes its callback, so the cover timer
                // cannot start playback afterwards.
                if (handler != null) {
                    handler!!.removeMessages(PLAY_COMPLETE_WHAT)
                }
            }

            override fun setCallback(callback: PlaybackCallback) {
                // 回到开头并暂停，显示封面后延迟重新播放
                if (superPowerBean != null) {
                    // With an empty cover URL nothing happens here, and the video is not rewound
                    // or paused.
                    val powerBean = superPowerBean
                    if (!TextUtils.isEmpty(powerBean?.coverUrl)) {
                        updatePlaybackView(false)
                        player?.seekTo(0)
                        player?.pause()
                    }
                }
            }
        }
        // Rendering goes to mSurfaceView in the inflated layout, and autoFit lets the player size
        // the output to it.
        player!!.setDisplay(
            SurfaceViewDisplay(
                view.findViewById<SurfaceView>(R.id.mSurfaceView)))
        player!!.setAutoFit(true)
        player!!.setPlaybackHost(callback)
    }

    /**
     * 加载视频
     */
    private fun loadVideo() {
        // Pauses whatever was playing before the path is replaced, for example when the fragment
        // is rebound to another bean.
        player?.pause()
        videoPath = SuperPowerMaterialManager.getInstance()
            .getVideoPath(superPowerBean)
        if (FileUtils.fileExists(videoPath)) {
            val duration = MediaUtil.getDurationMs(videoPath)
            DebugLog.verbose(mLogTag, "视频已下载")
            // A file that exists counts as ready only when its duration is non-zero and the
            // downloader is not paused on this URL; otherwise the method only logs "downloading"
            // and starts no second download.
            if (duration != 0
                && !WowHttpDownloader.isPaused(superPowerBean!!.getVideoUrl())) {
                try {
                    // The player is null after onDestroyView or onDestroy, so a late call returns
                    // without touching it.
                    if (player == null) {
                        return
                    }
                    // The video is loaded, rewound and paused, and the saved mute state is
                    // applied; updatePlaybackView(false) then shows the cover and queues playback
                    // 3000 ms later.
                    player!!.setVideoPath(videoPath)
                    player!!.seekTo(0)
                    player!!.pause()
                    player!!.setMute(isVoiceMuted)
                    updatePlaybackView(false)
                } catch (e: MPlayerException) {
                    // On MPlayerException the method only logs and returns, and the video stays
                    // unloaded.
                    DebugLog.warn(mLogTag, "视频数据异常,重新下载")
                    e.printStackTrace()
                }
                return
            }
            DebugLog.warn(mLogTag, "视频下载中")
        } else {
            DebugLog.verbose(mLogTag, "视频未下载，触发下载视频请求")
            // The toast needs both no network and a non-null context; if context is null the else
            // branch runs and a download is requested even while offline.
            if (!NetworkUtils.isNetworkAvailable(
                    WowApplication.getApp()) && context != null) {
                Toast.makeText(context, R.string.network_unavailable,
                    Toast.LENGTH_SHORT).show()
            } else {
                // The fragment is handed to the callback through a WeakReference, so the pending
                // download does not keep it reachable.
                SuperPowerMaterialManager.getInstance().downloadVideo(
                    superPowerBean!!.getVideoUrl(), superPowerBean,
                    DetailDownloadCallback(
                        WeakReference<SuperPowerDetailFragment>(
                            this), superPowerBean!!.getVideoUrl()))
                SuperPowerReporter.reportEventWithValue(
                    "c000_super_dlvideo", superPowerBean!!.name,
                    superPowerBean!!.id)
            }
        }
    }

    /**
     * 更新视频播放
     *
     * @param isPlay 是否播放
     */
    private fun updatePlaybackView(isPlay: Boolean) {
        // Every change is skipped once the fragment has no activity or is detached.
        if (activity != null && !isDetached) {
            if (isPlay) {
                DebugLog.verbose(mLogTag, "------playVideo-----")
                if (player != null) {
                    try {
                        // The cover is hidden before play so the video surface underneath becomes
                        // visible.
                        mCoverImage!!.visibility = View.GONE
                        player!!.play(videoPath)
                    } catch (e: MPlayerException) {
                        DebugLog
                            .error(mLogTag, "播放视频异常,重新下载" + e.toString())
                    }
                }
            } else if (handler != null) {
                // Clearing the message first keeps at most one replay queued, however often the
                // cover is shown.
                handler!!.removeMessages(PLAY_COMPLETE_WHAT)
                mCoverImage!!.visibility = View.VISIBLE
                System.currentTimeMillis()
                handler!!.sendEmptyMessageDelayed(PLAY_COMPLETE_WHAT,
                    COVER_DELAY_MILLIS.toLong())
            }
            // The mute toggle is visible only while playing, and the intro only while the cover is
            // shown.
            mCheckLayout!!.visibility = if (isPlay) View.VISIBLE else View.GONE
            mSuperIntroduction!!.visibility = if (isPlay) View.GONE else View.VISIBLE
        }
    }

    /**
     * 点击了下载按钮
     */
    override fun onItemClick(superPowerBean: SuperPowerBean?) {
        // Ignored when detached; otherwise passed to the host activity set in onAttach.
        if (isDetached || activity == null) {
            return
        }
        if (downloadListener != null) {
            downloadListener!!.onItemClick(superPowerBean)
        }
    }

    /**
     * 下载触发失败
     */
    override fun onDownloadFailed(superPowerName: String?) {
        // The name is only logged; the toast appears only while attached to an activity.
        DebugLog.error(mLogTag,
            "onDownloadFailed superPowerName=$superPowerName")
        if (!isDetached && activity != null) {
            Toast.makeText(activity, "download failed!", Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * 等待下载
     */
    override fun onWaitDownload(superPowerBean: SuperPowerBean?) {
        if (isDetached || activity == null) {
            return
        }
        // Passes the wait event on to the host activity under the same attachment check as
        // onItemClick.
        if (downloadListener != null) {
            downloadListener!!.onWaitDownload(superPowerBean)
        }
    }

    override fun onStartDownload(superPowerBean: SuperPowerBean?) {
        DebugLog.error(mLogTag,
            "onDownloadClickFailed superPowerBean.getName=" + superPowerBean?.name)
        if (!isDetached && activity != null) {
            Toast.makeText(activity, "download failed!", Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Called when the video download fails; the error code and url are only logged.
     */
    fun logDownloadError(errorCode: Int, videoUrl: String) {
        DebugLog.verbose(mLogTag, "$errorCode, $videoUrl")
    }

    /**
     * 下载完成
     */
    fun onDownloadSucceeded(totalTime: Long, videoUrl: String) {
        DebugLog.verbose(mLogTag, "视频下载成功，下载的视频链接是：$videoUrl")
        val superPowerBean = superPowerBean
        // The download time is reported as a float next to the bean's name and id.
        SuperPowerReporter.reportEventWithProgress(
            "a000_super_dlvideo_suc", superPowerBean!!.name,
            superPowerBean.id, totalTime.toFloat())
        if (superPowerBean != null
            && !TextUtils.isEmpty(superPowerBean.getVideoUrl())) {
            // Reacts only when the finished URL matches the bean bound now. Example: bound to A,
            // download of A started, then rebound to B; A's success arrives with A's URL, which
            // differs from B's, so it is ignored.
            if (TextUtils.equals(superPowerBean.getVideoUrl(), videoUrl)) {
                // Runs on the main thread because it touches the player and views. loadVideo
                // queues a replay through updatePlaybackView(false), and updatePlaybackView(true)
                // then plays at once, so the queued message calls play again 3000 ms later.
                WorkerThreads.runOnMain(object : Runnable {
                    override fun run() {
                        loadVideo()
                        updatePlaybackView(true)
                    }
                })
            }
        }
    }

    /**
     * 绑定当前页面
     */
    fun bindSuperPower(position: Int, superPowerBean: SuperPowerBean?) {
        // A null bean or a missing activity leaves the previous binding untouched.
        if (superPowerBean == null || activity == null) {
            return
        }
        this.superPowerBean = superPowerBean
        updateDownloadViews()
        mSuperDownloadView!!.bind(position, superPowerBean)
        // Both images show the same cover URL, each with its own placeholder colour.
        ImageLoader.loadImage(activity, superPowerBean.coverUrl,
            R.color.jx, mCoverImage)
        ImageLoader.loadImage(activity,
            superPowerBean.coverUrl, R.color.jy,
            mLayoutImage)
        if (!TextUtils.isEmpty(superPowerBean.intro)) {
            mSuperIntroduction!!.visibility = View.VISIBLE
            mSuperIntroduction!!.text = superPowerBean.intro
        } else {
            mSuperIntroduction!!.visibility = View.GONE
        }
        mSuperName!!.text = superPowerBean.name
        // Cancels a replay queued for the previous bean and shows the cover before the new video
        // loads.
        if (handler != null) {
            handler!!.removeMessages(PLAY_COMPLETE_WHAT)
            mCoverImage!!.visibility = View.VISIBLE
        }
        loadVideo()
    }

    /**
     * 设置视频填充方式
     */
    fun resetVideoRatio() {
        if (activity == null || view == null) {
            return
        }
        // 16 / 9.0 is a Double division, about 1.778; an integer 16 / 9 would give 1.
        mAspectFrameLayout!!.setAutoFit(true)
        DebugLog.verbose(mLogTag,
            "video reSetVideoRatio " + " w/h=" + mAspectFrameLayout!!.width + "/" + mAspectFrameLayout!!.height)
        mAspectFrameLayout!!.setAspectRatio(16 / 9.0)
        mAspectFrameLayout!!.viewTreeObserver
            .addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                // The listener unregisters itself only once the player exists; while the player is
                // null it stays registered and logs on every layout pass.
                override fun onGlobalLayout() {
                    DebugLog.verbose(mLogTag,
                        "video reSetVideoRatio " + "onGlobalLayout w/h=" + mAspectFrameLayout!!.width + "/" + mAspectFrameLayout!!.height)
                    if (player != null) {
                        player!!.setAutoFit(true)
                        mAspectFrameLayout!!.viewTreeObserver
                            .removeOnGlobalLayoutListener(this)
                    }
                }
            })
    }

    /**
     * The host activity must implement SuperClickListener. Download clicks and wait events are
     * forwarded to it, and attaching to any other activity throws at once.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // If the Activity (in this case this is the parent Activity)
        // does not implement the correct interface, we should throw an
        // exception so that the programmer can fix the problem
        if (activity !is SuperDownloadView.SuperClickListener) {
            throw RuntimeException(activity.toString()
                + " must implement SuperClickListener")
        }
        // Assign the listener implementation
        downloadListener = activity
    }

    override fun onClick(v: View?) {
        // Only clicks on mCheckLayout are handled; every other id is ignored.
        when (v?.id) {
            R.id.mCheckLayout -> try {
                // The new state is the inverse of the checkbox. Example: box checked (muted) gives
                // mute = false, so sound is turned on, the box is unchecked and false is stored.
                var mute = !mCheckVoiceBox!!.isChecked
                SuperPowerReporter.reportEventWithFlag(
                    "c000_super_mute", mute)
                player?.setMute(mute)
                mCheckVoiceBox!!.isChecked = mute
                isVoiceMuted = mute
                val launcherModel = AppManager.getInstance()
                // Saved under the same key that onCreateView reads, so the choice carries over to
                // later fragments.
                launcherModel.prefStore.putBoolean(
                    "key_super_power_material_is_voice_mute",
                    isVoiceMuted)
            } catch (e: MPlayerException) {
                e.printStackTrace()
            }
            else -> {
            }
        }
    }

    /**
     * The views, the saved mute state, the handler and the player are all set up here, so
     * bindSuperPower and loadVideo depend on this having run.
     */
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View {
        DebugLog.error(mLogTag, "onCreateView~~~~~~~~")
        val view = inflater.inflate(
            R.layout.e2,
            container, false)
        val launcherModel = AppManager.getInstance()
        // The current field value is the default when the key was never stored.
        isVoiceMuted = launcherModel.prefStore.getBoolean(
            "key_super_power_material_is_voice_mute", isVoiceMuted)
        view.findViewById<CheckBox>(R.id.mCheckVoiceBox).isChecked = isVoiceMuted
        val aspectFrameLayout = view.findViewById<AspectFrameLayout>(R.id.mAspectFrameLayout)
        aspectFrameLayout.setAutoFit(true)
        aspectFrameLayout.setAspectRatio(16 / 9.0)
        // Created on the thread running onCreateView; the no-argument Handler constructor uses
        // that thread's Looper.
        handler = FragmentHandler(WeakReference(this))
        initPlayer(view)
        view.findViewById<SuperDownloadView>(R.id.mSuperDownloadView)
            .setOnSuperClickListener(this)
        view.findViewById<RelativeLayout>(R.id.mCheckLayout).setOnClickListener(this)
        return view
    }

    /**
     * Releases the player again in case onDestroyView did not run.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (handler != null) {
            handler!!.removeMessages(PLAY_COMPLETE_WHAT)
        }
        if (player != null) {
            player!!.release()
            player = null
        }
    }

    override fun onPause() {
        super.onPause()
        // Remembers whether a replay was queued and cancels it, so playback cannot start while
        // paused.
        isReplayPending = handler?.hasMessages(PLAY_COMPLETE_WHAT) == true
        handler?.removeMessages(PLAY_COMPLETE_WHAT)
        if (player != null) {
            player!!.onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (isReplayPending) {
            isReplayPending = false
            // The replay is re-queued with the full 3000 ms delay, not the time that was left when
            // pausing.
            handler?.sendEmptyMessageDelayed(PLAY_COMPLETE_WHAT,
                COVER_DELAY_MILLIS.toLong())
        }
        if (player != null) {
            player!!.onResume()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        DebugLog.error(mLogTag, "onSaveInstanceState~~~~~~~~")
    }

    /**
     * Holds the fragment only weakly, so a queued message does not keep it alive; a message
     * arriving after collection is dropped.
     */
    class FragmentHandler(
        private val fragmentRef: WeakReference<SuperPowerDetailFragment>) :
        Handler() {
        override fun handleMessage(msg: Message) {
            if (fragmentRef.get() == null) {
                return
            }
            // Only PLAY_COMPLETE_WHAT is acted on, and it starts playback of the current
            // videoPath.
            if (msg.what == PLAY_COMPLETE_WHAT) {
                val fragment = fragmentRef.get()
                fragment!!.updatePlaybackView(true)
            }
        }
    }

    // 是否购买了高级版
    private val isPremiumUser: Boolean
        get() = false

    override fun onDestroyView() {
        // Cancels the replay and releases the player before the view goes, since the replay would
        // touch the removed views.
        handler?.removeMessages(PLAY_COMPLETE_WHAT)
        player?.release()
        player = null
        super.onDestroyView()
    }

    private val mLogTag = "PowerDetail"

    // Views of R.layout.e2, looked up in the fragment's view; null before onCreateView.
    private val mAspectFrameLayout: AspectFrameLayout? get() = view?.findViewById(R.id.mAspectFrameLayout)
    /**
     * Each access performs a fresh findViewById with no caching, so after onDestroyView the
     * getters return null and the !! uses above would throw.
     */
    private val mCheckLayout: RelativeLayout? get() = view?.findViewById(R.id.mCheckLayout)
    private val mCheckVoiceBox: CheckBox? get() = view?.findViewById(R.id.mCheckVoiceBox)
    private val mCoverImage: ImageView? get() = view?.findViewById(R.id.mCoverImage)
    private val mLayoutImage: ImageView? get() = view?.findViewById(R.id.mLayoutImage)
    private val mSuperDownloadView: SuperDownloadView? get() = view?.findViewById(R.id.mSuperDownloadView)
    private val mSuperIntroduction: TextView? get() = view?.findViewById(R.id.mSuperIntroduction)
    private val mSuperName: TextView? get() = view?.findViewById(R.id.mSuperName)
    private val premiumBtn: View? get() = view?.findViewById(R.id.premiumBtn)
    private val captureCrown: View? get() = view?.findViewById(R.id.captureCrown)
    private val downloadCrown: View? get() = view?.findViewById(R.id.downloadCrown)

    /**
     * PLAY_COMPLETE_WHAT is the only message id used with the handler, and COVER_DELAY_MILLIS is
     * the time in milliseconds the cover stays up before playback.
     */
    companion object {
        /**
         * 展示封面后重新播放的延迟时间
         */
        private const val COVER_DELAY_MILLIS = 3000

        /**
         * 重新播放的消息
         */
        private const val PLAY_COMPLETE_WHAT = 10000
    }
}
