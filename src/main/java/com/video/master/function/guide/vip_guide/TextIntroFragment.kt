/*
 * Shows two horizontal rows of text that scroll slowly, in opposite directions, and cannot be
 * dragged. onViewCreated sets up both RecyclerViews, blocks their touch input and asks
 * VipItemBeanManager for resources. Beans typed text1 and text2 fill the top and bottom adapters.
 * A main-thread Handler moves the rows by re-posting MSG_START_SCROLL to itself. onResume or
 * arriving data starts that loop, onPause cuts it off, and it only moves once dataLoaded is set.
 */
package com.video.master.function.guide.vip_guide

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.video.master.base.adapter.BaseLinearLayoutManager
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.videolist.DividerGridItemDecoration
import com.video.master.utils.DensityUtils
import com.video.master.wowhttp.WowListDataLoader
import com.zalmevik.video.master.R
import com.zalmevik.video.master.ResourceIds

/**
 * 文字介绍Fragment
 */
class TextIntroFragment : VideoEditBaseFragment() {
    companion object {
        /**
         * Bean types compared against VipItemBean.type to pick which row a resource fills.
         */
        private const val TEXT_TOP_KEY = "text1"
        private const val TEXT_BOTTOM_KEY = "text2"

        private const val MSG_START_SCROLL = 0x0
        private const val MSG_STOP_SCROLL = 0x1


        /**
         * Base tick: the handler aims for one step every 2 * this, about 32 ms.
         */
        private const val SCROLL_INTERVAL_MS = 16L
    }

    /**
     * Set when either row receives data. Until then a start message is dropped without
     * rescheduling, so the loop only begins with a later start message.
     */
    private var dataLoaded = false

    /**
     * Fallback until onViewCreated reads the real width; the scroll step is derived from it.
     */
    private var screenWidth = 1080

    private lateinit var topAdapter: TextIntroAdapter
    private lateinit var bottomAdapter: TextIntroAdapter

    /**
     * Time of the previous step, used to take the handler's own lateness off the next delay.
     */
    private var lastScrollTime = System.currentTimeMillis()

    // 上下两行文字反向自动滚动，两个列表都在时才继续下一次滚动
    private val scrollHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                MSG_START_SCROLL -> {
                    if (dataLoaded) {
                        // Drops duplicate start messages, such as one from onResume plus one per
                        // loaded row, so only one self-posting chain keeps running.
                        removeMessages(MSG_START_SCROLL)
                        val rvTop = view?.findViewById<RecyclerView>(ResourceIds.textRecyclerviewTop)
                        val rvBottom = view?.findViewById<RecyclerView>(ResourceIds.textRecyclerviewBottom)
                        if (rvTop != null && rvBottom != null) {
                            // Integer step: a 1080 px wide screen gives 1080 / 550 = 1 px per
                            // tick, +1 for the top row and -1 for the bottom. Any width under 550
                            // gives a step of 0.
                            rvTop.scrollBy(screenWidth / 550, 0)
                            rvBottom.scrollBy(-screenWidth / 550, 0)

                            val currentTime = System.currentTimeMillis()
                            // Waits out the rest of a 32 ms window. If 20 ms passed since the last
                            // step the delay is 12 ms; if 40 ms passed, the result of -8 is
                            // clamped to 0.
                            val delayTime =
                                (2 * SCROLL_INTERVAL_MS - (currentTime - lastScrollTime)).takeIf { it >= 0L } ?: 0L
                            sendEmptyMessageDelayed(MSG_START_SCROLL, delayTime)
                            lastScrollTime=currentTime
                        }
                    }
                }
                MSG_STOP_SCROLL -> {
                    // Cancels the pending step; the chain ends because nothing re-posts it until
                    // the next start message.
                    removeMessages(MSG_START_SCROLL)
                }
            }
        }
    }

    // 屏蔽触摸，禁止手动滑动
    private class TopTouchBlocker : View.OnTouchListener {
        /**
         * Returning true consumes every touch event, so the list never sees drags or flings.
         */
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            return true
        }
    }

    private class BottomTouchBlocker : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            return true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ff, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Halts the loop while the page is paused; onResume starts it again.
        scrollHandler.sendEmptyMessage(MSG_STOP_SCROLL)
    }

    override fun onResume() {
        super.onResume()
        scrollHandler.sendEmptyMessage(MSG_START_SCROLL)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        screenWidth = DensityUtils.getScreenWidth(context)

        val topManager = BaseLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // reverseLayout is true here, so the bottom row lays its items out from the end, unlike
        // the top row.
        val bottomManager = BaseLinearLayoutManager(context, RecyclerView.HORIZONTAL, true)

        // Horizontal 6 dp gaps between items, with no edge, top or bottom gaps; the bottom row
        // gets an identical decoration built separately.
        val topDecoration = DividerGridItemDecoration.Builder().apply {
            setHorizontal(true)
            setDrawTop(false)
            setDrawBottom(false)
            setShowEdges(false)
            setSpacing(DensityUtils.dpToPx(this@TextIntroFragment.context!!, 6f))
            setMaxCount(Int.MAX_VALUE)
        }.build()

        val topData = arrayListOf("")
        val bottomData = arrayListOf("")
        // The bottom list's data is reversed before it is handed to the adapter.
        bottomData.reverse()

        val bottomDecoration = DividerGridItemDecoration.Builder().apply {
            setHorizontal(true)
            setDrawTop(false)
            setDrawBottom(false)
            setShowEdges(false)
            setSpacing(DensityUtils.dpToPx(this@TextIntroFragment.context!!, 6f))
            setMaxCount(Int.MAX_VALUE)
        }.build()


        //top
        val rvTop: RecyclerView = requireView().findViewById(ResourceIds.textRecyclerviewTop)
        rvTop.layoutManager = topManager
        rvTop.itemAnimator = DefaultItemAnimator()
        rvTop.setHasFixedSize(true)
        topAdapter = TextIntroAdapter(rvTop.context, topData)
        rvTop.adapter = topAdapter
        rvTop.addItemDecoration(topDecoration)

        // bottom
        val rvBottom: RecyclerView = requireView().findViewById(ResourceIds.textRecyclerviewBottom)
        rvBottom.layoutManager = bottomManager
        rvBottom.itemAnimator = DefaultItemAnimator()
        rvBottom.setHasFixedSize(true)
        bottomAdapter = TextIntroAdapter(rvBottom.context, bottomData)
        rvBottom.adapter = bottomAdapter
        rvBottom.addItemDecoration(bottomDecoration)

        screenWidth = DensityUtils.getScreenWidth(context)

        // Each matching bean replaces its row's data and starts the scroll loop. Repeated starts
        // collapse into one chain through the removeMessages step in the handler.
        VipItemBeanManager.getInstance().load(false, object : WowListDataLoader.ResourceListCallback<VipItemBean> {
            override fun onResult(isSuccess: Boolean, cachedData: MutableList<VipItemBean>?) {
                // Ignores results that arrive after the fragment has lost its context.
                context ?: return
                cachedData?.forEach {
                    if (it.type== TEXT_TOP_KEY){
                        topAdapter.setData(it.paths)
                        dataLoaded = true
                        scrollHandler.sendEmptyMessage(MSG_START_SCROLL)
                    }else if (it.type== TEXT_BOTTOM_KEY){
                        bottomAdapter.setData(it.paths)
                        dataLoaded= true
                        scrollHandler.sendEmptyMessage(MSG_START_SCROLL)
                    }
                }
            }

            override fun onFailure() {

            }
        })

        // With both blockers in place, the handler's scrollBy calls are the only source of motion.
        requireView().findViewById<RecyclerView>(ResourceIds.textRecyclerviewTop).setOnTouchListener(TopTouchBlocker())
        requireView().findViewById<RecyclerView>(ResourceIds.textRecyclerviewBottom).setOnTouchListener(BottomTouchBlocker())

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
