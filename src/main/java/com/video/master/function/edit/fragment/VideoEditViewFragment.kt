/*
 * Fragment that overlays the edit screen with a save-progress panel and a resolution picker,
 * driven by EventBus events delivered on the main thread. Both panels come from ViewStubs that are
 * inflated on first use and then reused. While a panel shows, rootView is made clickable and
 * tinted so it swallows touches. Hiding a panel resets rootView to non-clickable and transparent.
 * Back presses and taps outside the resolution panel close the overlays.
 */
package com.video.master.function.edit.fragment

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import com.video.master.application.EventBusHelper
import com.video.master.av.edit.VideoEditDataManager
import com.video.master.base.fragment.BaseFragment
import com.video.master.function.edit.resolution.EditShareCancelEvent
import com.video.master.function.edit.resolution.EditShareFileInfo
import com.video.master.function.edit.resolution.EditShareStartEvent
import com.video.master.function.edit.resolution.EditShareVolumeEvent
import com.video.master.function.edit.resolution.ResSelectEvent
import com.video.master.function.edit.view.GenerateVideoProgressDialog
import com.video.master.function.edit.view.ResolutionSelectDialog
import com.video.master.function.share.ShareReporter
import com.video.master.utils.MediaUtil
import com.video.master.utils.ToastUtils
import com.zalmevik.video.master.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VideoEditViewFragment : BaseFragment() {
    /**
     * Null until onCreateView runs; most methods dereference it with !!, so they assume the view
     * already exists.
     */
    private var rootView: View? = null
    private var progressStub: ViewStub? = null
    private var resolutionStub: ViewStub? = null
    private var progressDialog: GenerateVideoProgressDialog? = null
    /**
     * A ViewStub can be inflated only once, so the panel found after the first inflate is kept
     * here and reused on later shows.
     */
    private var progressDialogCache: GenerateVideoProgressDialog? = null
    private var resolutionDialog: ResolutionSelectDialog? = null
    /**
     * Both animators are built once, together with the resolution panel, and restarted on every
     * later show.
     */
    private var slideAnimator: ObjectAnimator? = null
    private var fadeAnimator: ObjectAnimator? = null

    /**
     * Does nothing if the progress panel was never shown; otherwise it rewinds progress to 0 so
     * the next show starts empty.
     */
    private fun hideSaveProgress() {
        if (!isDetached && progressDialog != null) {
            rootView!!.isClickable = false
            progressDialog!!.setProgress(0f)
            progressDialog!!.visibility = View.GONE
            rootView!!.setBackgroundResource(android.R.color.transparent)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Paired with the unregister in onDestroy.
        EventBusHelper.register(this)
        rootView = inflater.inflate(R.layout.f0, container, false)
        progressStub = rootView!!.findViewById(R.id.uj)
        //编辑结果
        val resultStub = rootView!!.findViewById<ViewStub>(R.id.uk)
        resolutionStub = rootView!!.findViewById(R.id.ul)
        // Must run after rootView is assigned, because the listener is set on it.
        setupTouchDismiss()
        return rootView
    }

    /**
     * An EditShareCancelEvent shows the progress panel: it hides any current one, inflates the
     * stub only on the first call, then shows the panel at progress 0 over a dimmed, clickable
     * root.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSaveStartEvent(startEvent: EditShareCancelEvent) {
        if (!isDetached) {
            progressDialog?.let {
                it.visibility = View.GONE
            }
            progressStub?.run {
                if (progressDialogCache == null) {
                    inflate()
                    // Looked up through rootView because inflating replaces the stub with the
                    // panel in the view hierarchy.
                    progressDialogCache = this@VideoEditViewFragment.rootView!!.findViewById(R.id.sp)
                }
                progressDialog = progressDialogCache
                progressDialog?.run {
                    this@VideoEditViewFragment.rootView!!.isClickable = true
                    this@VideoEditViewFragment.rootView!!.setBackgroundResource(R.color.l1)
                    visibility = View.VISIBLE
                    setProgress(0f)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSaveFinishEvent(finishEvent: EditShareFileInfo) {
        hideSaveProgress()
    }

    /**
     * An EditShareStartEvent is handled as a failed save: it hides the progress panel and shows a
     * toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSaveFailEvent(failEventEvent: EditShareStartEvent) {
        if (!isDetached) {
            hideSaveProgress()
            ToastUtils.showToastResId(context, R.string.video_edit_save_failed)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResSelectEvent(event: ResSelectEvent) {
        if (!isDetached) {
            // Supported resolutions are derived from the merged video's width and height.
            val spliceInfo = VideoEditDataManager.getInstance().mergeParams
            val resolutions =
                MediaUtil.getSupportedResolutions(spliceInfo.videoWidth, spliceInfo.videoHeight)

            if (resolutionStub != null) {
                if (resolutionDialog == null) {
                    resolutionDialog =
                        resolutionStub!!.inflate().findViewById(R.id.sr)
                    // The start value is the root's width read now, so later size changes do not
                    // update it. The panel slides from that offset to 0 in 300 ms with a slight
                    // overshoot, while the root fades from alpha 0 to 1.
                    slideAnimator = ObjectAnimator.ofFloat(
                        resolutionDialog as ResolutionSelectDialog, "translationY",
                        rootView!!.width.toFloat(), 0f
                    )
                    slideAnimator!!.interpolator = OvershootInterpolator(1f)
                    slideAnimator!!.setDuration(300)
                    fadeAnimator = ObjectAnimator.ofFloat(
                        rootView as View,
                        "Alpha", 0f, 1f
                    )
                    fadeAnimator!!.interpolator = DecelerateInterpolator()
                    fadeAnimator!!.setDuration(300)
                }

                if (resolutionDialog != null) {
                    rootView!!.isClickable = true
                    rootView!!.setBackgroundResource(R.color.l1)
                    resolutionDialog!!.visibility = View.VISIBLE
                    slideAnimator!!.start()
                    fadeAnimator!!.start()
                    resolutionDialog!!.isClickable = true
                    // Only the keys 480, 720 and 1080 are looked up; a missing key leaves that
                    // level unset, and the whole map is still passed to setResResult.
                    resolutions.run {
                        if (get(480) != null) {
                            resolutionDialog!!.setLowRes(get(480) as IntArray)
                        }
                        if (get(720) != null) {
                            resolutionDialog!!.setMediumRes(get(720) as IntArray)
                        }
                        if (get(1080) != null) {
                            resolutionDialog!!.setHighRes(get(1080) as IntArray)
                        }
                        resolutionDialog!!.setResResult(this)
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProgressEvent(event: EditShareVolumeEvent?) {
        // The event's volume value is forwarded as the panel's progress; it is ignored if no
        // progress panel exists.
        if (event != null && !isDetached) {
            progressDialog?.let {
                it.setProgress(event.volume)
            }
        }
    }

    override fun onDestroy() {
        EventBusHelper.unregister(this)
        super.onDestroy()
    }

    /**
     * Returning true consumes the back press. While saving, the panel stays visible and only an
     * exit report is sent.
     */
    override fun popChildBackStack(): Boolean {
        if (!isHidden && !isDetached && progressDialog != null && progressDialog!!.visibility == View.VISIBLE) {
            // Elapsed time is the current epoch milliseconds minus the value returned by
            // getPlaybackPosition.
            val timeDuration = System.currentTimeMillis() - VideoEditDataManager.getInstance().getPlaybackPosition()
            ShareReporter.reportSaveExit(
                timeDuration,
                VideoEditDataManager.getInstance().sumDurations().toLong()
            )
            return true
        }

        // Back closes the resolution panel the same way a tap outside it does.
        if (!isHidden && !isDetached && resolutionDialog != null && resolutionDialog!!.visibility == View.VISIBLE) {
            resolutionDialog!!.visibility = View.GONE
            rootView!!.isClickable = false
            rootView!!.setBackgroundResource(android.R.color.transparent)
            return true
        }

        return super.popChildBackStack()
    }

    /**
     * Only ACTION_UP with the resolution panel visible is handled. Raw screen coordinates are
     * compared with the panel's on-screen bounds.
     */
    fun setupTouchDismiss() {
        rootView!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (resolutionDialog != null && resolutionDialog!!.visibility == View.VISIBLE) {
                        val resolutionView = intArrayOf(0, 0)
                        resolutionDialog!!.getLocationOnScreen(resolutionView)
                        // Edges count as inside. For example, with the panel at y 1200 and 600
                        // high, a release at rawY 800 is above it, so the panel closes, while one
                        // at rawY 1800 keeps it open.
                        if (event.getRawX() < resolutionView[0] ||
                            event.getRawX() > resolutionView[0] + resolutionDialog!!
                                .width ||
                            event.getRawY() < resolutionView[1] ||
                            event.getRawY() > resolutionView[1] + resolutionDialog!!.height
                        ) {
                            resolutionDialog!!.visibility = View.GONE
                            rootView!!.isClickable = false
                            rootView!!.setBackgroundResource(android.R.color.transparent)
                            return true
                        }
                        // Releases inside the panel return false, so the root does not consume
                        // them.
                        return false
                    }
                }
                return false
            }
        })
    }
}
