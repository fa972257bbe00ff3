/*
 * Offers up to three output-size choices for saving a video, and each row appears only after its
 * size has been supplied. A click on a row builds a ResolutionSize from the first two stored
 * entries plus a fixed third value. It then sets that size on SaveVideoService, posts it through
 * EventBusHelper, hides the dialog and reports which row was chosen.
 */
package com.video.master.function.edit.view

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.video.master.application.EventBusHelper
import com.video.master.function.edit.EditEventReporter
import com.video.master.function.edit.resolution.ResolutionSize
import com.video.master.function.edit.service.SaveVideoService
import com.video.master.utils.DensityUtils
import com.video.master.utils.logging.DebugLog
import com.zalmevik.video.master.R

class ResolutionSelectDialog @JvmOverloads constructor(context: Context,attributeSet: AttributeSet? = null , i: Int = 0): ConstraintLayout(context, attributeSet, i), View.OnClickListener {
  private val tag = "ResolutionSelectDialog"
  private val lowResView: View
  private val mediumResView: View
  private val highResView: View
  private var lowRes: IntArray? = null
  private var mediumRes: IntArray? = null
  private var highRes: IntArray? = null
  private var context:Context? = null
  init {
    this.context = context
    // Inflates into this layout itself, so the three rows are looked up on the returned root.
    val rootView = ViewGroup.inflate(context, R.layout.hv,this)

    lowResView = rootView.findViewById(R.id.a2z)
    mediumResView = rootView.findViewById(R.id.a5w)
    highResView = rootView.findViewById(R.id.vk)

    lowResView.setOnClickListener(this)
    mediumResView.setOnClickListener(this)
    highResView.setOnClickListener(this)

    // 37dp of bottom padding, converted to pixels for the current density.
    setPadding(0, 0, 0, DensityUtils.dpToPx(context, 37.0f))
  }

  fun setResResult(sparseArray: SparseArray<IntArray>) {
  }

  /**
   * Entries 0 and 1 of the array become the first two ResolutionSize arguments when this row is
   * clicked.
   */
  fun setHighRes(size: IntArray) {
    highRes = size
    highResView.visibility = View.VISIBLE
  }

  fun setLowRes(size: IntArray) {
    lowRes = size
    lowResView.visibility = View.VISIBLE
  }

  fun setMediumRes(size: IntArray) {
    mediumRes = size
    mediumResView.visibility = View.VISIBLE
  }

  /**
   * Hiding with GONE also hides the medium and high rows, so they come back only after their
   * setters run again; the low row keeps its own visibility.
   */
  override fun setVisibility(v: Int) {
    super.setVisibility(v)
    if (v == View.GONE) {
      mediumResView.visibility = View.GONE
      highResView.visibility = View.GONE
    }
  }

  /**
   * Each branch relies on the matching setter having stored a size; clicking a row before that
   * throws on the !!.
   */
  override fun onClick(view: View) {
    when (view.id) {
      R.id.a2z -> {
        val lowSize = lowRes!!
        // The low row pairs its stored size with the fixed value 480 and reports "1".
        val resolution = ResolutionSize(lowSize[0], lowSize[1], 480)
        SaveVideoService.Companion.setResolution(resolution)
        EventBusHelper.post(resolution)
        visibility = View.GONE
        EditEventReporter.reportSaveHd("1")
      }
      R.id.a5w -> {
        DebugLog.verbose(tag, "medium_resolution" + mediumRes!![0] + " : " + mediumRes!![1])
        val mediumSize = mediumRes!!
        val resolution = ResolutionSize(mediumSize[0], mediumSize[1], 720)
        SaveVideoService.Companion.setResolution(resolution)
        EventBusHelper.post(resolution)
        visibility = View.GONE
        EditEventReporter.reportSaveHd("2")
      }
      R.id.vk -> {
        // The report is sent before highRes is read, so it goes out even if that read throws.
        EditEventReporter.reportSaveHd("3")
        DebugLog.verbose(tag, "high_resolution" + highRes!![0] + " : " + highRes!![1])
        val highSize = highRes!!

        val resolution = ResolutionSize(highSize[0], highSize[1], 1080)
        SaveVideoService.Companion.setResolution(resolution)
        EventBusHelper.post(resolution)
        visibility = View.GONE
      }
    }
  }
}
