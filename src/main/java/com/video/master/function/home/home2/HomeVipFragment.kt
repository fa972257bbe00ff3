/*
 * Shows the home screen's VIP page: it inflates a data-bound layout backed by an activity-scoped
 * HomeVipViewModel, wires the card taps and loads banner GIFs into three image slots. Taps on the
 * VIP and new cards go to the handler held by the shared HomeFunction2ViewModel, while the power
 * card and the top frame start activities directly. The VIP flag can arrive before the view
 * exists, so it is cached in isVip and applied again in onViewCreated. Each visibility change ends
 * with updatePadding so the bottom inset matches the cards that are left. Banner observers are
 * bound to the fragment's lifecycle.
 */
package com.video.master.function.home.home2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.home.banner.HomeBannerLoader
import app.stats.StatReporter
import com.cs.bd.commerce.util.DrawUtils
import com.video.master.baseconfig.bean.HomeBannerConfig
import com.video.master.common.ui.zoom.ZoomFrameLayout
import com.video.master.function.joke.entry.FaceJokeEntranceActivity
import com.video.master.function.magicvideo.entity.ArtDownloadStatus
import com.video.master.function.superpower.SuperPowerStoreActivity
import com.video.master.utils.GifImageUtils
import com.video.master.utils.getOrNull
import com.video.master.utils.logging.DebugLog
import com.zalmevik.video.master.ResourceIds
import com.zalmevik.video.master.R
import com.zalmevik.video.master.databinding.HomeVipFragmentBinding

class HomeVipFragment() : Fragment() {

  private lateinit var homeVipBinding: HomeVipFragmentBinding

  private lateinit var viewModel: HomeVipViewModel

  /**
   * Last value passed to setVipState, kept so a call made before inflation still takes effect once
   * the view exists.
   */
  private var isVip: Boolean = false

  // Bottom padding is only needed when both the "new" and "power" cards are hidden.
  private fun updatePadding() {
    if (homeVipBinding.root.findViewById<ZoomFrameLayout>(ResourceIds.cardViewNew).visibility == View.GONE &&
        homeVipBinding.root.findViewById<ZoomFrameLayout>(ResourceIds.cardViewPower).visibility == View.GONE) {
      // dip2px turns 50dp into pixels for the screen density; the else branch clears the inset
      // again once either card is showing.
      homeVipBinding.root.setPadding(0, 0, 0, DrawUtils.dip2px(50f))
    } else {
      homeVipBinding.root.setPadding(0, 0, 0, 0)
    }
  }

  /**
   * Watches the shared banner list and, for each of up to three template entries, starts a
   * download and shows the GIF once that download reports state 0. Each emission of the list
   * repeats the loads and adds new observers.
   */
  private fun observeBanners() {
    val fetcher = HomeBannerLoader.bannerFetcher
    fetcher.getData().observe(this, object : Observer<List<HomeBannerConfig>?> {
      override fun onChanged(t: List<HomeBannerConfig>?) {
        if (t == null) {
          return
        }
        // Keeps template entries with a non-empty URL in list order; e.g. [template A, plain B,
        // template C] gives [A, C], so A fills the top slot, C the middle, and the bottom slot is
        // left as it was.
        val urlList = arrayListOf<String>()
        t.forEach {
          if (it.isTemplate && !it.url.isNullOrEmpty()) {
            urlList.add(it.url!!)
          }
        }
        // getOrNull yields null for missing positions, so the let blocks below skip slots that
        // have no URL.
        val templateUrl = urlList.getOrNull(0)
        val magicUrl = urlList.getOrNull(1)
        val thirdUrl = urlList.getOrNull(2)
        templateUrl?.let {
          // The loader may return null instead of LiveData, and then no observer is added; the GIF
          // is read from the loader's templatePath, not from the status object.
          HomeBannerLoader.loadTemplateBanner(templateUrl)?.observe(this@HomeVipFragment, object : Observer<ArtDownloadStatus?> {
            override fun onChanged(t: ArtDownloadStatus?) {
              if (t != null && t.state == 0) {
                GifImageUtils.setGifFromPath(homeVipBinding.gifTop, HomeBannerLoader.templatePath)
              }
            }
          })
        }
        magicUrl?.let {
          HomeBannerLoader.loadMagicBanner(magicUrl)?.observe(this@HomeVipFragment, object : Observer<ArtDownloadStatus?> {
            override fun onChanged(t: ArtDownloadStatus?) {
              if (t != null && t.state == 0) {
                GifImageUtils.setGifFromPath(homeVipBinding.gifMiddle, HomeBannerLoader.magicPath)
              }
            }
          })
        }
        thirdUrl?.let {
          HomeBannerLoader.loadThirdBanner(thirdUrl)?.observe(this@HomeVipFragment, object : Observer<ArtDownloadStatus?> {
            override fun onChanged(t: ArtDownloadStatus?) {
              if (t != null && t.state == 0) {
                GifImageUtils.setGifFromPath(homeVipBinding.gifBottom, HomeBannerLoader.thirdPath)
              }
            }
          })
        }
      }
    })
  }

  /**
   * Shows or hides the VIP and new cards together, then for VIP users lets config.isShowNew decide
   * the new card. E.g. isVip=false hides both cards, so the padding becomes 50dp if the power card
   * is also gone.
   */
  fun setVipState(isVip: Boolean) {
    this.isVip = isVip
    // Before onCreateView there is no binding; onViewCreated calls this again with the cached
    // flag.
    if (!::homeVipBinding.isInitialized) return
    val visible = if(isVip) View.VISIBLE else View.GONE
    homeVipBinding.root.findViewById<ZoomFrameLayout>(ResourceIds.cardViewVip).visibility = visible
    homeVipBinding.root.findViewById<ZoomFrameLayout>(ResourceIds.cardViewNew).visibility = visible
    if (this.isVip && ::viewModel.isInitialized) {
      if (viewModel.config.isShowNew) {
        homeVipBinding.root.findViewById<ZoomFrameLayout>(ResourceIds.cardViewNew).visibility = View.VISIBLE
      } else {
        homeVipBinding.root.findViewById<ZoomFrameLayout>(ResourceIds.cardViewNew).visibility = View.GONE
      }
      updatePadding()
    } else {
      updatePadding()
    }
  }

  /**
   * Only the top and middle GIFs are stopped here and restarted in onResume, and both calls read
   * the binding set in onCreateView.
   */
  override fun onPause() {
    super.onPause()
    GifImageUtils.stopGif(homeVipBinding.gifTop)
    GifImageUtils.stopGif(homeVipBinding.gifMiddle)
  }

  override fun onResume() {
    super.onResume()
    GifImageUtils.startGif(homeVipBinding.gifTop)
    GifImageUtils.startGif(homeVipBinding.gifMiddle)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    homeVipBinding = DataBindingUtil.inflate(layoutInflater, R.layout.fr, container, false)
    // Scoped to the activity, so this instance and its config are shared with other users of that
    // activity's provider; the fragment must be attached at this point.
    viewModel = ViewModelProviders.of(activity!!).get(HomeVipViewModel::class.java)
    DebugLog.verbose("HomePageManager", "HomePageData = ${viewModel.config}")
    if (viewModel.config != null) {
      homeVipBinding.setViewModel(viewModel)
      homeVipBinding.root.run {
        if (viewModel.config.isShowNew) {
          findViewById<ZoomFrameLayout>(ResourceIds.cardViewNew).visibility = View.VISIBLE
        } else {
          findViewById<ZoomFrameLayout>(ResourceIds.cardViewNew).visibility = View.GONE
        }
      }
    }
    // Its handler is read at click time, so a handler set later is still used; while it is null a
    // tap does nothing.
    val function2ViewModel = ViewModelProviders.of(activity!!).get(HomeFunction2ViewModel::class.java)
    homeVipBinding.root.findViewById<ZoomFrameLayout>(ResourceIds.cardViewVip).setOnClickListener(object : View.OnClickListener {

      override fun onClick(v: View?) {
        function2ViewModel.handler?.onVipLayoutClick(homeVipBinding.root.findViewById<ZoomFrameLayout>(ResourceIds.cardViewVip))
      }
    })
    homeVipBinding.root.findViewById<ZoomFrameLayout>(ResourceIds.cardViewNew).setOnClickListener(object : View.OnClickListener {

      override fun onClick(v: View?) {
        function2ViewModel.handler?.onNewLayoutClick(homeVipBinding.root.findViewById<ZoomFrameLayout>(ResourceIds.cardViewNew))
      }
    })

    homeVipBinding.root.findViewById<ZoomFrameLayout>(ResourceIds.cardViewPower).setOnClickListener(object : View.OnClickListener {

      override fun onClick(v: View?) {
        // The host must be a HomeFunction2Activity, because the store's result comes back to it
        // under request code 174.
        val homeActivity = activity as HomeFunction2Activity
        homeActivity.startActivityForResult(SuperPowerStoreActivity.createIntent(homeActivity), 174)
      }
    })
    homeVipBinding.zoomFrameTop.setOnClickListener(object : View.OnClickListener {

      override fun onClick(v: View?) {
        StatReporter.report("c000_hp_funny_ent")
        FaceJokeEntranceActivity.start(activity)
      }
    })
    observeBanners()
    return homeVipBinding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Applies the flag cached by any setVipState call made before the binding existed.
    setVipState(isVip)
  }

  companion object {

    /**
     * Factory used in place of the constructor.
     */
    fun createInstance() = HomeVipFragment()
  }
}
