/*
 * Hosts a two-column grid of template videos and keeps their playback in step with fragment state
 * and scrolling. onCreate builds the adapter and subscribes to the repository's template data with
 * this fragment as lifecycle owner. Each delivery replaces templateList, hands it to the adapter,
 * re-registers the click handler and refreshes the grid. onViewCreated wires the RecyclerView and
 * a scroll listener that pauses cells while the list moves and resumes them when it stops.
 * Visibility hints, resume and destroy are passed on to the adapter's bulk start, stop and release
 * calls.
 */
package com.video.master.stuck

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.stats.StatReporter
import com.video.master.function.template.entity.TemplateListData
import com.video.master.function.template.repo.TemplateRepository
import com.video.master.utils.getOrNull
import com.zalmevik.video.master.R
import com.zalmevik.video.master.ResourceIds

class StuckListFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance(modelId: String): StuckListFragment {
            val fragment = StuckListFragment()
            val args = Bundle()
            // The id is kept in the fragment arguments under this key.
            args.putString("VideoRawList", modelId)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var layoutManager: GridLayoutManager
    private var templateList: ArrayList<TemplateListData> = ArrayList()
    private var stuckAdapter: StuckListAdapter? = null

    private var userVisible = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getString("VideoRawList")

        stuckAdapter = StuckListAdapter()
        // Pairs with the adapter's getItemId, which uses the position as the id.
        stuckAdapter?.setHasStableIds(true)
        layoutManager = GridLayoutManager(context, 2)
        // Data can arrive before the view exists; the observer sets it on the adapter directly,
        // and onViewCreated repeats the hand-off for each new view.
        TemplateRepository.templateFetcher.getData().observe(
            this,
            TemplateListObserver(this)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dv, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases every tracked player when the fragment itself is destroyed, not when only its
        // view goes away.
        releaseVideos()
    }

    fun pausePlayingVideos() {
        stuckAdapter?.pausePlayingVideos()
    }

    fun releaseVideos() {
        stuckAdapter?.releaseVideos()
    }

    fun playIdleVideos() {
        stuckAdapter?.playIdleVideos()
    }

    fun startIdleVideos() {
        stuckAdapter?.startIdleVideos()
    }

    fun stopPlayingVideos() {
        stuckAdapter?.stopPlayingVideos()
    }

    override fun onResume() {
        super.onResume()
        stuckAdapter?.startIdleVideos()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passes on the list gathered so far, since the observer may have delivered it before this
        // view was created.
        stuckAdapter?.templateList = (this.templateList)
        // A new manager is built for each view because a LayoutManager already attached to one
        // RecyclerView cannot be attached to another.
        layoutManager = GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(ResourceIds.recycler_view).run {
            layoutManager = this@StuckListFragment.layoutManager
            addItemDecoration(TemplateDecoration())
            // Cleared before the adapter is set, so cells attached in the first layout may start
            // playing.
            stuckAdapter?.scrolling = false
            adapter = stuckAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // 0: idle, 1: dragging, 2: settling
                    when (newState) {
                        0 -> {
                            stuckAdapter?.scrolling = false
                            playIdleVideos()
                        }
                        1, 2 -> {
                            // The flag keeps onViewAttachedToWindow from starting cells that
                            // scroll into view mid-gesture.
                            stuckAdapter?.scrolling = true
                            pausePlayingVideos()
                        }
                        else -> {
                        }
                    }
                }
            })
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.userVisible = isVisibleToUser
        stuckAdapter?.scrolling = isVisibleToUser
        if (this.userVisible) {
            startIdleVideos()
        } else {
            stopPlayingVideos()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private class TemplateListObserver(var contentListFragment: StuckListFragment) :
        Observer<List<TemplateListData>?> {
        override fun onChanged(t: List<TemplateListData>?) {
            contentListFragment.templateList = t as ArrayList<TemplateListData>
            contentListFragment.stuckAdapter?.templateList = (contentListFragment.templateList)
            // The listener is set again on every delivery, replacing the previous one; it reads
            // templateList at click time, so it uses the latest list.
            contentListFragment.stuckAdapter?.setOnItemClickListener(object : StuckListAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    // Returns quietly if the fragment is no longer attached.
                    val context = contentListFragment.context?:return
                    // Grid playback is stopped before the detail screen opens.
                    this@TemplateListObserver.contentListFragment.stuckAdapter?.stopPlayingVideos()
                    // An out-of-range position yields null, so the report then carries a null id.
                    val data = contentListFragment.templateList.getOrNull(position)
                    StatReporter.report("c000_funny_detail_ent", data?.id, "3")
                    StuckContentActivity.start(
                        context,
                        contentListFragment.templateList,
                        position,
                        contentListFragment.resources.getString(R.string.template_title)
                    )
                }
            })
            contentListFragment.stuckAdapter?.notifyDataSetChanged()
        }
    }
}
