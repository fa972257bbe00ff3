/*
 * Runs the animated launcher screen and records which of two user types the user picks.
 * onActivityCreated wires the two buttons and starts the entry animations. Those animations fade
 * in the backgrounds and title, then chain the policy text and buttons through
 * AnimationEndCallback until both buttons are made visible. Choosing a type reports stats, stores
 * the user-policy agreement flag in AppManager's preference store, then opens the home page and
 * finishes the host activity.
 */
package com.video.master.function.home.ui.launcher2

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import app.stats.StatReporter
import app.stats.event.StatEvent
import com.video.master.application.AppManager
import com.video.master.application.WorkerThreads
import com.video.master.common.ui.zoom.ZoomItemLayout
import com.video.master.function.home.HomePageManager
import com.zalmevik.video.master.R
import com.zalmevik.video.master.ResourceIds

class Launcher2Fragment : Fragment() {
    companion object {
        fun create() = Launcher2Fragment()
    }

    /**
     * Lets animateTitleIn run a follow-up step once an animation ends, which is how the entry
     * sequence is chained.
     */
    interface AnimationEndCallback {
        fun onFinished()
    }

    /**
     * userType is 1 for the business button and 2 for the personal one. The agreement flag is
     * written before navigation starts, and the skip event always carries "1".
     */
    private fun onUserTypeChosen(userType: Int) {
        val launcherModel: AppManager = AppManager.getInstance()
        reportSkipPolicy("1")
        launcherModel.prefStore.setBoolean("key_has_agree_user_policy", true)
        navigateToHome()
        reportUserType(userType)
    }


    private fun navigateToHome() {
        // The intent is built and started inside the main-thread block, and activity?.finish()
        // ends the launcher after the home page has been started.
        WorkerThreads.runOnMain {
            val intent: Intent = HomePageManager.createIntent(requireActivity())
            startActivity(intent)
            activity?.finish()
        }
    }

    private fun reportStartType() {
        StatReporter.report("f000_start_type_show")
    }

    /**
     * Timeline from the start: the backgrounds and title run from 0 to 800 ms, and the policy text
     * from 0 to 600 ms. At 600 ms the policy text plays again and both buttons animate until about
     * 1600 ms, when the personal button's end makes both buttons VISIBLE. Only the personal
     * button's end is awaited, since both buttons share the same 1000 ms duration.
     */
    private fun startEntryAnimations() {
        animateFadeIn(requireView().findViewById(ResourceIds.launcher_bg_1), 800, null)
        animateFadeIn(requireView().findViewById(ResourceIds.launcher_bg_2), 800, null)
        animateTitleIn(requireView().findViewById(ResourceIds.launcher_title), 800,
            50f, null)
        animateTitleIn(requireView().findViewById(ResourceIds.launcher_policy), 600,
            50f, object : AnimationEndCallback {
            override fun onFinished() {
                animateTitleIn(requireView().findViewById(ResourceIds.launcher_policy), 1000,
                    50f, null)
                animateTitleIn(requireView().findViewById(ResourceIds.businessBtn),
                    1000, 50f, null)
                animateTitleIn(requireView().findViewById(ResourceIds.personalBtn), 1000,
                    50f, object : AnimationEndCallback {
                    override fun onFinished() {
                        requireView().findViewById<ZoomItemLayout>(ResourceIds.businessBtn).visibility =
                            View.VISIBLE
                        requireView().findViewById<ZoomItemLayout>(ResourceIds.personalBtn).visibility =
                            View.VISIBLE
                    }
                })
            }
        })
    }

    /**
     * Fades from transparent to opaque while moving up from offsetY pixels below to the layout
     * position. AnimationSet(true) shares one interpolator between both children, and the duration
     * set on the set applies to both. The callback, if any, runs from onAnimationEnd.
     */
    private fun animateTitleIn(view: View, duration: Long, offsetY: Float, callback: AnimationEndCallback?) {
        val animation = AnimationSet(true)
        val alphaAnimation = AlphaAnimation(0f, 1f)
        val translateAnimation = TranslateAnimation(0f, 0f, offsetY, 0f)
        animation.addAnimation(alphaAnimation)
        animation.addAnimation(translateAnimation)
        animation.duration = duration
        view.startAnimation(animation)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                callback?.onFinished()
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
    }

    /**
     * With an offset of 0 the translation does nothing, leaving only the fade.
     */
    private fun animateFadeIn(view: View, duration: Long, callback: AnimationEndCallback?) {
        animateTitleIn(view, duration, 0f, callback)
    }

    /**
     * The type is sent as its decimal string, for example "2" for personal.
     */
    private fun reportUserType(userType: Int) {
        val event = StatEvent("c000_start_user_type")
        event.value = userType.toString()
        StatReporter.report(event)
    }

    private fun reportSkipPolicy(value: String) {
        val event = StatEvent("c000_start_pg_skip")
        event.value = value
        StatReporter.report(event)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Gets or creates the Launcher2ViewModel scoped to this fragment.
        ViewModelProviders.of(this).get(Launcher2ViewModel::class.java)
        requireView().findViewById<ZoomItemLayout>(ResourceIds.businessBtn).resetAnimator()
        requireView().findViewById<ZoomItemLayout>(ResourceIds.personalBtn).resetAnimator()
        // The button clicked decides the user type: business reports 1 and personal reports 2.
        requireView().findViewById<ZoomItemLayout>(ResourceIds.businessBtn).setOnClickListener {
            onUserTypeChosen(1)
        }
        requireView().findViewById<ZoomItemLayout>(ResourceIds.personalBtn).setOnClickListener {
            onUserTypeChosen(2)
        }
        startEntryAnimations();
        reportStartType()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.launcher2_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
