/*
 * Hosts the second home screen: it inflates a data-bound layout, gets the activity-scoped
 * HomeFunction2ViewModel and places a HomeCreateFragment and one HomeVipFragment into two
 * containers. The VIP fragment's state follows the view model's visibleLiveData, and a scroll
 * listener fades the top bar in. Two ViewMoveAnimator floaters start once the view exists and are
 * paused, resumed and cancelled with the fragment's lifecycle. Each resume compares isDebugOnly()
 * with the value recorded when the view was built and replaces the create section if they differ.
 */
package com.video.master.function.home.home2

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.widget.NestedScrollView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.video.master.common.ui.zoom.ZoomFrameLayout
import com.video.master.function.isDebugOnly
import com.video.master.utils.DensityUtils
import com.video.master.utils.ViewMoveAnimator
import com.video.master.utils.logging.DebugLog
import com.video.master.utils.replaceFragment
import com.zalmevik.video.master.R
import com.zalmevik.video.master.ResourceIds
import com.zalmevik.video.master.databinding.HomeFunction2FragmentBinding

class HomeFunction2Fragment : Fragment() {
    /**
     * Holds the isDebugOnly() result from the last time the create section was placed, so onResume
     * can tell whether it has to rebuild that section.
     */
    private var lastUserType: Boolean = false
    private lateinit var viewModel: HomeFunction2ViewModel
    private var redFloater: ViewMoveAnimator? = null
    private var purpleFloater: ViewMoveAnimator? = null
    /**
     * Built once per fragment instance and reused, so every setVipState call from the observer
     * reaches the same fragment that onCreateView places into its container.
     */
    private val vipFragment = HomeVipFragment.createInstance()

    companion object Factory {
        fun create(): HomeFunction2Fragment {
            return HomeFunction2Fragment()
        }
    }

    private fun setupSettingClick() {
        requireView().findViewById<ZoomFrameLayout>(ResourceIds.home_setting_img)
            .setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The handler is nullable and set from outside, so a click does nothing
                        // until something assigns it on the shared view model.
                        viewModel.handler?.onDataRefresh()
                    }
                }
            )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupSettingClick()
        // This depends on onCreateView having already assigned the lateinit viewModel.
        observeViewModel()
        setupFloatingViews()
    }

    private fun setupFloatingViews() {
        // 创建 ViewMoveAnimator 实例
        redFloater = ViewMoveAnimator()
        purpleFloater = ViewMoveAnimator()

        val redView = requireView().findViewById<ImageView>(ResourceIds.iv_red)
        val purpleView = requireView().findViewById<ImageView>(ResourceIds.iv_purple)
        // Offsets are in dp and converted to pixels: the red view moves by (-30, -40) and the
        // purple view by (50, -50).
        redFloater?.moveTo(redView,DensityUtils.dpToPx(context,-30f),DensityUtils.dpToPx(context,-40f))
        purpleFloater?.moveTo(purpleView,DensityUtils.dpToPx(context,50f),DensityUtils.dpToPx(context,-50f))
    }

    fun observeViewModel() {
        viewModel.visibleLiveData.observe(this, Observer {
            vipFragment.setVipState(it == true)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding: HomeFunction2FragmentBinding = DataBindingUtil.inflate(
            layoutInflater,
            R.layout.fq,
            container,
            false
        )
        // The view model is scoped to the activity, so every fragment of that activity that asks
        // for it gets this same instance and its handler and LiveData.
        viewModel = ViewModelProviders.of(activity!!).get(HomeFunction2ViewModel::class.java)
        binding.setTitle(viewModel.tag)
        // Fades the top bar in over the first 157dp of scrolling
        val scrollListener = NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY != 0) {
                // Once the scroll passes 157dp, the bar gets the solid colour #FAFAFA, which is
                // the same 250,250,250 used for the partial fade.
                if (scrollY > DensityUtils.dpToPx(context, 157f)) {
                    binding.root.findViewById<View>(R.id.d9).setBackgroundColor(Color.parseColor("#FAFAFA"))
                } else {
                    // The alpha grows linearly with scroll distance. For example, a scroll of half
                    // of 157dp gives 0.5 × 255 = 127.5, which toInt() turns into 127.
                    val alpha = scrollY.toFloat() / DensityUtils.dpToPx(context, 157f) * 255
                    binding.root.findViewById<View>(R.id.d9).setBackgroundColor(Color.argb(alpha.toInt(), 250, 250,250))
                }

            } else {
                // At the very top the bar is fully transparent.
                binding.root.findViewById<View>(R.id.d9).setBackgroundColor(Color.TRANSPARENT)
            }

        }
        binding.scrollView.setOnScrollChangeListener(scrollListener)
        // Records the value the initial HomeCreateFragment was built for.
        lastUserType = isDebugOnly()
        replaceFragment(HomeCreateFragment(), R.id.hx)
        replaceFragment(vipFragment, R.id.ars)
        return binding.root
    }


    override fun onDestroy() {
        super.onDestroy()
        // The floaters are only cancelled here, after the pause and resume calls they receive
        // during the lifecycle.
        redFloater?.cancel()
        purpleFloater?.cancel()
    }

    override fun onPause() {
        super.onPause()
        redFloater?.pause()
        purpleFloater?.pause()
    }

    override fun onResume() {
        super.onResume()
        // If the isDebugOnly() result changed while the fragment was away, record the new value
        // and put a fresh HomeCreateFragment into the same container.
        if (lastUserType != isDebugOnly()) {
            DebugLog.verbose("HomeFunction2Activity", "用户类型改变，修改CREATE布局")
            lastUserType = isDebugOnly()
            replaceFragment(HomeCreateFragment(), R.id.hx)
        }
        redFloater?.resume()
        purpleFloater?.resume()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
