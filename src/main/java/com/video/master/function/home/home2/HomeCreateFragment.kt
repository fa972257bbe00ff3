/*
 * Builds a home screen grid of four function tiles, each with an icon and a title, and sends tile
 * taps to a click callback taken from a view model scoped to the host activity. Two lists kept in
 * step, styleItems (function key and 1-based sort slot) and iconResIds (a drawable id or an image
 * URL), fill slots 0 to 3, and refreshViews draws them into the four icon and title views. The
 * defaults come from initStyleData and are then overwritten per slot by entrance banners from
 * HomeBannerLoader. Two ImageFlipper loops are started once the view exists and are stopped in
 * onDestroy.
 */
package com.video.master.function.home.home2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.home.banner.HomeBannerLoader
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.video.master.base.fragment.BaseFragment
import com.video.master.function.edit.view.SpecifiedTextView
import com.video.master.function.home.SelfPoseActivity
import com.video.master.function.home.listener.ViewClickListener
import com.video.master.statistics.inner.StatBuilder
import com.video.master.utils.logging.DebugLog
import com.zalmevik.video.master.R
import com.zalmevik.video.master.ResourceIds
import com.zalmevik.video.master.databinding.HomeCreateEditStyleConfigLayoutBinding

class HomeCreateFragment : BaseFragment(), View.OnClickListener {
    private lateinit var editConfigLayoutBinding: HomeCreateEditStyleConfigLayoutBinding
    private var firstLooper: ImageFlipper? = null
    private var secondLooper: ImageFlipper? = null
    private var clickListener: ViewClickListener? = null

    private var titleViews = arrayListOf<SpecifiedTextView>()
    private var iconViews = arrayListOf<ImageView>()
    /**
     * Typed as Any so one slot can hold either a drawable resource id or a banner URL string,
     * since Glide loads both.
     */
    private val iconResIds = arrayListOf<Any>()
    private val styleItems = arrayListOf<FunctionItem>()

    //分发点击事件
    private fun dispatchClick(view: View) {
        // Clicks from views other than the four tile layouts keep "edit" and fall through to the
        // empty branch, so they do nothing here.
        var key = "edit"
        if (view == editConfigLayoutBinding.firstZoomRelativeLayout) {
            // Tile position maps straight to a list index, so styleItems must hold at least four
            // entries whenever a tile can be clicked.
            key = styleItems[0].function
        } else if (view == editConfigLayoutBinding.secondZoomRelativeLayout) {
            key = styleItems[1].function
        } else if (view == editConfigLayoutBinding.thirdZoomRelativeLayout) {
            key = styleItems[2].function
        } else if (view == editConfigLayoutBinding.zoomLinearLayout) {
            key = styleItems[3].function
        }

        // Keys are trimmed first, so a banner config such as " camera" still matches; keys not
        // listed here do nothing.
        when (key.trim()) {
            "camera" -> clickListener?.onShootClicked(view)
            "glitch" -> clickListener?.onArtClicked(view)
            "art" -> clickListener?.onSettingsClicked(view)
            "magic" -> clickListener?.onMusicClicked(view)
            "music" -> clickListener?.onRateClicked(view)
            "theme" -> clickListener?.onGlitchClicked(view)
            "edit" -> {
            }
            else -> {
            }
        }
    }

    // 首页顺序排序
    private fun initStyleData() {
        // Clearing both lists before adding keeps them at exactly four entries with matching
        // indices, even if this runs again.
        styleItems.clear()
        iconResIds.clear()
        styleItems.add(FunctionItem("art", "1"))
        styleItems.add(FunctionItem("camera", "2"))
        styleItems.add(FunctionItem("theme", "3"))
        styleItems.add(FunctionItem("magic", "4"))

        iconResIds.add(R.drawable.a04)
        iconResIds.add(R.drawable.a2j)
        iconResIds.add(R.drawable.a2n)
        iconResIds.add(R.drawable.a0j)
    }

    private fun getTitleForFunction(function: String): String {
        when (function.trim()) {
            "camera" -> return resources.getString(R.string.home_capture)
            "glitch" -> return resources.getString(R.string.edit_glitch)
            "art" -> return resources.getString(R.string.art_filter)
            "magic" -> return resources.getString(R.string.edit_magic)
            "music" -> return resources.getString(R.string.edit_music)
            "theme" -> return resources.getString(R.string.home_photo_show)
            else -> {
                // An unknown key, such as the FunctionItem default "-1", shows a blank title
                // rather than failing.
                return ""
            }
        }
    }

    private fun getViewModel(): HomeFunction2ViewModel {
        // Scoped to the activity, so this fragment shares the view model instance, and its
        // callback, with the host activity.
        return ViewModelProviders.of(activity!!).get(HomeFunction2ViewModel::class.java)
    }

    private fun refreshViews() {
        var i = 0
        for (view in iconViews) {
            // Walks the three lists in parallel by index, so iconResIds, titleViews and styleItems
            // must have at least as many entries as iconViews.
            Glide.with(this).load(iconResIds.get(i)).into(view)
            titleViews[i].setText(getTitleForFunction(styleItems[i].function))
            i++
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.yq -> clickListener?.onSlideClicked(view)
            // Sends the statistics event before opening SelfPoseActivity, so the event is still
            // recorded when the activity starts.
            R.id.a0p -> {
                StatBuilder.create("c000_ageing_open").send()
                SelfPoseActivity.startWithEntrance(requireActivity(), 0, 21)
            }
            else -> dispatchClick(view)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Four placeholder entries make styleItems and iconResIds the right size from creation;
        // initStyleData later replaces them.
        for (i in 0 until 4) {
            iconResIds.add("")
            styleItems.add(FunctionItem())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Read before inflation, so clicks go to whatever callback the view model holds at this
        // time.
        clickListener = getViewModel().callback
        editConfigLayoutBinding = DataBindingUtil.inflate(layoutInflater, R.layout.fm, container, false)
        return editConfigLayoutBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        iconViews = arrayListOf(
                requireView().findViewById<ImageView>(ResourceIds.iv_home_edit),
                requireView().findViewById<ImageView>(ResourceIds.iv_home_camera),
                requireView().findViewById<ImageView>(ResourceIds.iv_home_slideshow),
                requireView().findViewById<ImageView>(ResourceIds.iv_home_fxprese)
        )
        titleViews = arrayListOf(
                requireView().findViewById<SpecifiedTextView>(ResourceIds.tv_home_edit),
                requireView().findViewById<SpecifiedTextView>(ResourceIds.tv_home_camera),
                requireView().findViewById<SpecifiedTextView>(ResourceIds.tv_home_slideshow),
                requireView().findViewById<SpecifiedTextView>(ResourceIds.tv_home_fxpreset)
        )
        //添加首页四个图标
        initStyleData()
        // Draws the local defaults straight away, so the grid shows before any banner data
        // arrives.
        refreshViews()

        HomeBannerLoader.bannerFetcher.getData().observe(this, Observer {
            if (!it.isNullOrEmpty()) {
                for (banner in it) {
                    if (banner.isEntrance) {
                        try {
                            if (!banner.url.isNullOrEmpty()) {
                                val jsonStr = banner.ext;
                                if (jsonStr != null && jsonStr.isNotEmpty()) {
                                    val config = Gson().fromJson(jsonStr, FunctionItem::class.java)
                                    // The 1-based sort picks the slot: sort "2" removes index 1
                                    // and inserts the config there, and the URL goes into the same
                                    // index of iconResIds. A sort of "0", "5" or a non-number
                                    // throws before either list changes, and the catch below skips
                                    // that banner.
                                    styleItems.removeAt(Integer.parseInt(config.sort) - 1)
                                    styleItems.add(Integer.parseInt(config.sort) - 1, config)
                                    iconResIds.removeAt(Integer.parseInt(config.sort) - 1)
                                    iconResIds.add(Integer.parseInt(config.sort) - 1, banner.url)
                                }
                            }
                        } catch (e: Exception) {
                            // One bad banner is logged and skipped, and the loop goes on with the
                            // rest.
                            DebugLog.verbose("DebugTest", "出错了!")
                        }
                    }
                }
                // Redraws only when the banner list is not empty; a later banner with the same
                // sort overwrites an earlier one.
                refreshViews()
            }
        })

        editConfigLayoutBinding.firstGifImageView.setImageResource(R.drawable.t3)
        editConfigLayoutBinding.secondGifImageView.setImageResource(R.drawable.yc)
        editConfigLayoutBinding.firstZoomRelativeLayout.setOnClickListener(this)
        editConfigLayoutBinding.secondZoomRelativeLayout.setOnClickListener(this)
        editConfigLayoutBinding.thirdZoomRelativeLayout.setOnClickListener(this)
        editConfigLayoutBinding.zoomLinearLayout.setOnClickListener(this)
        editConfigLayoutBinding.relativeLayout.setOnClickListener(this)
        editConfigLayoutBinding.secondGifImageView.setOnClickListener(this)
        editConfigLayoutBinding.firstGifImageView.setOnClickListener(this)
        // Each flipper is built from two view ids inside the inflated root and a period value, and
        // it only starts flipping after scheduleFlip.
        firstLooper = ImageFlipper.create(editConfigLayoutBinding.root, R.id.za, R.id.zb, 5200)
        secondLooper = ImageFlipper.create(editConfigLayoutBinding.root, R.id.zd, R.id.ze, 2370)
        firstLooper?.scheduleFlip()
        secondLooper?.scheduleFlip()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Flipping is stopped here in onDestroy, not in onDestroyView.
        firstLooper?.stopFlip()
        secondLooper?.stopFlip()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // 用于解析 首页动态配置item
    class FunctionItem constructor(val function: String = "-1", val sort: String = "-1") {}
}
