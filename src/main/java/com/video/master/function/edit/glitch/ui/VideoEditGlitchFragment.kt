/*
 * Runs the glitch-effect editing panel over a video: tapping a glitch in the horizontal list calls
 * applyGlitch, which opens a record at the player time in the shared GlitchManager singleton,
 * refreshes the GPU filter and resumes playback, and restoreGlitch later closes that record. Undo,
 * cancel and confirm edit the same manager state and keep the glitch seek view in step. Confirm
 * keeps the edits as the new backup, and cancel rolls back to that backup. Player callbacks toggle
 * GlitchManager.isLocked, which makes applyGlitch show a toast instead of adding a glitch.
 * onCreateView must run before onViewCreated because the lateinit root view, container and toast
 * are set there first.
 */
package com.video.master.function.edit.glitch.ui

import android.graphics.Typeface
import android.graphics.drawable.ShapeDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.video.master.application.AppManager
import com.video.master.application.WowApplication
import com.video.master.common.ui.dialog.ButtonDialog
import com.video.master.common.ui.zoom.ZoomFrameLayout
import com.video.master.function.WowFunction
import com.video.master.function.WowFunctionManager
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.edit.glitch.GlitchManager
import com.video.master.function.edit.glitch.GlitchStatistics
import com.video.master.function.edit.glitch.data.GlitchType
import com.video.master.function.edit.music.view.GlitchSeekView
import com.video.master.subscribe.opp.OppFlags
import com.video.master.utils.DensityUtils
import com.zalmevik.video.master.R
import java.lang.ref.SoftReference
import java.util.regex.Pattern
import kotlin.math.roundToInt
import kotlin.properties.Delegates

class VideoEditGlitchFragment : VideoEditBaseFragment() {

    /**
     * The observer runs on every assignment, even when the value is unchanged, so
     * setHiddenState(false) in onViewCreated still pauses the player and hides the thumb.
     */
    private var hidden: Boolean by Delegates.observable(false) { _, _, value ->
        progressFragment?.setThumbVisible(value)
        if (value) {
            // Requires a fragment at R.id.bb while hiding; the non-null assertion throws if none
            // is attached.
            val fragment = activity?.supportFragmentManager?.findFragmentById(R.id.bb)
            activity?.supportFragmentManager?.beginTransaction()?.show(fragment!!)?.commitAllowingStateLoss()
            progressFragment!!.setThumbVisible(true)
        } else {
            playerFragment?.pausePlayerAndTimer()
            progressFragment!!.setThumbVisible(false)
        }
    }

    /**
     * The observer only forwards changes to the popup; when unlock is enabled it returns early and
     * the popup is left as it is.
     */
    private var isPremiumChange: Boolean by Delegates.observable(false) { _, _, value ->
        if (OppFlags.isUnlockEnabled()) {
            return@observable
        }
        setPopupVisible(value && isTrialActive && !vipFlag)
    }
    private lateinit var rootView: View
    private lateinit var viewGroup: ViewGroup
    private var isTrialActive = false
    private var isPremiumUser = false
    private var recyclerReady = false
    private lateinit var guideHelper: GlitchGuideHelper
    private lateinit var window: PopupWindow
    private val vipFlag = true
    /**
     * Computed once when the fragment is built, from isPremiumUser's initial value, so later
     * writes to isPremiumUser do not change it.
     */
    private val notPremium: Boolean = !isPremiumUser
    private lateinit var endTipsToast: Toast

    /**
     * progress is rounded to the guide's x position, e.g. 123.6 becomes 124; isShown blocks a
     * second guide until the 2000 ms hide runs, and the stored preference marks the first guide as
     * seen.
     */
    private fun showGuide(progress: Float) {
        if (recyclerReady) {
            if (guideHelper.isShown) {
                return
            }
            guideHelper.isShown = true

            AppManager.getInstance().prefStore.putBoolean("key_first_glitch_guide", false)
            guideHelper.showAt(progress.roundToInt(), 0)
            rootView.postDelayed({
                guideHelper.hideGuide()
                guideHelper.isShown = false
            }, 2000L)
        }
    }

    /**
     * Clears the premium flag before hiding, so the observer can dismiss the popup, and turns off
     * single-clip looping for the normal editor.
     */
    private fun exitGlitchMode() {
        GlitchManager.instance.isPlaying = false
        setPremiumFlag(false)
        progressFragment?.applyLayoutMode(true)
        fragmentManager?.beginTransaction()?.hide(this)?.commitAllowingStateLoss()
        playerFragment!!.setPlayerLoopSingle(false)
    }

    private fun initPopupWindow() {
        val context = context ?: return
        val view = LayoutInflater.from(context).inflate(R.layout.k9, null)
        val messageView = view.findViewById<TextView>(R.id.ali)
        val message = context.resources?.getString(R.string.subscribe_remove_limit)
        // Greedy first group means that when the phrase occurs more than once, only its last
        // occurrence becomes group 2 and gets bolded; if it is absent the message is shown plain.
        val pattern = Pattern.compile("(.*)(${context.resources?.getString(R.string.remove_limit_for_free)})(.*)")
        val matcher = pattern.matcher(message)

        if (matcher.matches()) {
            val start = matcher.start(2)
            val end = matcher.end(2)
            messageView.text = (SpannableString(message)).apply {
                setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else {
            messageView.text = message
        }

        // Width -1 fills the parent and height is 70dp. If context was null the early return
        // leaves window uninitialized, so setPopupVisible would throw.
        window = PopupWindow(view, -1, DensityUtils.dpToPx(context, 70f)).apply {
            setAnimationStyle(R.style.rx)
        }
        view.apply {
            view.setOnClickListener {
                activity ?: return@setOnClickListener
                GlitchStatistics.reporter.reportSubmenu(1)
            }
        }
    }

    private fun initButtons() {
        // An empty listener still consumes clicks on the background, so they don't fall through to
        // views beneath the panel.
        requireView().findViewById<View>(R.id.view_background)
                .setOnClickListener { }
        requireView().findViewById<ZoomFrameLayout>(R.id.cancel).setOnClickListener {
            GlitchStatistics.reporter.reportClose(1)
            handleBackPress()
        }
        requireView().findViewById<ZoomFrameLayout>(R.id.confirm).setOnClickListener {
            onConfirm()
        }
        requireView().findViewById<ZoomFrameLayout>(R.id.undo).setOnClickListener {
            // Marking isPlaying makes handleBackPress ask for confirmation when notPremium holds.
            GlitchManager.instance.isPlaying = true
            playerFragment?.pausePlayerAndTimer()

            progressFragment?.glitchSeekView?.removeGlitch(
                    object : GlitchSeekView.GlitchRemoveListener {
                        override fun onGlitchRemoved(index: Int, name: String, id: String) {
                            if (!progressFragment!!.glitchSeekView!!.hasUnfinishedGlitch()) {
                                setUndoEnabled(false)
                            }
                            progressFragment!!.syncProgress(index)
                            progressFragment?.glitchSeekView?.mergeOverlaps()
                        }
                    })

            // The current record is read for reporting before removeCurrentRecord drops it;
            // swapping these steps would report the wrong glitch.
            val current = GlitchManager.instance.curRecord.glitch
            GlitchStatistics.reporter.reportUndo(context!!.getString(current.nameRes), current.id)

            GlitchManager.instance.removeCurrentRecord()
            playerFragment?.gpuImage?.setFilter(playerFragment?.editResources?.rootGroup)

            // Recomputed from the remaining records so the popup follows whether any premium
            // glitch is still applied.
            setPremiumFlag(GlitchManager.instance.hasPremiumRecord())
        }
        setUndoEnabled(false)
    }

    private fun initRecyclerView() {
        val context = context
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycler).apply {
            layoutManager = linearLayoutManager
            // Lets showGuide run once a layout manager is attached.
            recyclerReady = true
        }
        requireView().findViewById<RecyclerView>(R.id.recycler).apply {
            adapter = VideoEditGlitchAdapter(SoftReference(this@VideoEditGlitchFragment).get(), activity!!).apply {
                checkNeedShow = {
                    showGuide(it)
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recycler).apply {
            addItemDecoration(
                    DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL).apply {
                        setDrawable(ShapeDrawable().apply {
                            intrinsicWidth = DensityUtils.dpToPx(WowApplication.getAppContext(), 8f)
                            paint.alpha = 0
                        })
                    }
            )
        }
    }

    /**
     * Always returns true, so the back press is consumed. Branch order matters: a stored premium
     * record cancels without asking unless the first branch already matched; otherwise a playing
     * state asks through the give-up dialog.
     */
    private fun handleBackPress(): Boolean {
        if (notPremium && GlitchManager.instance.isPlaying) {
            showGiveUpDialog { onCancel() }
        } else if (GlitchManager.instance.hasPremiumRecord()) {
            onCancel()
        } else if (GlitchManager.instance.isPlayingState()) {
            showGiveUpDialog { onCancel() }
        } else {
            onCancel()
        }
        return true
    }

    private fun onConfirm() {
        GlitchStatistics.reporter.reportSave(GlitchManager.instance.appliedRecords.map { it.glitch.id })
        WowFunctionManager.removeByFunction(WowFunction.Glitch)
        // Glitch usage is cleared, then rebuilt split by premium: records [A premium, B free, C
        // premium] give VIP usage [A, C] and normal usage [B].
        WowFunctionManager.addAllVipUsage(GlitchManager.instance.appliedRecords.asSequence().filter { it.glitch.isPremium }.map { it.glitch.function }.toList())
        WowFunctionManager.addAllUsage(GlitchManager.instance.appliedRecords.asSequence().filter { !it.glitch.isPremium }.map { it.glitch.function }.toList())
        if (isPremiumUser && GlitchManager.instance.hasPremiumRecord()) {
            (activity ?: return).run {
                if (!OppFlags.isUnlockEnabled()) {
                    GlitchStatistics.reporter.reportSubmenu(2)
                }
            }
        }

        exitGlitchMode()
        // Saving the backup after exiting makes these records the state that a later cancel
        // restores.
        GlitchManager.instance.saveBackup()
        progressFragment?.saveGlitchState()
    }

    private fun onCancel() {
        // Both the manager and the seek view roll back, then the filter is reset from rootGroup so
        // the preview matches.
        GlitchManager.instance.restoreBackup()
        progressFragment?.restoreGlitchState()
        playerFragment?.gpuImage?.setFilter(playerFragment?.editResources?.rootGroup)
        if (GlitchManager.instance.backupRecords.size == 0) {
            setUndoEnabled(false)
        }
        exitGlitchMode()
    }

    /**
     * Calls are idempotent: showing an already visible popup or dismissing a hidden one does
     * nothing.
     */
    private fun setPopupVisible(visible: Boolean) {
        if (visible) {
            if (window.isShowing) {
                return
            }
            window.showAtLocation(rootView, 48, 0, 0)
        } else {
            if (!window.isShowing) {
                return
            }
            window.dismiss()
        }
    }

    /**
     * Toggles clickability, zoom feedback and the icon together so the undo button's look matches
     * whether it responds.
     */
    private fun setUndoEnabled(undoEnabled: Boolean) {
        if (undoEnabled) {
            requireView().findViewById<ZoomFrameLayout>(R.id.undo).apply {
                isClickable = true
                setNeedZoom(true)
            }
            requireView().findViewById<ImageView>(R.id.undo_img).setImageDrawable(resources.getDrawable(R.drawable.a85))
        } else {
            requireView().findViewById<ZoomFrameLayout>(R.id.undo).apply {
                isClickable = false
                setNeedZoom(false)
            }
            requireView().findViewById<ImageView>(R.id.undo_img).setImageDrawable(resources.getDrawable(R.drawable.a86))
        }
    }

    /**
     * The callback runs only on confirm; declining leaves the editing state untouched.
     */
    private fun showGiveUpDialog(callback: () -> Unit) {
        object : ButtonDialog(activity, true) {
            override fun fillContent(layout: RelativeLayout) {}
        }.apply {
            setMessage(getString(R.string.glitch_give_up))
            setConfirmText(R.string.yes)
            setResultCallback(
                    object : ButtonDialog.ResultCallback {
                        override fun onResult(confirm: Boolean) {
                            if (confirm) {
                                callback()
                            }
                        }
                    }
            )
        }.show()
    }

    fun setPremiumFlag(isPremium: Boolean) {
        isPremiumChange = isPremium
    }

    /**
     * Assigning through the delegate, rather than the field, runs the hidden observer's side
     * effects.
     */
    private fun setHiddenState(hidden: Boolean) {
        this.hidden = hidden
    }

    /**
     * While playback is locked only the toast appears. Otherwise the glitch starts at the player
     * time, or 0 when no player is attached, and isEnabled marks it open for restoreGlitch.
     */
    fun applyGlitch(glitch: GlitchType) {
        if (GlitchManager.instance.isLocked) {
            endTipsToast.show()
        } else {
            GlitchManager.instance.isEnabled = true
            GlitchManager.instance.addGlitch(glitch, playerFragment?.playerTimeMs?.toInt() ?: 0)
            progressFragment?.addGlitchAtPosition()
            playerFragment?.gpuImage?.setFilter(playerFragment?.editResources?.rootGroup)
            playerFragment?.resumePlayback()
        }
    }

    override fun handleBackPressed(): Boolean {
        // Only intercepts back while this panel is visible; otherwise the base fragment handles
        // it.
        if (isVisible) {
            GlitchStatistics.reporter.reportClose(2)
            return handleBackPress()
        }
        return super.handleBackPressed()
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // Entering uses the default animation, and leaving always uses R.anim.am.
        return if (enter) {
            super.onCreateAnimation(transit, enter, nextAnim)
        } else {
            AnimationUtils.loadAnimation(activity, R.anim.am)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.jy, container, false)
        // The container is required; a null container throws here, and it becomes the guide
        // helper's parent.
        viewGroup = container!!
        endTipsToast = Toast.makeText(WowApplication.getAppContext(), resources.getString(R.string.magic_paint_end_tips), Toast.LENGTH_SHORT)
        return rootView
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        setHiddenState(hidden)
        // Undo availability is resynced from the seek view each time the panel's visibility
        // changes.
        setUndoEnabled(progressFragment!!.glitchSeekView!!.hasUnfinishedGlitch())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        initButtons()
        initPopupWindow()
        guideHelper = GlitchGuideHelper(activity!!, viewGroup)
        setHiddenState(false)
    }

    override fun onPrepared() {
        super.onPrepared()
        // Unlocked after preparation and on stop, and locked while playback has started, so
        // applyGlitch adds glitches only outside active playback.
        GlitchManager.instance.isLocked = false
    }

    override fun onPlayStarted() {
        super.onPlayStarted()
        GlitchManager.instance.isLocked = true
    }

    fun restoreGlitch() {
        // Acts only after applyGlitch set isEnabled; it clears the flag so a second call is a
        // no-op, closes the record at the current player time and enables undo.
        if (GlitchManager.instance.isEnabled) {
            GlitchManager.instance.isEnabled = false
            playerFragment?.pausePlayerAndTimer()
            setUndoEnabled(true)
            GlitchManager.instance.adjustCurrentRecord(playerFragment?.playerTimeMs?.toInt() ?: 0)
            playerFragment?.gpuImage?.setFilter(playerFragment?.editResources?.rootGroup)
        }
    }

    override fun onStopped() {
        super.onStopped()
        GlitchManager.instance.isLocked = false
    }
}
