/*
 * A panel where the user picks a video background: a solid color, one of three blur tiles (levels
 * 0, 0.5 and 1), or a custom photo returned from another activity. Every choice goes through the
 * player fragment's bgColorController, whose builder is configured and applied. The presenter it
 * returns then pushes the background to one edit resource group and commits filters to another.
 * When the view is created, the fragment highlights the current setting and snapshots it, so
 * isBackgroundUnchanged and restoreOriginalBackground can compare against it or roll back. Blur
 * tile previews come from the controller's photo bitmaps or from a video frame extracted on a
 * worker thread.
 */
package com.video.master.function.edit.bgcolor

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.ColorInt
import androidx.annotation.FloatRange
import androidx.constraintlayout.widget.ConstraintLayout

import app.stats.StatReporter
import com.cs.bd.commerce.util.DrawUtils
import com.video.master.application.WorkerThreads
import com.video.master.av.edit.VideoEditDataManager
import com.video.master.function.WowFunction
import com.video.master.function.WowFunctionManager
import com.video.master.function.edit.EditEventReporter
import com.video.master.function.edit.FunctionUsingManager
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.edit.view.AdjustColorSelectorView
import com.video.master.function.videolist.VideoListFragmentActivity
import com.video.master.utils.DensityUtils
import com.video.master.utils.VideoFrameExtractor
import com.video.master.utils.blur.BlurBitmapUtils
import com.zalmevik.video.master.R
import com.zalmevik.video.master.ResourceIds

class VideoEditBgFragment : VideoEditBaseFragment(), View.OnClickListener {

    private lateinit var confirm: View
    private lateinit var colorSelector: AdjustColorSelectorView
    private lateinit var blurNone: ImageView
    private lateinit var blurHalf: ImageView
    private lateinit var blurFull: ImageView
    private lateinit var selectPhoto: ImageView
    private lateinit var selectImage: ImageView

    /**
     * Cached previews built from a video frame; noneBlurBitmap being non-null is what tells
     * updateBlurPreviews the frame has already been extracted.
     */
    private var noneBlurBitmap: Bitmap? = null
    private var halfBlurBitmap: Bitmap? = null
    private var fullBlurBitmap: Bitmap? = null

    /**
     * Assigned only by saveOriginalBackground; reading this lateinit before that call throws, so
     * the snapshot must exist before isBackgroundUnchanged or restoreOriginalBackground runs with
     * a controller present.
     */
    private lateinit var oriBgType: VideoBgParams.BgType
    private var oriBgColor = 0
    private var oriBlurLevel = 0f

    /**
     * Usage time for the BG function is tracked only while the fragment is resumed.
     */
    override fun onResume() {
        super.onResume()
        FunctionUsingManager.getInstance().startTracking(FunctionUsingManager.FunctionType.BG)
    }

    override fun onPause() {
        super.onPause()
        FunctionUsingManager.getInstance().stopTracking(FunctionUsingManager.FunctionType.BG)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.ea, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        restoreSelection()
    }

    /**
     * Highlights the control that matches the controller's current state. Blur levels are matched
     * by exact float equality, so only 0, 0.5 and 1 select a tile, and any other level leaves none
     * selected.
     */
    private fun restoreSelection() {
        val blurView: ImageView?
        val bgParam = playerFragment!!.bgColorController
        if (playerFragment!!.bgColorController.bgType == VideoBgParams.BgType.ColorBg) {
            colorSelector.setChooseColor(bgParam.bgColor)
            blurView = null
        } else {
            val bgBlurLevel = bgParam.bgBlurLevel
            blurView = when (bgBlurLevel) {
                0f -> blurNone
                0.5f -> blurHalf
                1f -> blurFull
                else -> {
                    null
                }
            }
            blurView?.isSelected = true
        }
        // The snapshot is taken here, before any user interaction, so later comparisons measure
        // the changes made in this panel.
        saveOriginalBackground()
        updateBlurPreviews(bgParam.hasPhotoBg)
    }

    private fun initViews(parentView: View) {
        confirm = parentView.findViewById(R.id.qy)
        confirm.setOnClickListener(this)

        colorSelector = (parentView.findViewById<View>(R.id.r1) as AdjustColorSelectorView).apply {
            // Width is 28dp per color plus 8dp; for example, 10 colors give 288dp.
            setViewSize(
                DensityUtils.dpToPx(this@VideoEditBgFragment.context, AdjustColorSelectorView.COLORS.size * 28 + 8),
                DensityUtils.dpToPx(this@VideoEditBgFragment.context, 36)
            )
            setColorChooseListener(object : AdjustColorSelectorView.ColorChooseListener {
                override fun onColorChoose(color: Int) {
                    applyBackground(color, null)
                }
            })
        }

        blurNone = parentView.findViewById(R.id.qv)
        blurHalf = parentView.findViewById(R.id.qu)
        blurFull = parentView.findViewById(R.id.qt)
        selectPhoto = parentView.findViewById(R.id.a0g)
        selectImage = parentView.findViewById(R.id.a0h)

        blurNone.setOnClickListener(this)
        blurHalf.setOnClickListener(this)
        blurFull.setOnClickListener(this)
        selectPhoto.setOnClickListener(this)

        // The root gets this listener too, but onClick has no branch for it, so its taps are
        // consumed without any action.
        val rootView = findCachedView(ResourceIds.frag_color_panel_root) as ConstraintLayout
        rootView.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v) {
            confirm -> handleBackPressed()
            blurNone -> applyBackground(null, 0f)
            blurHalf -> applyBackground(null, 0.5f)
            blurFull -> applyBackground(null, 1.0f)
            selectPhoto -> onSelectPhotoClicked()
        }
    }

    /**
     * Acts as a toggle. With a photo background, it releases it, restores the video-frame previews
     * and falls back to full blur. Otherwise it opens the video list with entrance 16 and request
     * code 168.
     */
    private fun onSelectPhotoClicked() {
        val bgParam = playerFragment!!.bgColorController
        if (bgParam.hasPhotoBg) {
            bgParam.release()
            updateBlurPreviews(false)
            applyBackground(null, 1.0f)
            StatReporter.report("c000_edit_bgself_delete")
        } else {
            val intent = VideoListFragmentActivity.newIntent(activity).apply {
                putExtra("go_through_entrance", 16)
            }
            startActivityForResult(intent, 168)
            StatReporter.report("c000_edit_bgself")
        }
    }

    /**
     * Color takes precedence if both arguments are given; if both are null, only the blur tile
     * highlights are cleared. Each branch sets the mode and value on the builder, applies it, and
     * hands the presenter both edit resource groups.
     */
    private fun applyBackground(@ColorInt color: Int?, @FloatRange(from = 0.0, to = 1.0) blurLevel: Float?) {
        blurNone.isSelected = false
        blurHalf.isSelected = false
        blurFull.isSelected = false
        if (null != color) {
            val builder = playerFragment!!.bgColorController.selectNoBlur()
            builder.setBgType(VideoBgParams.BgType.ColorBg)
            builder.setColor(color)
            val presenter = builder.apply()
            presenter.applyBackground(playerFragment!!.getEditResources().group1)
            presenter.commitFilters(playerFragment!!.getEditResources().group2)

            EditEventReporter.reportBackgroundColorClick(Integer.toHexString(color))
            WowFunctionManager.addUsage(WowFunction.BgColor, true)
        } else if (blurLevel != null) {
            // Picking a blur clears the color choice so that only one kind of control appears
            // selected.
            colorSelector.clearChooseColor()
            when (blurLevel) {
                0f -> blurNone
                0.5f -> blurHalf
                1f -> blurFull
                else -> null
            }?.apply {
                isSelected = true
            }

            val builder = playerFragment!!.bgColorController.selectNoBlur()
            builder.setBgType(VideoBgParams.BgType.BlurBg)
            builder.setBlurLevel(blurLevel)
            val presenter = builder.apply()
            presenter.applyBackground(playerFragment!!.getEditResources().group1)
            presenter.commitFilters(playerFragment!!.getEditResources().group2)

            // The label is the level times 100 as a float, so 0.5 is reported as "50.0%".
            EditEventReporter.reportBackgroundColorClick("${blurLevel * 100}%")
            // Level 1 removes the Bg usage entry, while any other level records BgBlur usage.
            if (blurLevel != 1f) {
                WowFunctionManager.addUsage(WowFunction.BgBlur, true)
            } else {
                WowFunctionManager.removeByFunction(WowFunction.Bg)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result is accepted only when the result code is 168 and data is present; the path
        // extra is asserted non-null, so a result without it throws.
        if (resultCode == 168 && data != null) {
            val photoPath = data.getStringExtra("key_take_photo_save_path")!!
            applyPhotoBackground(photoPath)
        }
    }

    /**
     * Stores the photo path on the controller's builder, then shows the photo-based previews and
     * re-applies the background as blur level 0.
     */
    private fun applyPhotoBackground(photoPath: String) {
        playerFragment!!
            .bgColorController
            .selectNoBlur()
            .setPhotoPath(photoPath)
        updateBlurPreviews(true)
        applyBackground(null, 0f)
        StatReporter.report("c000_edit_bgself_add")
    }

    /**
     * Whether edited background color config is same with original state.
     *
     * @return true if unchanged.
     */
    fun isBackgroundUnchanged(): Boolean {
        val bgParam = playerFragment?.bgColorController
        // A missing controller counts as unchanged. Only type, color and blur level are compared,
        // with exact equality, so a different photo with the same settings still counts as
        // unchanged.
        return when {
            null == bgParam -> true
            oriBgType != bgParam.bgType -> false
            oriBgColor != bgParam.bgColor -> false
            oriBlurLevel != bgParam.bgBlurLevel -> false
            else -> true
        }
    }

    /**
     * Does nothing when there is no player fragment, which leaves the previous snapshot in place.
     */
    fun saveOriginalBackground() {
        val bgParam = playerFragment?.bgColorController ?: return
        oriBgType = bgParam.bgType
        oriBgColor = bgParam.bgColor
        oriBlurLevel = bgParam.bgBlurLevel
        bgParam.hasPhotoBg
    }

    /**
     * Writes the snapshot into the builder, then re-applies it through applyBackground, which also
     * refreshes highlights and reports a click and usage. Any type other than ColorBg, including
     * NoBg, takes the blur path.
     */
    fun restoreOriginalBackground() {
        val bgParam = playerFragment?.bgColorController ?: return
        bgParam.builder.setBlurLevel(oriBlurLevel)
        bgParam.builder.setColor(oriBgColor)
        bgParam.builder.setBgType(oriBgType)
        if (oriBgType == VideoBgParams.BgType.ColorBg) {
            applyBackground(oriBgColor, null)
        } else {
            applyBackground(null, oriBlurLevel)
        }
    }

    /** Reports the currently selected background. */
    fun reportBackgroundUsage() {
        // Labels look like "ff000000" for black, "self_50.0%" for a photo at blur 0.5, and "50.0%"
        // for a plain blur at 0.5.
        val bgType = playerFragment?.bgColorController?.bgType ?: return
        val bgInfo = when {
            bgType == VideoBgParams.BgType.ColorBg -> {
                Integer.toHexString(playerFragment!!.bgColorController.bgColor)
            }
            playerFragment!!.bgColorController.hasPhotoBg -> {
                "self_${playerFragment!!.bgColorController.bgBlurLevel * 100}%"
            }
            else -> "${playerFragment!!.bgColorController.bgBlurLevel * 100}%"
        }
        EditEventReporter.reportBackgroundColorSave(bgInfo)
    }

    /**
     * When false, it shows the default picker icon, clears the thumbnail, and uses the cached
     * frame previews or generates them. When true, it uses the controller's bitmaps only if there
     * are exactly three: none, half and full, with the first also used as the thumbnail.
     */
    private fun updateBlurPreviews(makeBlurPhoto: Boolean) {
        if (!makeBlurPhoto) {
            selectPhoto.setImageResource(R.drawable.a1k)
            selectImage.setImageDrawable(null)
            if (noneBlurBitmap == null) {
                generateBlurPreviews()
            } else {
                blurNone.setImageBitmap(noneBlurBitmap)
                blurHalf.setImageBitmap(halfBlurBitmap)
                blurFull.setImageBitmap(fullBlurBitmap)
            }
        } else {
            selectPhoto.setImageResource(R.drawable.a1l)
            playerFragment!!.bgColorController.bgBitmaps.apply {
                if (size == 3) {
                    blurNone.setImageBitmap(this[0])
                    blurHalf.setImageBitmap(this[1])
                    blurFull.setImageBitmap(this[2])
                    selectImage.setImageBitmap(this[0])
                }
            }
        }
    }

    private fun generateBlurPreviews() {
        // Frame extraction runs on a worker thread at a size of 38dp. Blurring and view updates
        // are posted to the main thread, and the half and full previews are both derived from the
        // first returned frame.
        WorkerThreads.runOnWorker {
            val extractSize = DrawUtils.dip2px(38f)
            VideoFrameExtractor.extractFixedStepFrames(
                VideoEditDataManager.getInstance().getItemPaths(),
                VideoEditDataManager.getInstance().getClipTimes(),
                0,
                1,
                extractSize,
                object : VideoFrameExtractor.FrameCallback {
                    override fun onFramesUpdated(bitmaps: List<Bitmap>) {
                        WorkerThreads.runOnMain {
                            noneBlurBitmap = bitmaps[0]
                            halfBlurBitmap = BlurBitmapUtils.blur(noneBlurBitmap, 5, 1)
                            fullBlurBitmap = BlurBitmapUtils.blur(noneBlurBitmap, 10, 2)
                            blurNone.setImageBitmap(noneBlurBitmap)
                            blurHalf.setImageBitmap(halfBlurBitmap)
                            blurFull.setImageBitmap(fullBlurBitmap)
                        }
                    }
                }
            )
        }
    }

    override fun popChildBackStack(): Boolean {
        return false
    }

    /**
     * Lazily created map from view id to the view found in the current hierarchy.
     */
    private var viewCache: HashMap<Int, View>? = null

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Returns null when the fragment has no view. A null lookup is stored but still counts as a
     * miss, so the lookup is repeated next time.
     */
    fun findCachedView(id:Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        if (view == null) {
            view = getView() ?: return null
            view = view.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * The cache is cleared so that views from the destroyed hierarchy are not returned after the
     * view is recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
