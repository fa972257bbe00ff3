/*
 * Shows the advance-function screen: a scrolling page with a glitch-effect preview block at the
 * top and an AdvanceDefaultFragment hosted in the d4 container below it. onCreate sets the layout,
 * fills the glitch previews (or hides that block when TimeFormatter.isOverDays(1) is true),
 * attaches the fragment, sets a preference flag and sets the result code. A scroll listener
 * compares the fragment container with the ScrollView's visible area and reports only changes in
 * visibility to the listener given through setVisibilityListener. onLanguageChange reapplies the
 * header strings and asks each fragment that has been created to rebind its texts.
 */
package com.video.master.function.advance.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.video.master.application.AppManager
import com.video.master.base.activity.BaseActivity
import com.video.master.function.advance.fragment.AdvanceDefaultFragment
import com.video.master.function.advance.fragment.AdvanceFbFragment
import com.video.master.function.edit.view.SpecifiedBoldTextView
import com.video.master.function.edit.view.SpecifiedLightTextView
import com.video.master.function.guide.VipIntroduce
import com.video.master.function.guide.vip_guide.GlitchIntroFragment
import com.video.master.function.guide.vip_guide.VipItemBean
import com.video.master.function.guide.vip_guide.VipItemBeanManager
import com.video.master.utils.time.TimeFormatter
import com.video.master.wowhttp.WowListDataLoader
import com.zalmevik.video.master.R
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class FunctionAdvanceActivity : BaseActivity() {
    private lateinit var mFragmentManager: FragmentManager

    /**
     * Stays null until setVisibilityListener is called; until then, visibility changes are still
     * tracked but not reported.
     */
    private var listener: VipIntroduce.VisibilityListener? = null

    /**
     * Does not call super, so the custom exit animation can be applied; overridePendingTransition
     * must come right after finish to take effect.
     */
    override fun onBackPressed() {
        finish()
        //动态切回场
        overridePendingTransition(0, R.anim.at)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.ac)
        overridePendingTransition(R.anim.`as`, R.anim.ac)

        // Both setup steps look up views from the layout, so they must run after setContentView.
        initGlitchViews()
        initFragments()

        // The read comes first, so the preference is written only on the first visit.
        if (!AppManager.getInstance().prefStore.getBoolean("key_is_function_advance", false)) {
            AppManager.getInstance().prefStore
                .putBoolean("key_is_function_advance", true)
        }
        // Result code 175 reaches the caller on every exit path, because nothing shown here sets a
        // different result later.
        setResult(175)

        // Needs the launch intent to carry extras, as createIntent provides; without them, the !!
        // in readUserFrom throws.
        readUserFrom()
    }

    private fun initFragments() {
        mFragmentManager = supportFragmentManager

        // After recreation, the FragmentManager restores the fragment into d4 on its own, so
        // reusing it avoids stacking a second copy.
        val restoredFragment = mFragmentManager.findFragmentById(R.id.d4) as? AdvanceDefaultFragment
        if (restoredFragment != null) {
            advanceDefaultFragment = restoredFragment
        } else {
            advanceDefaultFragment = AdvanceDefaultFragment()

            // commitAllowingStateLoss lets the add go through even after state was saved; the
            // transaction is then lost if the activity is restored.
            mFragmentManager.beginTransaction().add(R.id.d4, advanceDefaultFragment)
                .commitAllowingStateLoss()
        }

        // 监听 ScrollView 滚动, Fragment 容器进入或离开可见区域时通知 listener
        val bottomBackGroup = findViewById<FrameLayout>(R.id.d4)
        val scrollView = findViewById<ScrollView>(R.id.scrollView)
        scrollView.viewTreeObserver.addOnScrollChangedListener(
            object : ViewTreeObserver.OnScrollChangedListener {
                // Starts true because the container is taken as visible at first, so the first
                // callback that can fire is onHidden.
                private var isShown = true

                override fun onScrollChanged() {
                    val bottomRect = Rect()
                    // Only transitions notify. For example, with scrollY 800 and a ScrollView 1000
                    // tall, the drawing rect spans 800 to 1800, so a container whose hit rect
                    // starts at 1900 misses it and onHidden fires once, not on every scroll step.
                    bottomBackGroup.getHitRect(bottomRect)

                    val drawingRect = Rect()
                    scrollView.getDrawingRect(drawingRect)

                    if (Rect.intersects(drawingRect, bottomRect)) {
                        if (!isShown) {
                            isShown = true
                            listener?.onShown()
                        }
                    } else {
                        if (isShown) {
                            isShown = false
                            listener?.onHidden()
                        }
                    }
                }
            })
    }

    private lateinit var advanceDefaultFragment: AdvanceDefaultFragment
    private lateinit var advanceFbFragment: AdvanceFbFragment

    private fun initGlitchViews() {
        // Previews are shown only while isOverDays(1) is false; otherwise the whole glitch block
        // is hidden in the else branch.
        if (!TimeFormatter.isOverDays(1)) {
            val originalGif = GifDrawable(resources, R.drawable.z0)
            val tvGif = GifDrawable(resources, R.drawable.yh)
            val dvdGif = GifDrawable(resources, R.drawable.yf)

            findViewById<GifImageView>(R.id.advanceGlitchVHS).setImageDrawable(originalGif)
            findViewById<GifImageView>(R.id.advanceGlitchCRT).setImageDrawable(tvGif)
            findViewById<GifImageView>(R.id.advanceGlitchCGA).setImageDrawable(dvdGif)

            // 请求原始滤镜图
            VipItemBeanManager.getInstance().load(false, object : WowListDataLoader.ResourceListCallback<VipItemBean> {
                override fun onResult(isSuccess: Boolean, datalist: MutableList<VipItemBean>?) {
                    // The load can finish after the activity is gone, and Glide.with on a
                    // destroyed activity throws, so late results are dropped.
                    if (this@FunctionAdvanceActivity.lifecycle.currentState == Lifecycle.State.DESTROYED) {
                        return
                    }
                    if (datalist != null) {
                        for (vipItemBean in datalist) {
                            // Only items whose type matches GlitchIntroFragment.tag supply images
                            // for the original preview.
                            if (vipItemBean.type
                                    .equals(GlitchIntroFragment.tag)
                            ) {
                                for (url in vipItemBean.paths) {
                                    // Every path targets the same view, and Glide clears a view's
                                    // earlier request when a new one targets it, so the last path
                                    // in the list is the one that stays.
                                    Glide.with(self).load(url)
                                        .apply(RequestOptions().placeholder(R.drawable.vip_img_holder)
                                            .diskCacheStrategy(DiskCacheStrategy.DATA).fitCenter())
                                        .into(findViewById<GifImageView>(R.id.advanceGlitchOriginal))
                                }
                            }
                        }
                    }
                }

                // On failure, the original-preview view keeps whatever the layout gave it.
                override fun onFailure() {
                }
            })
        } else {
            findViewById<ConstraintLayout>(R.id.glitchLayout).visibility = View.GONE
        }
        findViewById<ImageView>(R.id.advanceback).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
                //动态切回场
                overridePendingTransition(0, R.anim.at)
            }
        })
    }

    private fun readUserFrom() {
        getIntent().extras!!.getInt("user_from")
    }

    protected override fun onLanguageChange() {
        super.onLanguageChange()
        findViewById<SpecifiedBoldTextView>(R.id.advanceHeadTitle).setText(
            getResources().getString(
                R.string.home_new_title
            )
        )
        // Text shrinks or grows in 2sp steps between 2sp and 50sp to fit the title's bounds, so
        // long translations still fit.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            findViewById<SpecifiedBoldTextView>(R.id.advanceHeadTitle), 2,
            50, 2, TypedValue.COMPLEX_UNIT_SP
        )
        findViewById<SpecifiedLightTextView>(R.id.advanceHeadTitle2).setText(
            getResources().getString(
                R.string.function_advance_title2
            )
        )
        findViewById<SpecifiedBoldTextView>(R.id.advanceGlitchTitle).setText(
            getResources().getString(
                R.string.function_advance_coming_tomor
            )
        )
        findViewById<SpecifiedLightTextView>(R.id.advanceGlitchTitle2).setText(
            getResources().getString(
                R.string.function_advance_retro_glitch
            )
        )
        findViewById<SpecifiedLightTextView>(R.id.advanceGlitchContent).setText(
            getResources().getString(
                R.string.function_advance_concont
            )
        )
        // This can run before initFragments; the guard skips any fragment that has not been
        // assigned, since touching an unset lateinit throws.
        if (::advanceFbFragment.isInitialized) {
            advanceFbFragment.bindEditingTexts()
        }
        if (::advanceDefaultFragment.isInitialized) {
            advanceDefaultFragment.bindEditingTexts()
        }
    }

    fun setVisibilityListener(listener: VipIntroduce.VisibilityListener) {
        this.listener = listener
    }

    companion object {
        fun createIntent(context: Context, userFrom: Int): Intent {
            val intent = Intent(context, FunctionAdvanceActivity::class.java)
            // Starting an activity from a non-Activity context, such as an application or service,
            // requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("user_from", userFrom)
            return intent
        }
    }

    /**
     * Used inside the anonymous loader callback, where this refers to the callback, so Glide gets
     * the activity instead.
     */
    private val self: FunctionAdvanceActivity = this

    init {
        System.currentTimeMillis()
    }
}
