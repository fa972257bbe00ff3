/*
 * Drives the trim screen's thumbnail strip, range selector and playhead seek bar for the clip
 * currently selected in VideoEditDataManager. The constructor looks up the views and then calls
 * initTrimState. That method reads the clip bounds and trim, then either loads cached thumbnails
 * or starts a background extraction whose results return through onFramesUpdated. bindListeners
 * then wraps the three listeners passed in. The wrappers share minSelected and maxSelected as the
 * selection, enforce a minimum selection length, keep the playhead inside the selection and move a
 * floating time label, then forward each event to the matching outer listener.
 */
package com.video.master.function.edit.trim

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
import com.video.master.function.edit.music.view.VideoThumbnailBarBorder
import com.video.master.function.edit.view.NoClickSeekBar
import com.video.master.utils.DensityUtils
import com.video.master.utils.VideoFrameExtractor
import com.zalmevik.video.master.R
import kotlin.math.abs

/**
 * The mVideoEditInfo argument is stored first, but initTrimState replaces it with the item at the
 * data manager's selectedIndex, so the selected clip decides what is shown.
 */
class TrimThumbnailController(
    private val fragment: Fragment,
    private val rootView: View,
    rangeSeekBarChangeListener: TrimRangeSeekBar.TrimRangeChangeListener,
    seekBarSelectListener: NoClickSeekBar.SeekBarSelectListener,
    seekBarChangeListener: SeekBar.OnSeekBarChangeListener,
    mVideoEditInfo: EditMediaItem,
) : VideoFrameExtractor.FrameCallback {

    /**
     * Outer listeners receive each event after the controller's own handling has run.
     */
    private val rangeChangeListener: TrimRangeSeekBar.TrimRangeChangeListener
    private val seekBarSelectCallback: NoClickSeekBar.SeekBarSelectListener
    private val seekBarChangeCallback: SeekBar.OnSeekBarChangeListener
    var mVideoEditInfo: EditMediaItem
        private set
    /**
     * Clip bounds come from timeRange; seek bar progress is an offset from startTime, so progress
     * p stands for time startTime + p.
     */
    private var startTime: Long = 0
    private var endTime: Long = 0
    /**
     * Raw trim bounds from trimInfo are 1000 times the scale of startTime and the selection, as
     * the division into minSelected below shows.
     */
    private var trimStart: Long = 0
    private var trimEnd: Long = 0
    /**
     * The current selection is in startTime's scale and is shared by the range handler, the seek
     * clamp and syncSeekProgress; onRangeChanged changes it only after its length and no-change
     * checks pass.
     */
    private var minSelected: Long = 0
    private var maxSelected: Long = 0
    private var thumbnailWidth = 0
    private var availableWidth = 0

    private val thumbnailBarBg: VideoThumbnailBarBg
    private val thumbnailBarBorder: VideoThumbnailBarBorder
    private val trimSeeker: NoClickSeekBar
    private val mRangeSeekBar: TrimRangeSeekBar
    private val timeNumView: TextView
    private val selectTimeView: TextView
    /**
     * This stays 0 until the posted measurement runs after layout, so label placement before then
     * uses a label width of 0.
     */
    private var labelWidth = 0
    private var sideMargin = 0
    private var thumbnailCount = 0
    /**
     * This is the smallest allowed selection, in the same units as minSelected and maxSelected; it
     * is given to the range bar and checked again in onRangeChanged.
     */
    private val minTrimLength = 500

    /**
     * This must run before bindListeners, because the label ratios there are computed from the
     * startTime and endTime set here.
     */
    private fun initTrimState() {
        val ctx = rootView.context

        // Measure the "select time" label width after layout
        selectTimeView.post { labelWidth = selectTimeView.width }
        sideMargin = DensityUtils.getDimensionPixelSize(ctx, R.dimen.ed)

        // Calculate available width for the video area
        val screenWidth = DensityUtils.getScreenWidth(ctx)
        // For example, a 1080 px screen with a 60 px side margin leaves 960 px for the strip and
        // the label math.
        availableWidth = screenWidth - 2 * sideMargin


        // Get video edit info from data manager based on the current trim position

        val dataManager: VideoEditDataManager = VideoEditDataManager.getInstance()
        val clipIndex: Int = dataManager.selectedIndex
        mVideoEditInfo = dataManager.editItems[clipIndex]

        // Extract trim boundaries from the trim info
        trimStart = (mVideoEditInfo.trimInfo.startTime / 1000f * 1000f).toLong()
        trimEnd = (mVideoEditInfo.trimInfo.endTime / 1000f * 1000f).toLong()
        // Each bound is divided by 1000 before subtracting, then truncated; trimStart 2,000,000
        // and trimEnd 7,500,000 give 5500, which formatDuration shows as " 0:05.5" at speed 1.
        val trimmedDurationSec = (trimEnd / 1000f - trimStart / 1000f).toLong()

        // Cache full clip boundaries
        startTime = mVideoEditInfo.timeRange.videoSplitStartTime
        endTime = mVideoEditInfo.timeRange.videoSplitEndTime
        val fullDuration = mVideoEditInfo.timeRange.duration
        thumbnailWidth = DensityUtils.getDimensionPixelSize(ctx, R.dimen.ee)

        mRangeSeekBar.setRangeValues(startTime.toDouble(), endTime.toDouble())
        timeNumView.text = formatDuration(trimmedDurationSec)

        // Calculate how many thumbnails to extract based on screen width
        thumbnailCount = computeThumbnailCount(
            mVideoEditInfo.mediaInfo.correctedWidth,
            mVideoEditInfo.mediaInfo.correctedHeight
        )
        thumbnailBarBg.setThumbnailCount(thumbnailCount)
        // The border gets the clip length and its start offset, so setSelection below can take
        // absolute times.
        thumbnailBarBorder.setRange((endTime - startTime).toInt(), startTime.toInt())

        // Try loading cached frames first, otherwise extract from video
        val cachedFrames = dataManager.findCachedFrames(

            mVideoEditInfo.mediaInfo.path,
            mVideoEditInfo.timeRange.videoSplitStartTime,
            mVideoEditInfo.timeRange.videoSplitEndTime
        )

        // Extraction runs on a new thread, and its results come back through this controller's
        // onFramesUpdated.
        if (cachedFrames == null) {
            val thread: Thread = object : Thread() {
                override fun run() {
                    val paths = ArrayList<String?>()
                    paths.add(mVideoEditInfo.mediaInfo.path)
                    val trims = ArrayList<TrimInfo>()
                    // The extractor gets the clip bounds multiplied by 1000, matching the scale of
                    // the trimInfo values.
                    trims.add(TrimInfo(startTime*1000, endTime*1000))

                    VideoFrameExtractor.extractTimedFrames(
                        paths,
                        trims,
                        startTime,
                        fullDuration.toInt(),
                        thumbnailCount,
                        thumbnailWidth,
                        this@TrimThumbnailController
                    )
                }
            }
            thread.start()
        } else {
            // Cached frames are applied at once, and no thread is started.
            thumbnailBarBg.setThumbnailBitmap(cachedFrames)
        }


        // Scale the trim boundaries down by 1000 for the selection
        minSelected = (trimStart / 1000f).toLong()
        // For example, trimStart 2,000,000 becomes minSelected 2000.
        maxSelected = (trimEnd / 1000f).toLong()

        // Posting defers these writes until after layout, so they run after the constructor has
        // returned and bindListeners has installed its listeners.
        thumbnailBarBorder.post(Runnable {
            thumbnailBarBorder.setSelection(minSelected.toInt(), maxSelected.toInt())
            mRangeSeekBar.setSelectedMinValue(minSelected.toDouble())
            mRangeSeekBar.setSelectedMaxValue(maxSelected.toDouble())
            // The seek bar spans the whole clip; with startTime 1000 and minSelected 2000, the
            // playhead starts at progress 1000.
            trimSeeker.max = fullDuration.toInt()
            trimSeeker.progress = (minSelected - startTime).toInt()
        })

        // Read the trim info of the preceding clips
        val selectedIndex: Int = dataManager.selectedIndex
        val trimInfoList = dataManager.clipTimes
        var i: Int = 0
        while (i < selectedIndex) {
            val trimInfo = trimInfoList[i]
            trimInfo.duration
            i++
        }
    }

    /**
     * Views are bound first because initTrimState and bindListeners read them, and those two calls
     * must keep their order.
     */
    init {
        thumbnailBarBg = rootView.findViewById<VideoThumbnailBarBg>(R.id.rb)
        thumbnailBarBorder = rootView.findViewById<VideoThumbnailBarBorder>(R.id.rc)
        trimSeeker = rootView.findViewById<NoClickSeekBar>(R.id.ra)
        mRangeSeekBar = rootView.findViewById<TrimRangeSeekBar>(R.id.r_)
        timeNumView = rootView.findViewById<TextView>(R.id.si)
        selectTimeView = rootView.findViewById<TextView>(R.id.sg)

        this.mVideoEditInfo = mVideoEditInfo
        this.rangeChangeListener = rangeSeekBarChangeListener
        this.seekBarSelectCallback = seekBarSelectListener
        this.seekBarChangeCallback = seekBarChangeListener
        val ctx = rootView.context
        trimSeeker.setInvaildTouchRange(DensityUtils.dpToPx(ctx, 18f))
        mRangeSeekBar.setMinTrimLength(minTrimLength.toDouble())
        initTrimState()
        bindListeners()
    }

    private fun bindListeners() {
        val ctx = rootView.context
        // These two fractions of endTime rescale thumb values when the clip does not start at 0.
        // With startTime 2000 and endTime 10000 they are 0.2 and 0.8, so 0.6 maps to (0.6 − 0.2) /
        // 0.8 = 0.5. They are computed once.
        val startRatio = startTime.toDouble() / endTime.toDouble()
        val rangeRatio = (endTime - startTime).toDouble() / endTime.toDouble()

        mRangeSeekBar.setNotifyWhileDragging(true)
        mRangeSeekBar.setOutSideThumbRange(DensityUtils.dpToPx(ctx, 15f))
        mRangeSeekBar.setTrimRangeSeekBarChangedListener(object : TrimRangeSeekBar.TrimRangeChangeListener {
            // On release the label hides and the playhead jumps to the dragged edge, stored as an
            // offset from startTime.
            override fun onThumbReleased(leftFinger: Boolean, value: Double?) {
                selectTimeView.visibility = View.INVISIBLE
                if (leftFinger) {
                    trimSeeker.progress = (minSelected - startTime).toInt()
                } else {
                    trimSeeker.progress = (maxSelected - startTime).toInt()
                }
                rangeChangeListener?.onThumbReleased(leftFinger, value)
            }

            override fun onThumbPressed(
                leftFinger: Boolean,
                minCurrentValue: Double?,
                maxCurrentValue: Double?
            ) {
                selectTimeView.visibility = View.VISIBLE
                // When startTime is 0 the ratios are 0 and 1, so the mapping would leave the value
                // unchanged; this branch only skips that arithmetic.
                if (startTime != 0L) {
                    positionLabel(leftFinger, (maxCurrentValue!! - startRatio) / rangeRatio)
                } else {
                    positionLabel(leftFinger, maxCurrentValue)
                }
                rangeChangeListener?.onThumbPressed(leftFinger, minCurrentValue, maxCurrentValue)
            }

            override fun onRangeChanged(
                leftFinger: Boolean,
                bar: TrimRangeSeekBar,
                minCurrentValue: Double?,
                maxCurrentValue: Double?,
                pressedThumbValue: Double?
            ) {
                // The outer listener is told first, so it sees the raw thumb values even when they
                // are corrected or rejected below.
                rangeChangeListener?.onRangeChanged(
                    leftFinger,
                    bar,
                    minCurrentValue,
                    maxCurrentValue,
                    pressedThumbValue
                )

                var newMin = minCurrentValue!!.toLong()
                var newMax = maxCurrentValue!!.toLong()
                val lengthDiff = (newMax - newMin).toLong()

                // Enforce minimum trim length
                if (lengthDiff < minTrimLength) {
                    if (abs((minSelected - newMin).toDouble()) != 0.0) {
                        newMin = maxSelected - minTrimLength
                        mRangeSeekBar.setSelectedMinValue(newMin.toDouble())
                    } else if (abs((maxSelected - newMax).toDouble()) != 0.0) {
                        newMax = minSelected + minTrimLength
                        mRangeSeekBar.setSelectedMaxValue(newMax.toDouble())
                    }
                }

                val trimLength = newMax - newMin
                // Handling stops when the selection is still too short or neither edge changed, so
                // the label, text and border update only on a real change.
                if (trimLength < minTrimLength || (abs((minSelected - newMin).toDouble()) == 0.0 && abs(
                        (maxSelected - newMax).toDouble()) == 0.0)) {
                    return
                }

                // Update label position and time text
                if (startTime != 0L) {
                    positionLabel(leftFinger, (pressedThumbValue!! - startRatio) / rangeRatio)
                } else {
                    positionLabel(leftFinger, pressedThumbValue)
                }

                // The selection is committed only here, after both checks.
                minSelected = newMin
                maxSelected = newMax
                timeNumView.text = formatDuration(trimLength)
                thumbnailBarBorder.setSelection(newMin.toInt(), newMax.toInt())
            }
        })

        this.trimSeeker.setSeekBarSelectListener(object : NoClickSeekBar.SeekBarSelectListener {
            // The label moves over the chosen progress. With availableWidth 960, thumbWidth 40 and
            // ratio 0.25, the margin is 230 plus baseMargin, where baseMargin centres the label on
            // the thumb.
            override fun onProgressSelected(progress: Int) {
                EditEventReporter.reportTrimLine()
                // The ratio is taken against the full clip duration, which matches trimSeeker.max.
                val ratio = progress * 1.0 / mVideoEditInfo.timeRange.duration
                val params =
                    selectTimeView.layoutParams as ConstraintLayout.LayoutParams
                val baseMargin = sideMargin - selectTimeView.width / 2 + trimSeeker.thumbWidth / 2
                params.marginStart = ((availableWidth - trimSeeker.thumbWidth) * ratio).toInt() + baseMargin
                selectTimeView.layoutParams = params
                selectTimeView.text =
                    formatDuration((ratio * mVideoEditInfo.timeRange.duration).toLong())
                selectTimeView.visibility = View.VISIBLE
                seekBarSelectCallback?.onProgressSelected(progress)
            }
        })

        trimSeeker.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Programmatic progress writes, including the clamps below, arrive with fromUser
                // false and are ignored, so clamping does not loop.
                if (fromUser) {
                    // Clamp seeking within the trimmed range
                    if (trimSeeker.progress + startTime < minSelected) {
                        trimSeeker.progress = (minSelected - startTime).toInt()
                        return
                    } else if (trimSeeker.progress + startTime > maxSelected) {
                        trimSeeker.progress = (maxSelected - startTime).toInt()
                        return
                    }

                    val ratio = progress * 1.0 / mVideoEditInfo.timeRange.duration
                    val params =
                        selectTimeView.layoutParams as ConstraintLayout.LayoutParams
                    val baseMargin =
                        sideMargin - selectTimeView.width / 2 + trimSeeker.thumbWidth / 2
                    params.marginStart =
                        ((availableWidth - trimSeeker.thumbWidth) * ratio).toInt() + baseMargin
                    selectTimeView.layoutParams = params
                    selectTimeView.text =
                        formatDuration((ratio * mVideoEditInfo.timeRange.duration).toLong())
                    // Only in-range user changes reach the outer listener.
                    seekBarChangeCallback?.onProgressChanged(seekBar, progress, fromUser)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                selectTimeView.visibility = View.VISIBLE
                seekBarChangeCallback?.onStartTrackingTouch(seekBar)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                selectTimeView.visibility = View.INVISIBLE
                seekBarChangeCallback?.onStopTrackingTouch(seekBar)
            }
        })
    }

    /**
     * Places the label for a thumb value given as a fraction of the strip width and sets its time
     * text. The left thumb's offset uses half the side margin and the right thumb's uses the full
     * margin; both add one and a half thumb widths. value must not be null.
     */
    private fun positionLabel(leftFinger: Boolean, value: Double?) {
        val params = selectTimeView.layoutParams as ConstraintLayout.LayoutParams

        val offset: Double = if (leftFinger) {
            (sideMargin / 2 - labelWidth / 2) + trimSeeker.thumbWidth * 1.5
        } else {
            (sideMargin - labelWidth / 2) + trimSeeker.thumbWidth * 1.5
        }

        params.marginStart = (availableWidth * value!!).toInt() + offset.toInt()
        selectTimeView.layoutParams = params
        // The label time is the fraction times the clip duration; 0.5 of 10000 shows " 0:05.0" at
        // speed 1.
        selectTimeView.text = formatDuration((value * mVideoEditInfo.timeRange.duration).toLong())
    }

    /**
     * For example, 960 usable px and 120 px thumbnails give 8 + 1 = 9 frames.
     */
    private fun computeThumbnailCount(videoWidth: Int, videoHeight: Int): Int {
        val ctx = rootView.context
        val usableWidth = DensityUtils.getScreenWidth(WowApplication.getApp()) - 2 * DensityUtils.getDimensionPixelSize(ctx, R.dimen.ed)
        return (usableWidth * 1.0f / thumbnailWidth).toInt() + 1
    }

    /**
     * Input is treated as milliseconds after dividing by speed. At speed 2, 75300 becomes 37650
     * and formats as " 0:37.6". Seconds under 10 get a leading zero, tenths are truncated, and the
     * result begins with a space.
     */
    private fun formatDuration(milliseconds: Long): String {
        val adjustedMs = milliseconds / mVideoEditInfo.trimInfo.speed
        val minutes = (adjustedMs / 60000f).toInt()
        val seconds = (adjustedMs / 1000f % 60).toInt()
        val tenths = (adjustedMs % 1000f / 100f).toInt()
        return if (seconds > 9) {
            " $minutes:$seconds.$tenths"
        } else {
            " $minutes:0$seconds.$tenths"
        }
    }

    /**
     * Returns minTrimLength, in the selection's units.
     */
    val minTrimSeconds: Int
        get() = minTrimLength

    /**
     * Moves the playhead to the right edge of the selection.
     */
    fun syncSeekProgress() {
        trimSeeker.progress = (maxSelected - startTime).toInt()
    }

    /**
     * Only a position inside the range bar's selection moves the playhead and shows it; any other
     * position leaves the seek bar as it is.
     */
    fun onPlaybackPosition(position: Int) {
        val seconds = position.toDouble()
        if (seconds >= mRangeSeekBar.selectedMinValue
            && seconds <= mRangeSeekBar.selectedMaxValue
        ) {
            trimSeeker.visibility = View.VISIBLE
            trimSeeker.progress = (position - startTime).toInt()
        }
    }

    /**
     * The extractor calls this, possibly from its own thread, so the bitmap update is handed to
     * WorkerThreads.runOnMain; frames are dropped if the fragment is hidden or detached.
     */
    override fun onFramesUpdated(thumbnails: List<Bitmap>) {
        if (fragment != null && !fragment.isHidden && !fragment.isDetached) {
            WorkerThreads.runOnMain(Runnable {
                if (thumbnailBarBg != null) {
                    thumbnailBarBg.setThumbnailBitmap(thumbnails)
                    // Only a list holding the full thumbnailCount is cached, so a shorter list is
                    // shown but not stored.
                    if (thumbnails.size == thumbnailCount) {
                        val dataManager: VideoEditDataManager =
                            VideoEditDataManager.getInstance()
                        dataManager.addFrameCache(
                            CachedFrames(
                                mVideoEditInfo.mediaInfo.path,
                                mVideoEditInfo.timeRange.videoSplitStartTime,
                                mVideoEditInfo.timeRange.videoSplitEndTime,
                                thumbnails
                            )
                        )
                    }
                }
            })
        }
    }
}
