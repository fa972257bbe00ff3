/*
 * Runs the screen that cuts the currently selected clip of the edit list into two at a chosen
 * point. On view creation it finds the selected item and builds a SplitSeekController over the
 * root view. It then works out the offsets it needs: the total duration of earlier clips, the
 * clip's trim start, the playhead position to restore on cancel, and a default split point halfway
 * through the trimmed range. Seek callbacks move the split point and scrub the shared player,
 * while player callbacks send the playback position back to the controller. Confirm and cancel
 * both end in onFragmentBackPressed, but only confirm replaces the item and posts SplitEvent.
 */
package com.video.master.function.split

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import com.video.master.application.EventBusHelper
import com.video.master.av.edit.VideoEditDataManager
import com.video.master.function.edit.EditEventReporter
import com.video.master.function.edit.sticker.TextTimeManager
import com.video.master.function.edit.FunctionUsingManager
import com.video.master.function.edit.data.EditMediaItem
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.edit.keytheme.onekey.OneKeyThemeDataManager
import com.video.master.function.edit.view.NoClickSeekBar
import com.video.master.utils.ToastUtils
import com.video.master.utils.logging.DebugLog
import com.zalmevik.video.master.R

class VideoEditSplitFragment : VideoEditBaseFragment(), View.OnClickListener,
    NoClickSeekBar.SeekBarSelectListener, SplitSeekController.SeekChangeListener {
    private lateinit var mRootView: View
    private var mBtnSplit: View? = null
    private var mBtnCancel: View? = null
    private var mVideoInfo: EditMediaItem? = null
    private var mSplitSeekController: SplitSeekController? = null
    /**
     * Summed duration of the clips before the selected one, used as the offset between global
     * timeline positions and this clip's positions.
     */
    private var lastVideoEffectsDuration = 0
    /**
     * Trim start of the selected clip divided by 1000 and truncated; a startTime of 2,500,000
     * gives 2500.
     */
    private var videoStartMsec = 0

    /**
     * Playhead position inside the selected clip when the screen opened, used on cancel to put the
     * player back where it was.
     */
    private var endAtMs = 0


    /**
     * Split point in the same units as videoStartMsec, trim start included; this is the value
     * handed to replaceItem on confirm.
     */
    private var splitAtMs = 0

    /**
     * Last flag reported by the seek controller; while false the split button only shows a toast.
     */
    private var canSplit = false

    /**
     * Depends on initView having set mVideoInfo first; otherwise videoStartMsec and splitAtMs stay
     * 0. With selectedIndex 2 and earlier clips of 3000 and 4500, the loop gives 7500, so a player
     * position of 9000 makes endAtMs 1500.
     */
    private fun initData() {
        val selectedIndex = VideoEditDataManager.getInstance().selectedIndex
        val clipTimes = VideoEditDataManager.getInstance().clipTimes
        var endTime = 0
        var i = 0
        while (i < selectedIndex) {
            val trimInfo = clipTimes[i]
            endTime += trimInfo.duration.toInt()
            i++
        }
        lastVideoEffectsDuration = endTime


        endAtMs = playerFragment!!.playerPosition - endTime

        mVideoInfo?.let {
            videoStartMsec = (it.trimInfo.startTime / 1000f).toInt()
            val startMs = (it.trimInfo.startTime / 1000f).toLong()
            // Midpoint of the trimmed range: startTime 2,000,000 and endTime 6,000,000 give (6000
            // - 2000) / 2 + 2000 = 4000.
            splitAtMs =
                (((it.trimInfo.endTime / 1000f).toLong() - startMs) / 2.0f + startMs).toInt()
        }
    }

    /**
     * Puts the player into single-loop edit mode and moves the text, emoji and collage overlays to
     * one unit past the clip's trimmed start on the timeline.
     */
    private fun updateSeekBarToPlayPosition() {
        if (playerFragment == null) return
        playerFragment!!.setPlayerLoopSingle(true)
        playerFragment!!.setEditMode(true)
        val progress =
            convertStartTime(lastVideoEffectsDuration + videoStartMsec + 1)
        editStateHolder!!.apply {
            textFragment.seekToPosition(progress)
            emojiFragment.updateWidgetVisibility<TextTimeManager.TimeRange>(progress)
            collageFragment.updateWidgetVisibility<TextTimeManager.TimeRange>(progress)
        }
    }

    /**
     * Must run before initData, because the selected item it stores is what initData reads.
     */
    private fun initView() {
        mRootView.findViewById<View>(R.id.s8)
        mBtnCancel = mRootView.findViewById(R.id.s6)
        mBtnSplit = mRootView.findViewById(R.id.s7)
        val editItems = VideoEditDataManager.getInstance().editItems
        val videoEditInfo = editItems[VideoEditDataManager.getInstance().selectedIndex]
        mVideoInfo = videoEditInfo
        mSplitSeekController = SplitSeekController(this, mRootView, this, this, videoEditInfo)
    }

    /**
     * Shared exit for both confirm and cancel. SplitEvent is posted only when replaceItem reports
     * success.
     */
    private fun onFragmentBackPressed(isSplit: Boolean) {


        if (isSplit) {
            val selectedIndex = VideoEditDataManager.getInstance().selectedIndex
            val editItem = VideoEditDataManager.getInstance().editItems[selectedIndex]
            if (VideoEditDataManager.getInstance()
                    .replaceItem(editItem.mediaInfo.path, splitAtMs.toLong())
            ) {
                EventBusHelper.post(SplitEvent())
            }
        }
        playerFragment!!.apply {
            // 结束分割功能
            setPlayerLoopSingle(false)
            setEditMode(false)
            setPlayControlsVisible(true)
            refreshPlayback()
            // After a split the player goes to the clip's timeline start; after a cancel it
            // returns to the original spot, e.g. 7500 + 1500 = 9000.
            applyEditParams(
                convertStartTime(if (isSplit) lastVideoEffectsDuration else lastVideoEffectsDuration + endAtMs),
                false
            )
        }

        // 还原进度条
        progressFragment!!.syncProgress(lastVideoEffectsDuration + 1)
        progressFragment!!.applyLayoutMode(true)

        // 返回上一层
        val beginTransaction = fragmentManager!!.beginTransaction()
        // The top fragment is shown before this one is popped off the back stack, so the previous
        // screen becomes visible again.
        beginTransaction.show(topFragment!!).commitAllowingStateLoss()
        fragmentManager!!.popBackStack()
    }

    private fun initListeners() {
        mRootView.setOnClickListener(this)
        mBtnCancel?.setOnClickListener(this)
        mBtnSplit?.setOnClickListener(this)
    }

    override fun onSeekChanged(
        seekBar: SeekBar?,
        progress: Int,
        fromUser: Boolean,
        canSplit: Boolean
    ) {
        // progress counts from the trim start, so 1200 with a trim start of 2000 gives a split
        // point of 3200, and a drag seeks the player to 7500 + 3200 = 10700.
        splitAtMs = progress + videoStartMsec


        this.canSplit = canSplit
        if (fromUser) {
            // 拖拽改变播放器位置
            playerFragment!!.seekWithinWindow(lastVideoEffectsDuration + splitAtMs)
        }
    }

    /**
     * While visible, a back press is handled as a cancel.
     */
    override fun handleBackPressed(): Boolean {
        return if (isVisible) {
            onFragmentBackPressed(false)
            true
        } else {
            super.handleBackPressed()
        }
    }

    override fun onBufferingUpdate(currentPosition: Int) {
        super.onBufferingUpdate(currentPosition)
        if (playerFragment!!.isPlayerPlaying) {
            // Reverses the mapping used in onSeekChanged: 10700 - 7500 - 2000 = 1200. It only runs
            // while playing, so a paused drag is not overridden.
            val progress = currentPosition - lastVideoEffectsDuration - videoStartMsec
            mSplitSeekController?.showProgress(progress)
        }
    }

    override fun onCompletion() {
        super.onCompletion()
        playerFragment!!.setPlayControlsVisible(true)
    }

    override fun onClick(view: View) {
        when {
            view == mBtnCancel -> {
                onFragmentBackPressed(false)
                EditEventReporter.reportSplitCancelled()
            }
            view == mBtnSplit -> {
                if (!canSplit) {
                    //至少大于0.5秒
                    ToastUtils.showToast(context, "Leave at least 0.5s on both sides")
                    playerFragment?.pausePlayerAndTimer()
                    return
                }
                onFragmentBackPressed(true)
                // Runs after the item has been replaced, so the group count already includes the
                // new piece.
                resport()
            }
        }
    }

    private fun resport() {
        val timeRange = mVideoInfo?.timeRange
        if (timeRange != null) {
            val groupId = timeRange.groupId
            //分割次数
            val splitTimes = VideoEditDataManager.getInstance().countGroupMembers(groupId) - 1
            DebugLog.verbose("SplitFragment", "分割次数： $splitTimes")
            val curFilterSelectedPos = OneKeyThemeDataManager.getInstance().selection.themeId
            // A themeId of -1 is reported as "2"; any other value is reported as "1".
            EditEventReporter.reportSplitSaved(
                splitTimes.toString(),
                if (curFilterSelectedPos != -1) "1" else "2"
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The init order matters: views and the controller first, then listeners, then data, then
        // the overlay sync, which uses the offsets from initData.
        mRootView = inflater.inflate(R.layout.en, container, false)
        initView()
        initListeners()
        initData()
        updateSeekBarToPlayPosition()
        return mRootView
    }

    override fun onPause() {
        super.onPause()
        val function = FunctionUsingManager.getInstance()
        // SPLIT usage is tracked only while the fragment is resumed, so tracking stops here and
        // restarts in onResume.
        function.stopTracking(FunctionUsingManager.FunctionType.SPLIT)

    }

    override fun onResume() {
        super.onResume()

        val function = FunctionUsingManager.getInstance()
        function.startTracking(FunctionUsingManager.FunctionType.SPLIT)
    }

    override fun onProgressSelected(progress: Int) {

    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // The playing state is read before pausing, so setPlayAfterSeek can resume playback after
        // the drag if it was playing.
        val isPlaying = playerFragment!!.isPlayerPlaying
        playerFragment!!.apply {
            pausePlayerAndTimer()
            setPlayAfterSeek(isPlaying)
        }
        EditEventReporter.reportSplitMove()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onPrepared() {
        super.onPrepared()
        playerFragment!!.apply {
            // Hides the play controls once the player is prepared; onPlayStarted and onCompletion
            // show them again.
            applyEditParams(playerPosition - videoStartMsec, true)
            // 隐藏播放按钮
            setPlayControlsVisible(false)
        }
    }

    override fun onPlayStarted() {
        super.onPlayStarted()
        // 显示播放按钮
        playerFragment!!.setPlayControlsVisible(true)
        // Playback has just started, so the controller's progress display is reset.
        mSplitSeekController?.resetProgress()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
