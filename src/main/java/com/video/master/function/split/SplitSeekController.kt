/*
 * Drives the seek bar on the video split screen, which picks the point where the selected clip is
 * cut. On construction it binds its views, installs listeners and loads data from the selected
 * edit item, in that order. Data loading reads the trim range, sizes the seek bar to it, and fills
 * the thumbnail strip from the frame cache or by extracting frames on a background thread. Frame
 * extraction calls back into onFramesUpdated. Seek events move a time label over the thumb and
 * tell the caller whether the current point lies far enough from both ends to split.
 */
package com.video.master.function.split

import android.graphics.Bitmap
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.video.master.application.WorkerThreads
import com.video.master.application.WowApplication
import com.video.master.av.edit.VideoEditDataManager
import com.video.master.function.edit.EditEventReporter
import com.video.master.function.edit.data.EditMediaItem
import com.video.master.function.edit.data.TrimInfo
import com.video.master.function.edit.music.view.VideoThumbnailBarBg
import com.video.master.function.edit.trim.CachedFrames
import com.video.master.function.edit.view.NoClickSeekBar
import com.video.master.utils.DensityUtils
import com.video.master.utils.VideoFrameExtractor
import com.zalmevik.video.master.R

/**
 * Moves the time label with the thumb, reports seek events to the host, and receives extracted
 * frames for the thumbnail strip.
 */
class SplitSeekController(private val fragment: Fragment,
                          private val rootView: View, seekBarSelectListener: NoClickSeekBar.SeekBarSelectListener,
                          seekBarChangeListener: SeekChangeListener,
                          mVideoEditInfo: EditMediaItem) : VideoFrameExtractor.FrameCallback {

    private var startTime = 0L
    private var endTime = 0L
    private var duration = 0
    private var initialProgress = 0L
    var videoEditInfo: EditMediaItem
        private set
    private var thumbnailWidth = 0
    private var availableWidth = 0
    private var selectTimeWidth = 0
    private var startMargin = 0
    private var thumbnailCount = 0
    private val seekBarSelectListener: NoClickSeekBar.SeekBarSelectListener
    private val seekBarChangeListener: SeekChangeListener

    /**
     * Minimum distance, in seek bar units, that a split point must keep from both the start and
     * the end of the clip.
     */
    val minSplitInterval = 500

    /**
     * Receives seek events from the host screen; inRange says whether the current progress is a
     * valid split point.
     */
    interface SeekChangeListener {
        fun onSeekChanged(
            seekBar: SeekBar?,
            progress: Int,
            fromUser: Boolean,
            inRange: Boolean
        )

        fun onStartTrackingTouch(seekBar: SeekBar?)
        fun onStopTrackingTouch(seekBar: SeekBar?)
    }

    private val thumbnailBar: VideoThumbnailBarBg
    private val timeNumText: TextView
    private val selectTimeText: TextView
    private val seekBar: NoClickSeekBar

    /**
     * Listeners are installed before initData, so the midpoint progress it posts also reaches the
     * host listener.
     */
    init {
        val context = rootView.context
        thumbnailBar = rootView.findViewById(R.id.r8)
        seekBar = rootView.findViewById(R.id.r7)
        timeNumText = rootView.findViewById(R.id.sa)
        selectTimeText = rootView.findViewById(R.id.s_)
        // Touches within 18dp count as invalid on this seek bar.
        seekBar.setInvaildTouchRange(DensityUtils.dpToPx(context!!, 18f))
        videoEditInfo = mVideoEditInfo
        this.seekBarSelectListener = seekBarSelectListener
        this.seekBarChangeListener = seekBarChangeListener
        initSeekListeners()
        initData()
    }

    /**
     * The strip width is the screen minus a margin on each side, divided by the thumbnail width,
     * plus one so the last partial slot is filled. For example, (1080 - 2*40) / 120 = 8.33, which
     * gives 8 + 1 = 9 thumbnails.
     */
    private fun computeThumbnailCount(): Int {
        val context = rootView.context
        val screenWidth = DensityUtils.getScreenWidth(WowApplication.getApp()) - DensityUtils.getDimensionPixelSize(
            context,
            R.dimen.ed
        ) * 2
        return ((1f * screenWidth) / thumbnailWidth).toInt() + 1
    }

    /**
     * Divides by the clip speed so the label shows playback time, then formats it as minutes,
     * seconds and tenths with a leading space. For example, 75300 at speed 1 gives " 1:15.3", and
     * 5300 gives " 0:05.3" because seconds under ten are zero-padded.
     */
    private fun formatTime(time: Int): String {
        val realTime = time / videoEditInfo.trimInfo.speed
        val min = (realTime / (1000 * 60f)).toInt()
        val sec = (realTime / 1000f % 60).toInt()
        val mill = (realTime % 1000f / 100).toInt()
        return if (sec > 9) {
            " $min:$sec.$mill"
        } else {
            " $min:0$sec.$mill"
        }
    }

    private fun initData() {
        val context = rootView.context
        selectTimeText.post { selectTimeWidth = selectTimeText.width }
        startMargin = DensityUtils.getDimensionPixelSize(context, R.dimen.e8)
        availableWidth = DensityUtils.getScreenWidth(context!!) - startMargin * 2

        // Replaces the constructor's item with the currently selected item from the shared edit
        // data.
        videoEditInfo = VideoEditDataManager.getInstance().editItems
            .get(VideoEditDataManager.getInstance().selectedIndex)
        // The trim bounds are divided by 1000, so duration is in the units formatTime reads as
        // milliseconds.
        startTime = (videoEditInfo.trimInfo.startTime / 1000f).toLong()
        endTime = (videoEditInfo.trimInfo.endTime / 1000f).toLong()
        duration = (endTime - startTime).toInt()
        thumbnailWidth = DensityUtils.getDimensionPixelSize(context, R.dimen.ee)
        timeNumText.text = formatTime(duration)
        thumbnailCount = computeThumbnailCount()
        thumbnailBar.setThumbnailCount(thumbnailCount)
        // Cached frames are looked up by path and split range; on a hit they are shown at once
        // with no extraction.
        val bitmapList = VideoEditDataManager.getInstance().findCachedFrames(
            videoEditInfo.mediaInfo.path,
            videoEditInfo.timeRange.videoSplitStartTime, videoEditInfo.timeRange.videoSplitEndTime
        )
        if (bitmapList == null)
            Thread {
                val paths = ArrayList<String>().apply {
                    add(videoEditInfo.mediaInfo.path)
                }
                val ranges = ArrayList<TrimInfo>().apply {
                    // Extraction gets a copy of the trim info in its own list.
                    add(TrimInfo(videoEditInfo.trimInfo))
                }
                VideoFrameExtractor.extractTimedFrames(
                    paths,
                    ranges,
                    startTime,
                    duration,
                    thumbnailCount,
                    thumbnailWidth,
                    this
                )
            }.start()
        else thumbnailBar.setThumbnailBitmap(bitmapList)
        // Progress maps one to one onto clip time from 0 to duration.
        seekBar.max = duration
        initialProgress = (duration / 2f).toLong()
        // Posted so the midpoint is set after layout; the host is told with fromUser set to true
        // and inRange set to true.
        seekBar.post {
            seekBar.progress = initialProgress.toInt()
            seekBarChangeListener?.onSeekChanged(seekBar, seekBar.progress, true, true)
        }
    }

    private fun initSeekListeners() {
        seekBar.setSeekBarSelectListener(object : NoClickSeekBar.SeekBarSelectListener {
            override fun onProgressSelected(progress: Int) {
                EditEventReporter.reportTrimLine()
                val per = 1.0 * progress / videoEditInfo.trimInfo.duration
                val layoutParams = selectTimeText.layoutParams as ConstraintLayout.LayoutParams
                // Centers the label over the thumb. Example: margin 40, label 100, thumb 20,
                // available width 1000, and halfway gives 40 - 50 + 10 + 490 = 490.
                layoutParams.marginStart = startMargin - selectTimeText.width / 2 + seekBar.thumbWidth / 2 +
                        (per * (availableWidth - seekBar.thumbWidth)).toInt()
                selectTimeText.layoutParams = layoutParams
                selectTimeText.setText(formatTime((videoEditInfo.trimInfo.duration * per).toInt()))
                selectTimeText.visibility = View.VISIBLE
                seekBarSelectListener?.onProgressSelected(progress)
            }
        })
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

                // Valid only when progress is at least minSplitInterval from each end. A 3000
                // duration allows 500..2500; a duration under 1000 gives an empty range, so this
                // is always false.
                val inCanSplitRange =
                    progress in minSplitInterval..(duration - minSplitInterval)
                val per = 1.0 * progress / videoEditInfo.trimInfo.duration
                val layoutParams = selectTimeText.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.marginStart = startMargin - selectTimeText.width / 2 + this@SplitSeekController.seekBar.thumbWidth / 2 +
                        (per * (availableWidth - this@SplitSeekController.seekBar.thumbWidth)).toInt()
                selectTimeText.layoutParams = layoutParams
                selectTimeText.text = formatTime((videoEditInfo.trimInfo.duration * per).toInt())
                seekBarChangeListener?.onSeekChanged(
                    seekBar,
                    progress,
                    fromUser,
                    inCanSplitRange
                )
            }

            // The label is visible only while dragging; onStopTrackingTouch hides it again.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                selectTimeText.visibility = View.VISIBLE
                seekBarChangeListener?.onStartTrackingTouch(seekBar)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                selectTimeText.visibility = View.INVISIBLE
                seekBarChangeListener?.onStopTrackingTouch(seekBar)
            }
        })
    }

    /**
     * May be called several times as frames arrive. The strip is updated on the main thread only
     * while the fragment is attached and not hidden.
     */
    override fun onFramesUpdated(thumbnails: List<Bitmap>) {
        if (fragment != null && (!fragment.isHidden && !fragment.isDetached)) {
            WorkerThreads.runOnMain {
                if (thumbnailBar != null) {
                    thumbnailBar.setThumbnailBitmap(thumbnails)
                    // Cache the frames only once the full set has been extracted
                    if (thumbnails.size == thumbnailCount) {
                        VideoEditDataManager.getInstance().addFrameCache(
                            CachedFrames(
                                videoEditInfo.mediaInfo.path,
                                videoEditInfo.timeRange.videoSplitStartTime,
                                videoEditInfo.timeRange.videoSplitEndTime,
                                thumbnails
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Moves the thumb to the end of the clip.
     */
    fun resetProgress() {
        seekBar.progress = duration
    }

    /**
     * Makes the seek bar visible before setting its position.
     */
    fun showProgress(progress: Int) {
        seekBar.visibility = View.VISIBLE
        seekBar.progress = progress
    }
}
