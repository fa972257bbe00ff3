/*
 * Screen for tuning adjustment filters on video clips with a seek bar, as an overlay over the
 * editor. Picking a filter type in the horizontal list moves the seek bar to that clip's stored
 * value. Moving the bar converts progress to a filter value, records the clip's original value
 * once, writes the new value into the clip, and re-renders the player. Cancel writes the recorded
 * originals back; confirm can copy the values to every other clip and registers feature usage. On
 * creation the top fragment is hidden; closing removes this fragment and shows the top fragment
 * again.
 */
package com.video.master.function.edit.adjust

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.video.master.av.edit.VideoEditDataManager
import com.video.master.common.ui.dialog.ButtonDialog
import com.video.master.function.WowFunction
import com.video.master.function.WowFunction2
import com.video.master.function.WowFunctionManager
import com.video.master.function.edit.data.AdjustType
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.utils.DensityUtils
import com.zalmevik.video.master.R
import com.zalmevik.video.master.ResourceIds
import java.util.regex.Pattern
import kotlin.math.roundToInt
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class VideoEditAdjustFragment : VideoEditBaseFragment() {

    private lateinit var rootView: View
    private lateinit var window: PopupWindow

    /**
     * Shows the tip popup together with isChange, and lets cancel skip the give-up dialog.
     */
    private var changeEnabled: Boolean = false
    /**
     * Every assignment runs ChangeObserver, which shows or hides the tip popup, so the popup
     * window must exist before this is set.
     */
    private var isChange: Boolean by ChangeObserver(false)
    private val filterAdapter = VideoEditAdjustFilterAdapter()
    /**
     * Keyed by clip index; each map holds the value every touched filter type had before editing
     * began. It is cleared on close, so a later session records fresh originals.
     */
    private val adjustFilterRecord = SparseArray<MutableMap<AdjustType, FilterValue>>()
    private var currentAdjustFilter: AdjustType by CurrentTypeObserver(filterAdapter.getType(0))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideTopFragment()
    }

    /**
     * Entering uses the default animation; leaving always uses the custom exit animation.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? =
        if (enter) {
            super.onCreateAnimation(transit, enter, nextAnim)
        } else {
            AnimationUtils.loadAnimation(activity, R.anim.am)
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.ju, container, false).also { rootView = it }

    /**
     * Order matters: initViews assigns the filter type and updates the seek bar, and the popup is
     * built before listeners can set isChange, whose observer reads the lateinit window.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        createTipPopup()
        initListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initListeners() {
        requireView().findViewById<ImageView>(ResourceIds.iv_cancel).setOnClickListener {
            onCancel()
            AdjustLogger.logClose(1)
        }
        requireView().findViewById<ImageView>(ResourceIds.confirm).setOnClickListener { onConfirm() }
        // Tapping the label flips the checkbox, which runs the color listener below.
        requireView().findViewById<TextView>(ResourceIds.referenced_tv_apply_all).setOnClickListener {
            val checkBox = requireView().findViewById<AppCompatCheckBox>(ResourceIds.referenced_checkbox_apply_all)
            checkBox.isChecked = !checkBox.isChecked
        }
        // Checked shows the label in full white, unchecked in translucent white.
        requireView().findViewById<AppCompatCheckBox>(ResourceIds.referenced_checkbox_apply_all).setOnCheckedChangeListener { _, isChecked ->
            requireView().findViewById<TextView>(ResourceIds.referenced_tv_apply_all)
                .setTextColor(Color.parseColor(if (isChecked) "#FFFFFF" else "#66FFFFFF"))
        }
        requireView().findViewById<SeekBarView>(ResourceIds.seekbar_adjust).setListener(
            AdjustProgressListener(::progress2AdjustValue, ::onAdjustFilterValueChange)
        )
        // Reassigning the type refreshes the seek bar only if the tapped type differs from the
        // current one.
        filterAdapter.listener = { position, filter ->
            filterAdapter.setSelectedIndex(position)
            currentAdjustFilter = filter
        }
    }

    private fun initViews() {
        val lm = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(ResourceIds.rv_items).layoutManager = lm
        requireView().findViewById<RecyclerView>(ResourceIds.rv_items).adapter = filterAdapter
        requireView().findViewById<RecyclerView>(ResourceIds.rv_items).itemAnimator = null
        filterAdapter.setSelectedIndex(0)
        // The explicit updateSeekBar below is still needed, because this assignment refreshes
        // nothing if the initial type is already Brightness.
        currentAdjustFilter = AdjustType.Brightness

        // With source 1, apply-all is forced on and its toggle is hidden, so every edit goes to
        // every clip.
        if (fromSource == 1) {
            requireView().findViewById<TextView>(ResourceIds.tv_sub_title).setText(R.string.edit_adjust)
            requireView().findViewById<AppCompatCheckBox>(ResourceIds.referenced_checkbox_apply_all).isChecked = true
            requireView().findViewById<Group>(ResourceIds.group_apply_all_clickable).visibility = View.GONE
            requireView().findViewById<TextView>(ResourceIds.referenced_tv_auto_apply_all).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(ResourceIds.tv_sub_title).setText(R.string.edit_adjust_clips)
            requireView().findViewById<AppCompatCheckBox>(ResourceIds.referenced_checkbox_apply_all).isChecked = false
            requireView().findViewById<Group>(ResourceIds.group_apply_all_clickable).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ResourceIds.referenced_tv_auto_apply_all).visibility = View.GONE
        }

        updateSeekBar()
    }

    private fun isApplyAllChecked(): Boolean =
        requireView().findViewById<AppCompatCheckBox>(ResourceIds.referenced_checkbox_apply_all).isChecked

    /**
     * recordAdjustValue runs before applyFilterToVideo so the clip's value is read as the original
     * before it is overwritten. Only the first record for a clip and type creates an entry; later
     * moves reuse it.
     */
    private fun onAdjustFilterValueChange(value: Float) {
        isChange = true
        if (isApplyAllChecked()) {
            repeat(VideoEditDataManager.getInstance().editItems.size) {
                recordAdjustValue(it, currentAdjustFilter, value)
                applyFilterToVideo(it, currentAdjustFilter, value)
            }
        } else {
            val videoIndex = currentVideoIndex
            recordAdjustValue(videoIndex, currentAdjustFilter, value)
            applyFilterToVideo(videoIndex, currentAdjustFilter, value)
        }
        refreshPlayer()
    }

    private fun onCancel() {
        // With no edits, or when changes are allowed, originals are restored at once; otherwise
        // the same steps run only after the user approves the dialog.
        if (!isChange || changeEnabled) {
            restoreAdjustRecords()
            refreshPlayer()
            updateSeekBar()
            closeAdjust()
        } else {
            showGiveUpDialog {
                restoreAdjustRecords()
                refreshPlayer()
                updateSeekBar()
                closeAdjust()
            }
        }
    }

    private fun onConfirm() {
        if (activity == null) return
        // Copies the current clip's values before the records are cleared by closeAdjust.
        if (isApplyAllChecked()) applyToOtherClips()
        AdjustLogger.logSaved(isApplyAllChecked(), AdjustFilterManager.getAdjustedTypesAt(currentVideoIndex).map { it.id }.toIntArray())

        // Keyed by type id, so a type edited on several clips is added once.
        val functions = mutableMapOf<Int, WowFunction2>()
        for (i in 0 until adjustFilterRecord.size()) {
            val videoIndex = adjustFilterRecord.keyAt(i)
            val values = adjustFilterRecord[videoIndex]
            for ((type, _) in values) {
                functions[type.id] = type.function
            }
        }

        // Existing Adjust usage is removed before the collected functions are added.
        WowFunctionManager.removeByFunction(WowFunction.Adjust)
        WowFunctionManager.addAllVipUsage(functions.values)
        closeAdjust()
    }

    /**
     * FROM_ZERO maps progress directly, e.g. 50 gives 0.5; other types halve it, so 100 gives 0.5
     * and 200 gives 1.0. adjustValueToProgress is the inverse.
     */
    private fun progress2AdjustValue(progress: Int): Float =
        if (currentAdjustFilter.progressType == SeekbarType.FROM_ZERO) {
            progress.toFloat() / 100
        } else {
            0.5f * progress / 100
        }

    private fun refreshPlayer() {
        playerFragment?.gpuImage?.requestRender()
    }

    /**
     * Each recorded clip and type gets back the value it had before editing.
     */
    private fun restoreAdjustRecords() {
        for (i in 0 until adjustFilterRecord.size()) {
            val videoIndex = adjustFilterRecord.keyAt(i)
            val values = adjustFilterRecord[videoIndex]
            for ((type, filterValue) in values) {
                recordAdjustValue(videoIndex, type, null)
                applyFilterToVideo(videoIndex, type, filterValue.getValue())
            }
        }
    }

    private fun updateSeekBar() {
        val adjustType = currentAdjustFilter
        if (adjustType.progressType == SeekbarType.FROM_ZERO) {
            requireView().findViewById<SeekBarView>(ResourceIds.seekbar_adjust).setFromZero(false)
        } else {
            requireView().findViewById<SeekBarView>(ResourceIds.seekbar_adjust).setFromZero(true)
        }
        // Throws if the current clip has no state for this type.
        val value = getFilterValue(currentVideoIndex, adjustType)
        requireView().findViewById<SeekBarView>(ResourceIds.seekbar_adjust).setProgress(adjustValueToProgress(value))
    }

    private fun recordAdjustValue(videoIndex: Int, adjustType: AdjustType, value: Float?) {
        val values = adjustFilterRecord[videoIndex] ?: mutableMapOf<AdjustType, FilterValue>().also { adjustFilterRecord.put(videoIndex, it) }
        // A new entry captures the clip's present value, so it must be created before the new
        // value is applied.
        val filterValue = values[adjustType] ?: FilterValue(getFilterValue(videoIndex, adjustType)).also { values[adjustType] = it }
        filterValue.setValue(value)
    }

    /**
     * Showing or hiding happens only when the popup's state differs from the request, so repeated
     * calls are harmless.
     */
    private fun setTipVisible(visible: Boolean) {
        when {
            visible -> {
                if (window.isShowing) return
                window.showAtLocation(rootView, Gravity.TOP, 0, 0)
            }
            !window.isShowing -> return
            else -> {
                window.dismiss()
            }
        }
    }

    inner class ChangeObserver(initialValue: Boolean) : ObservableProperty<Boolean>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            // The tip shows only while there are unsaved changes and changes are enabled.
            setTipVisible(isChange && changeEnabled)
        }
    }

    inner class CurrentTypeObserver(initialValue: AdjustType) : ObservableProperty<AdjustType>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: AdjustType, newValue: AdjustType) {
            if (oldValue != newValue) {
                updateSeekBar()
                AdjustLogger.logSelect(newValue.id, newValue.name)
            }
        }
    }

    /**
     * Live progress is converted and forwarded to the change handler; the committed progress is
     * only logged with the converted value.
     */
    inner class AdjustProgressListener<T : Number>(
        private val converter: (progress: Int) -> T,
        private val onProgress: (p: T) -> Unit
    ) : SeekBarView.SeekBarListener {

        override fun onProgressChanged(progress: Int) {
            onProgress(converter(progress))
        }

        override fun onProgressCommitted(progress: Int) {
            AdjustLogger.logPercent(currentAdjustFilter.id, currentAdjustFilter.name, converter(progress))
        }
    }

    // Holds the value a filter had before editing, used to restore it on cancel.
    private class FilterValue(private val value: Float) {
        fun getValue(): Float = value
        fun setValue(newValue: Float?) {}
    }

    private class DialogCallback(private val callback: () -> Unit) : ButtonDialog.ResultCallback {
        override fun onResult(approved: Boolean) {
            if (approved) callback()
        }
    }

    /**
     * The dialog has no extra content; the callback runs only if the user approves.
     */
    private fun showGiveUpDialog(callback: () -> Unit) {
        object : ButtonDialog(activity, true) {
            override fun fillContent(contentLayout: RelativeLayout?) {}
        }.apply {
            setMessage(R.string.edit_adjust_give_up)
            setConfirmText(R.string.yes)
            setResultCallback(DialogCallback(callback))
        }.show()
    }

    /**
     * Writes the value into the clip's state, then asks AdjustFilterManager to refresh this type,
     * passing a callback that sets the player's root filter group on the renderer.
     */
    private fun applyFilterToVideo(videoIndex: Int, adjustType: AdjustType, value: Float) {
        with(VideoEditDataManager.getInstance()) {
            editItems[videoIndex].speedInfo.setAdjustValue(adjustType, value)
            AdjustFilterManager.refreshAndNotify(adjustType) {
                playerFragment?.gpuImage?.setFilter(playerFragment?.editResources?.rootGroup)
            }
        }
    }

    /**
     * For each type AdjustFilterManager reports as adjusted, the current clip's value is copied to
     * every other clip. These copies are not recorded, so cancel does not restore them.
     */
    private fun applyToOtherClips() {
        val filterTypes = AdjustFilterManager.getAdjustedTypes()
        val currentVideoIndex = currentVideoIndex

        for (adjustType in filterTypes) with(VideoEditDataManager.getInstance()) {
            val videoCount = editItems.size
            val value = getFilterValue(currentVideoIndex, adjustType)
            for (videoIndex in 0 until videoCount) {
                if (videoIndex != currentVideoIndex) {
                    applyFilterToVideo(videoIndex, adjustType, value)
                }
            }
        }
    }

    /**
     * FROM_ZERO value 0.3 gives 30; other types double it, so 0.5 gives 100.
     */
    private fun adjustValueToProgress(value: Float): Int =
        if (currentAdjustFilter.progressType == SeekbarType.FROM_ZERO) {
            (value * 100).roundToInt()
        } else {
            (value * 200).roundToInt()
        }

    /**
     * Back acts like the cancel button, logged with code 2 instead of 1, and returns true to
     * consume the event.
     */
    override fun popChildBackStack(): Boolean {
        onCancel()
        AdjustLogger.logClose(2)
        return true
    }

    private fun clearRecords() {
        adjustFilterRecord.clear()
    }

    /**
     * Runs from onCreate; source 2 also hides the progress controls. Autoplay is turned on while
     * this screen is shown.
     */
    private fun hideTopFragment() {
        if (fromSource == 2) progressFragment?.setControlsVisible(false)
        playerFragment?.setPlayerAutoPlay(true)
        fragmentManager?.let { fm ->
            topFragment?.let { tf ->
                fm.beginTransaction()
                    .hide(tf)
                    .commitAllowingStateLoss()
            }
        }
    }

    /**
     * Reverses hideTopFragment; topFragment must be non-null here, or the call throws.
     */
    private fun closeAdjust() {
        isChange = false
        clearRecords()
        progressFragment?.setControlsVisible(true)
        playerFragment?.setPlayerAutoPlay(false)

        fragmentManager?.let { fm ->
            fm.beginTransaction().remove(this).show(topFragment!!).commitAllowingStateLoss()
        }
    }

    /**
     * Falls back to clip 0 when there is no player fragment.
     */
    private val currentVideoIndex: Int get() = playerFragment?.currentClipIndex ?: 0

    /**
     * -1 when there are no arguments; a bundle without the key gives 0.
     */
    private val fromSource: Int get() = arguments?.getInt("from") ?: -1

    /**
     * Reads the stored value of this type from the clip's state map and throws
     * IllegalAccessException when the type has no entry.
     */
    private fun getFilterValue(videoIndex: Int, adjustType: AdjustType): Float {
        val editItems = VideoEditDataManager.getInstance().editItems
        val info = editItems[videoIndex].speedInfo.states[adjustType]
        if (info != null) {
            return info.value
        } else {
            throw IllegalAccessException("没有找到${adjustType.name}的滤镜信息")
        }
    }

    /**
     * Returns early without a context, which leaves window uninitialized.
     */
    private fun createTipPopup() {
        if (context == null) return
        var spannable: SpannableString
        val tipLayout = LayoutInflater.from(context).inflate(R.layout.k9, null)
        val messageView = tipLayout.findViewById<TextView>(R.id.ali)
        val message = context!!.resources?.getString(R.string.subscribe_remove_limit)

        // The bold phrase is placed as group 2 between two greedy groups. Because the first group
        // is greedy, if the phrase appears twice, the last occurrence is bolded. If there is no
        // match, the plain message is shown.
        String.format("(.*)(%s)(.*)", context!!.resources?.getString(R.string.remove_limit_for_free)).also {
            val matcher = Pattern.compile(it).matcher(message)
            if (matcher.matches()) {
                spannable = SpannableString(message)
                spannable.setSpan(StyleSpan(Typeface.BOLD), matcher.start(2), matcher.end(2), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                messageView.setText(spannable)
            } else {
                messageView.text = message
            }
        }

        // Full width and 70dp tall, shown at the top of the root view; tapping it dismisses it
        // while the fragment is attached.
        window = PopupWindow(tipLayout, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 70f))
        window.animationStyle = R.style.rx
        tipLayout.setOnClickListener {
            if (activity == null) return@setOnClickListener
            setTipVisible(false)
        }
    }
}
