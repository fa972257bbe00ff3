/*
 * Shows a scrolling page of VIP feature introductions and reports how far the user scrolled and
 * how long the page stayed open. onCreate inflates the layout, then initViews wires the scroll
 * listener and clicks, setupFragments fills fixed containers with one intro fragment per feature,
 * and trackIntroShow reports the entry event. The order of features in the containers depends on
 * isAllowed(), but each anchor field is pointed at the container holding its own feature. While
 * scrolling, pageLocation records the furthest section reached and visibilityListener is told when
 * the adjust/speed section enters or leaves view. onDestroy reports close, duration and
 * pageLocation.
 */
package com.video.master.function.guide

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.fragment.app.FragmentManager
import app.stats.StatReporter
import app.stats.event.StatEvent
import com.video.master.application.AppManager
import com.video.master.base.activity.BaseActivity
import com.video.master.common.ui.zoom.ZoomFrameLayout
import com.video.master.function.edit.view.SpecifiedBoldTextView
import com.video.master.function.guide.vip_guide.AdjustFragment
import com.video.master.function.guide.vip_guide.AdjustmentFragment
import com.video.master.function.guide.vip_guide.AdsFragment
import com.video.master.function.guide.vip_guide.FilterIntroFragment
import com.video.master.function.guide.vip_guide.GlitchIntroFragment
import com.video.master.function.guide.vip_guide.HDFragment
import com.video.master.function.guide.vip_guide.MagicFragment
import com.video.master.function.guide.vip_guide.MusicFragment
import com.video.master.function.guide.vip_guide.StickerIntroFragment
import com.video.master.function.guide.vip_guide.TextIntroFragment
import com.video.master.function.guide.vip_guide.ThemeStyleIntroFragment
import com.video.master.function.guide.vip_guide.VipTopFragment
import com.video.master.function.guide.vip_guide.WaterMarkFragment
import com.video.master.function.isAllowed
import com.video.master.utils.DensityUtils
import com.zalmevik.video.master.R
import com.zalmevik.video.master.ResourceIds

class VipIntroduce : BaseActivity(), View.OnClickListener {
    private lateinit var mFragmentManager: FragmentManager
    private lateinit var mScrollView: ScrollView
    private lateinit var mBottomView: View
    /**
     * Called on edges only: onHidden when the watched section leaves the visible area and onShown
     * when it comes back, never twice in a row for the same state.
     */
    private var visibilityListener: VisibilityListener? = null
    /**
     * Holds the start timestamp in milliseconds from trackIntroShow; onDestroy reuses the same
     * field to hold the elapsed time.
     */
    private var showStartTime: Long = 0
    /**
     * Furthest feature section seen, from 1 to 10; the scroll listener only ever raises it, and
     * onDestroy reports it.
     */
    private var pageLocation = 1

    /**
     * Anchor views are lateinit and assigned in setupFragments, but they are read by the scroll
     * listener set up in initViews, so they must be assigned before the first scroll event.
     */
    private lateinit var mVideoView: View
    private lateinit var mVideoSpeedView: View
    private lateinit var glitchView: View
    private lateinit var waterMarkView: View
    private lateinit var adjustView: View
    private lateinit var hdView: View
    private lateinit var magicView: View
    private lateinit var musicView: View
    private lateinit var filterView: View
    private lateinit var textView: View
    private lateinit var stickerView: View

    /**
     * Each feature fragment is added in its own transaction with commitAllowingStateLoss, so
     * commits run asynchronously and do not throw if state was already saved. The two branches use
     * the same container ids with a different feature order.
     */
    fun setupFragments() {
        if (isAllowed()) {
            //视频制作
            mFragmentManager.beginTransaction().add(
                R.id.art,
                VipTopFragment()
            ).commitAllowingStateLoss()
            //主题风格
            mFragmentManager.beginTransaction().add(
                R.id.arx,
                ThemeStyleIntroFragment()
            ).commitAllowingStateLoss()
            //故障
            mFragmentManager.beginTransaction().add(
                R.id.ary,
                GlitchIntroFragment()
            ).commitAllowingStateLoss()
            //水印
            mFragmentManager.beginTransaction().add(
                R.id.arz,
                WaterMarkFragment()
            ).commitAllowingStateLoss()
            //调整
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Below API 21 (LOLLIPOP) the adjust section uses AdjustFragment; from API 21 on
                // it uses AdjustmentFragment, in the same container.
                mFragmentManager.beginTransaction().add(
                    R.id.as0,
                    AdjustFragment()
                ).commitAllowingStateLoss()
            } else {
                mFragmentManager.beginTransaction().add(
                    R.id.as0,
                    AdjustmentFragment()
                ).commitAllowingStateLoss()
            }
            //高精度画质
            mFragmentManager.beginTransaction().add(
                R.id.as1,
                HDFragment()
            ).commitAllowingStateLoss()
            //魔法
            mFragmentManager.beginTransaction().add(
                R.id.as2,
                MagicFragment()
            ).commitAllowingStateLoss()
            //音乐
            mFragmentManager.beginTransaction().add(
                R.id.as3,
                MusicFragment()
            ).commitAllowingStateLoss()
            //滤镜
            mFragmentManager.beginTransaction().add(
                R.id.as4,
                FilterIntroFragment()
            ).commitAllowingStateLoss()
            //文字
            mFragmentManager.beginTransaction().add(
                R.id.aru,
                TextIntroFragment()
            ).commitAllowingStateLoss()
            //贴纸
            mFragmentManager.beginTransaction().add(
                R.id.arv,
                StickerIntroFragment()
            ).commitAllowingStateLoss()

            // Anchor Settings
            mVideoView = findViewById<View>(R.id.arx)
            // Both mVideoSpeedView and adjustView point to as0, the container that holds the
            // adjust fragment in this branch.
            mVideoSpeedView = findViewById<View>(R.id.as0)
            glitchView = findViewById<View>(R.id.ary)
            waterMarkView = findViewById<View>(R.id.arz)
            adjustView = findViewById<View>(R.id.as0)
            hdView = findViewById<View>(R.id.as1)
            magicView = findViewById<View>(R.id.as2)
            musicView = findViewById<View>(R.id.as3)
            filterView = findViewById<View>(R.id.as4)
            textView = findViewById<View>(R.id.aru)
            stickerView = findViewById<View>(R.id.arv)
        } else {
            //视频制作
            mFragmentManager.beginTransaction().add(
                R.id.art,
                VipTopFragment()
            ).commitAllowingStateLoss()
            //故障
            mFragmentManager.beginTransaction().add(
                R.id.arx,
                GlitchIntroFragment()
            ).commitAllowingStateLoss()
            //魔法
            mFragmentManager.beginTransaction().add(
                R.id.ary,
                MagicFragment()
            ).commitAllowingStateLoss()
            //水印
            mFragmentManager.beginTransaction().add(
                R.id.arz,
                WaterMarkFragment()
            ).commitAllowingStateLoss()
            //高精度画质
            mFragmentManager.beginTransaction().add(
                R.id.as0,
                HDFragment()
            ).commitAllowingStateLoss()
            //主题风格
            mFragmentManager.beginTransaction().add(
                R.id.as1,
                ThemeStyleIntroFragment()
            ).commitAllowingStateLoss()
            //音乐
            mFragmentManager.beginTransaction().add(
                R.id.as2,
                MusicFragment()
            ).commitAllowingStateLoss()
            //调整
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mFragmentManager.beginTransaction().add(
                    R.id.as3,
                    AdjustFragment()
                ).commitAllowingStateLoss()
            } else {
                mFragmentManager.beginTransaction().add(
                    R.id.as3,
                    AdjustmentFragment()
                ).commitAllowingStateLoss()
            }
            //滤镜
            mFragmentManager.beginTransaction().add(
                R.id.as4,
                FilterIntroFragment()
            ).commitAllowingStateLoss()
            //文字
            mFragmentManager.beginTransaction().add(
                R.id.aru,
                TextIntroFragment()
            ).commitAllowingStateLoss()
            //贴纸
            mFragmentManager.beginTransaction().add(
                R.id.arv,
                StickerIntroFragment()
            ).commitAllowingStateLoss()

            // Anchor Settings
            mVideoView = findViewById<View>(R.id.as1)
            // In this ordering the adjust fragment sits in as3 and the theme style fragment sits
            // in as1, so the anchors follow those containers rather than keeping the ids from the
            // other branch.
            mVideoSpeedView = findViewById<View>(R.id.as3)
            glitchView = findViewById<View>(R.id.arx)
            waterMarkView = findViewById<View>(R.id.arz)
            adjustView = findViewById<View>(R.id.as3)
            hdView = findViewById<View>(R.id.as0)
            magicView = findViewById<View>(R.id.ary)
            musicView = findViewById<View>(R.id.as2)
            filterView = findViewById<View>(R.id.as4)
            textView = findViewById<View>(R.id.aru)
            stickerView = findViewById<View>(R.id.arv)
        }
    }

    fun trackIntroShow() {
        // The !! throws if the activity was started without any extras, so it should be launched
        // through createIntent.
        val bundle = intent.extras!!
        // Bundle.getInt returns 0 when the key is absent, so a missing source is reported as "0".
        val userFrom = bundle.getInt(EXTRA_USER_FROM)
        val event = StatEvent("f000_intro_show")
        event.value = userFrom.toString()
        StatReporter.report(event)
        showStartTime = System.currentTimeMillis()
    }

    fun initViews() {
        // The casts assume the layout set in onCreate has these ids as a ScrollView and a
        // LinearLayout; a mismatch throws ClassCastException.
        mScrollView = findViewById<View>(R.id.aac) as ScrollView
        val container = findViewById<View>(R.id.aa5) as LinearLayout
        mBottomView = findViewById(R.id.e4)
        val ads = AdsFragment()
        // Starts as true, so the first scroll with the section out of view fires onHidden, and
        // onShown only follows a previous hide.
        var isGoneVideoSpeed = true
        // Runs on every scroll change of the view tree, so all the rectangles below are rebuilt on
        // each event.
        mScrollView.viewTreeObserver.addOnScrollChangedListener {
            val bounds = Rect()
            mVideoView.getHitRect(bounds)
            mVideoSpeedView.getHitRect(bounds)
            var scrollBounds = Rect()
            // The drawing rect of the ScrollView is its visible area offset by the current scroll,
            // which is then tested against the hit rects of the anchor containers.
            mScrollView.getDrawingRect(scrollBounds)
            if (Rect.intersects(scrollBounds, bounds)) {
                if (!isGoneVideoSpeed) {
                    isGoneVideoSpeed = true
                    if (null != visibilityListener) {
                        visibilityListener!!.onShown()
                    }
                }

                if (pageLocation < 1) {
                    pageLocation = 1
                }
            } else {
                if (isGoneVideoSpeed) {
                    isGoneVideoSpeed = false
                    if (null != visibilityListener) {
                        visibilityListener!!.onHidden()
                    }
                }
            }

            //Other anchor points
            var glitchBounds = Rect()
            glitchView.getHitRect(glitchBounds)
            var waterMarkBounds = Rect()
            waterMarkView.getHitRect(waterMarkBounds)
            var adjustBounds = Rect()
            adjustView.getHitRect(adjustBounds)
            var hdBounds = Rect()
            hdView.getHitRect(hdBounds)
            var magicBounds = Rect()
            magicView.getHitRect(magicBounds)
            var musicBounds = Rect()
            musicView.getHitRect(musicBounds)
            var filterBounds = Rect()
            filterView.getHitRect(filterBounds)
            var textBounds = Rect()
            textView.getHitRect(textBounds)
            var stickerBounds = Rect()
            stickerView.getHitRect(stickerBounds)
            // Only the first matching branch runs per event, so pageLocation can rise by at most
            // one section per scroll callback. For example, with pageLocation 1 and both glitch
            // and watermark visible, one event sets it to 2, and the next event skips glitch (2 <
            // 2 is false) and sets it to 3.
            if (Rect.intersects(scrollBounds, glitchBounds) && pageLocation < 2) {
                pageLocation = 2
            } else if (Rect.intersects(scrollBounds, waterMarkBounds) && pageLocation < 3) {
                pageLocation = 3
            } else if (Rect.intersects(scrollBounds, adjustBounds) && pageLocation < 4) {
                pageLocation = 4
            } else if (Rect.intersects(scrollBounds, hdBounds) && pageLocation < 5) {
                pageLocation = 5
            } else if (Rect.intersects(scrollBounds, magicBounds) && pageLocation < 6) {
                pageLocation = 6
            } else if (Rect.intersects(scrollBounds, musicBounds) && pageLocation < 7) {
                pageLocation = 7
            } else if (Rect.intersects(scrollBounds, filterBounds) && pageLocation < 8) {
                pageLocation = 8
            } else if (Rect.intersects(scrollBounds, textBounds) && pageLocation < 9) {
                pageLocation = 9
            } else if (Rect.intersects(scrollBounds, stickerBounds) && pageLocation < 10) {
                pageLocation = 10
            }
        }
        mBottomView.setOnClickListener(this)
        val appbarBack = findViewById<View>(ResourceIds.vip_back_btn) as ZoomFrameLayout
        appbarBack.setOnClickListener(this)

        // Written each time the page's views are initialised; the value 2 is stored as is.
        AppManager.getInstance().getPrefStore().putInt(
            "key_vip_page_should_show",
            2
        )

        val keyCode = AppManager.getInstance().languageHelper.getCurrentLanguage()
        // Matches any current language code starting with "pt_BR". For those codes the bottom text
        // size is set from 5dp converted to pixels for this screen's density.
        if (keyCode.startsWith(ptBrLanguageCode)) {
            val bottomText = findViewById<View>(ResourceIds.vipPageBottomText) as SpecifiedBoldTextView
            bottomText.setTextSize(DensityUtils.dpToPx(this, 5f).toFloat())
        }
    }

    override fun onBackPressed() {
        finish()
        // overridePendingTransition must follow finish() directly so the closing animation
        // R.anim.at replaces the default one; the back button path in onClick does the same.
        overridePendingTransition(0, R.anim.at)
    }

    override fun onClick(v: View) {
        // Tapping the bottom view only reports a stat event here; the back button closes the page.
        if (v.id == R.id.e4) {
            StatReporter.report(StatEvent("c000_sub_intro_cli"))
        } else if (v.id == ResourceIds.vip_back_btn) {
            finish()
            overridePendingTransition(0, R.anim.at)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aj)
        // Applies the enter animations for this activity right after it opens.
        overridePendingTransition(R.anim.`as`, R.anim.ac)
        mFragmentManager = supportFragmentManager
        mFragmentManager.beginTransaction()
        // setContentView must come first because both initViews and setupFragments look up ids
        // from that layout, and trackIntroShow runs last so showStartTime is set after the page is
        // built.
        initViews()
        setupFragments()
        trackIntroShow()
    }

    override fun onDestroy() {
        super.onDestroy()
        StatReporter.report(StatEvent("c000_intro_close"))
        val showTime = StatEvent("c000_intro_show_time")
        // The start time becomes the duration; integer division then gives whole seconds, for
        // example 12,500 ms is reported as "12".
        showStartTime = System.currentTimeMillis() - showStartTime
        showTime.value = (showStartTime / 1000).toString()
        val location = StatEvent("c000_intro_location")
        location.value = pageLocation.toString()
        StatReporter.report(showTime)
        StatReporter.report(location)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Receives the edge-triggered visibility changes of the adjust/speed section from the scroll
     * listener.
     */
    interface VisibilityListener {
        fun onHidden()

        fun onShown()
    }

    companion object {
        private val ptBrLanguageCode = "pt_BR"
        private const val EXTRA_USER_FROM = "user_from"

        /**
         * Builds the launch intent carrying the source code that trackIntroShow reads and reports.
         */
        fun createIntent(context: Context, userFrom: Int): Intent {
            val intent = Intent(context, VipIntroduce::class.java)
            // Starting an activity from a non-Activity context, such as an application context,
            // requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra(EXTRA_USER_FROM, userFrom)
            return intent
        }
    }
}
