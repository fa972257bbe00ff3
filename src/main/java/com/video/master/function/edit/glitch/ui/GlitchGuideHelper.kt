/*
 * Shows a tap hint bubble near a screen point and removes it with a shrink animation. showAt
 * stores the point and builds a fresh PointerBubbleView, then adds it to mContentLayout while
 * invisible. A posted task then positions it, clamped to the screen width, and scales it in after
 * a delay. hideGuide scales the bubble out and detaches it when the animation ends. showAt must
 * run before hideGuide, because mGuide is lateinit. Each showAt adds another bubble and repoints
 * mGuide, so an earlier bubble stays in the layout unless it was hidden first.
 */
package com.video.master.function.edit.glitch.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.res.Resources
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.video.master.application.WowApplication
import com.video.master.function.shot.view.PointerBubbleView
import com.video.master.utils.DensityUtils
import com.zalmevik.video.master.R

/**
 *
 *
 * 故障引导帮助类
 *
 */
class GlitchGuideHelper(
    /**
     * 宿主Activity
     */
    private val activity: FragmentActivity,
    /**
     * 承载引导的布局
     */
    val mContentLayout: ViewGroup,
    /**
     * 中心x坐标
     */
    private var centerX: Int = 0,
    /**
     * 中心y坐标
     */
    private var centerY: Int = 0
) {
    /**
     * 引导视图
     */
    lateinit var mGuide: PointerBubbleView

    /**
     * 引导是否显示
     */
    var isShown: Boolean = false


    /**
     * 资源
     */
    private val resources: Resources

    init {
        resources = activity.resources
    }

    private fun createGuide() {
        mGuide = PointerBubbleView(activity, resources.getDimensionPixelOffset(R.dimen.g3), resources.getDimensionPixelOffset(R.dimen.g2), centerX, 6)

        val width = resources.getDimensionPixelOffset(R.dimen.g3)
        val height = resources.getDimensionPixelOffset(R.dimen.g2)
        val layoutParams = FrameLayout.LayoutParams(
            width, height
        )
        // Top-left gravity puts the view's origin at the layout's corner, so the translations set
        // later act as absolute offsets inside mContentLayout.
        layoutParams.gravity = Gravity.TOP or Gravity.LEFT

        mGuide.setText(resources.getString(R.string.glitch_guide_tap))
        val app = WowApplication.getAppContext()
        // The typeface is loaded from the asset path in a string resource each time a guide is
        // built, and createFromAsset throws if that asset is missing.
        val typeface = Typeface.createFromAsset(app.assets, resources.getString(R.string.font_current_style_light))
        mGuide.setTypeface(typeface)

        mGuide.setTextSize(12f)
        // The bubble stays invisible until the scale-in begins, so it is never seen at the corner
        // before it is moved.
        mGuide.visibility = View.INVISIBLE

        mContentLayout.addView(mGuide, layoutParams)

        // Posting moves the positioning to a later turn of the UI thread's message queue, after
        // addView has already queued a layout pass.
        mGuide.post(object : Runnable {
            override fun run() {
                // The bubble is centered on centerX and clamped to the screen. With width 200 on a
                // 1080 px screen, centerX 50 gives -50, which becomes 0. centerX 1000 gives 900,
                // whose right edge at 1100 is past 1080, so x becomes 880.
                var x = centerX - width / 2
                if (x < 0) { // 左边界
                    x = 0
                } else if (x + width >= DensityUtils.getScreenWidth(WowApplication.getAppContext())) { // 右边界
                    x = DensityUtils.getScreenWidth(WowApplication.getAppContext()) - width
                }
                // 顶部边界
                val y =
                    (centerY + DensityUtils.getDimension(WowApplication.getAppContext(), R.dimen.qs) - height * 0.7f).toInt()
                // y is centerY plus the qs dimension minus 70% of the height, and it is not
                // clamped. For example, centerY 400 with qs 40 and height 100 gives 370.
                mGuide.translationX = x.toFloat()
                mGuide.translationY = y.toFloat()


                val animator = ObjectAnimator.ofPropertyValuesHolder(mGuide,
                    PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 0f, 1f)
                )
                // The bubble grows from zero to full size over 300 ms. It starts 500 ms after this
                // task runs and scales about its pivot, which is the view center by default.
                animator.duration = 300
                animator.startDelay = 500
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        // The view becomes visible only when the delay has passed and scaling
                        // begins.
                        mGuide.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {}

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}
                })
                animator.start()

            }
        })

    }

    /**
     * 消失动画
     * @param target
     */
    private fun dismissView(target: View) {
        // Returns early for a view that was already removed, so it does not animate a detached
        // view.
        if (mContentLayout.indexOfChild(target) == -1) return

        val animator = ObjectAnimator.ofPropertyValuesHolder(target,
            PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
            PropertyValuesHolder.ofFloat("scaleY", 1f, 0f)
        )
        animator.duration = 300
        // The interpolator first swells the view slightly, then shrinks it past zero scale before
        // settling at zero.
        animator.interpolator = AnticipateOvershootInterpolator()
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                // This also runs after a cancel, because Android calls onAnimationEnd after
                // onAnimationCancel, so the view is detached in either case.
                mContentLayout.removeView(target)
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.start()
    }

    /**
     * 显示在坐标位置
     * @param x
     * @param y
     */
    fun showAt(x: Int, y: Int) {
        // The point is stored before createGuide reads it, both for the bubble's constructor and
        // for the posted positioning.
        centerX = x
        centerY = y
        createGuide()
    }

    /**
     * 隐藏
     */
    fun hideGuide() {
        // Returns quietly once the current guide is no longer a child, for example after an
        // earlier hide has finished.
        if (mContentLayout.indexOfChild(mGuide) == -1) return
        dismissView(mGuide)
    }
}
