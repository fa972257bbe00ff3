/*
 * Shows a horizontal gallery of templates from the launch intent and plays the video of the item
 * that settles fully in view. start() packs the list, title and initial position into the intent.
 * initViews reads them, wires the adapter, GalleryHelper and scroll listener, and reports stats
 * for the back and select buttons. Scroll state drives playback: dragging pauses all videos, and
 * going idle picks the first fully visible item, sets it as the adapter's center and plays it
 * through playItemInView. The activity pauses playback in onPause, resumes it in onResume and
 * releases the players in onDestroy.
 */
package com.video.master.stuck

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.stats.StatReporter
import com.video.master.base.activity.BaseActivity
import com.video.master.function.edit.view.SpecifiedTextView
import com.video.master.function.template.editpage.base.TemplateEditState
import com.video.master.function.template.entity.TemplateListData
import com.video.master.function.videolist.VideoListFragmentActivity
import com.video.master.stuck.galleryrecyclerview.GalleryHelper
import com.video.master.stuck.galleryrecyclerview.SpeedRecyclerView
import com.video.master.utils.getOrNull
import com.zalmevik.video.master.R

class StuckContentActivity : BaseActivity() {
    companion object {
        /**
         * Lives in the companion, so it is shared by every instance and outlives the activity;
         * initViews overwrites it from the intent on each creation.
         */
        var mCurrentPosition = 0
        /**
         * Main-looper handler for the delayed first-play update posted in initViews.
         */
        private var mainHandler = Handler(Looper.getMainLooper())
        fun start(context: Context, templateListData: ArrayList<TemplateListData>, initialPosition: Int, pageTitle: String) {
            val intent = Intent(context, StuckContentActivity::class.java)
            intent.putParcelableArrayListExtra("TemplateListData_tag", templateListData)
            intent.putExtra("title", pageTitle)
            intent.putExtra("position_tag", initialPosition)
            context.startActivity(intent)
        }
    }

    private var templateListData: ArrayList<TemplateListData> = ArrayList()

    //记录当前选中的position位置
    private var selectedPosition: Int = -1
    /**
     * -1 means none yet. The idle handler compares it with the new position to skip replaying an
     * item whose video is already playing.
     */
    private var pendingPosition: Int = -1  // 记录待播放位置
    private lateinit var templateContentAdapter: TemplateContentAdapter
    private lateinit var manager: LinearLayoutManager

    private fun initViews() {
        mCurrentPosition = intent.getIntExtra("position_tag", 0)
        // Throws if the intent lacks the list, so this screen must be launched through start().
        templateListData = intent.getParcelableArrayListExtra("TemplateListData_tag")!!

        val pageTitle = intent.getStringExtra("title")
        findViewById<SpecifiedTextView>(R.id.tv_title).text = pageTitle
        templateContentAdapter = TemplateContentAdapter(mCurrentPosition)
        templateContentAdapter.setHasStableIds(true)

        templateContentAdapter.setDataList(templateListData)

        val itemCount = templateListData.size
        manager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }

        // 初始化 GalleryHelper 来实现画廊效果
        GalleryHelper().apply {
            setInitialPosition(mCurrentPosition) // 设置初始位置
            attachToRecyclerView(findViewById<SpeedRecyclerView>(R.id.recycler_view), manager) // 绑定到 RecyclerView
        }
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = manager
        findViewById<RecyclerView>(R.id.recycler_view).adapter = templateContentAdapter
        findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(scrollListener)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // getOrNull keeps this report from throwing when the position is outside the list;
                // the ID is then reported as null.
                val templateListDetailBean = templateListData.getOrNull(mCurrentPosition)
                StatReporter.report(
                    "c000_funny_beat_back",
                    templateListDetailBean?.id,
                    "3"
                )
                finish()
            }

        })

        // 设置按钮点击事件监听器
        findViewById<Button>(R.id.btn_select_style).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Uses get, so mCurrentPosition must be inside the list when select is tapped.
                val templateListDetailBean: TemplateListData = templateListData.get(mCurrentPosition)
                val pageNum = templateListDetailBean.pnum
                val intent = VideoListFragmentActivity.newPhotoIntent(
                    this@StuckContentActivity,
                    18, pageNum,
                    null
                )

                StatReporter.report(
                    "c000_funny_template_select", templateListDetailBean.id, "3"
                )
                intent.putExtra("key_video_edit_resource_name", templateListDetailBean.id)
                TemplateEditState.putExtras(intent, templateListDetailBean)
                startActivity(intent)
            }
        })


        val templateListDetailBean = templateListData.getOrNull(mCurrentPosition)
        StatReporter.report(
            "f000_funny_example_show",
            templateListDetailBean?.id,
            "3"
        )
        // Delayed 400 ms so the RecyclerView can lay out and bind the holder for the initial
        // position. The cast is nullable, so a holder that is still missing at that point is
        // skipped.
        mainHandler.postDelayed(object : Runnable {
            override fun run() {
                val currentViewHolder =
                    findViewById<SpeedRecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(mCurrentPosition) as TemplateContentAdapter.ViewHolder?
                currentViewHolder?.getVideoView()?.updatePosition(mCurrentPosition)
            }

        }, 400L)

    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            // 滑动时停止播放视频
            templateContentAdapter.setPlaybackEnabled(false)
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> {
                    // 滑动停止后获取第一个完全可见的项目位置
                    val currentPosition = manager.findFirstCompletelyVisibleItemPosition()
                    // NO_POSITION (-1) comes back while no card is fully visible, for example
                    // midway between two cards, and nothing is played then.
                    if (currentPosition == RecyclerView.NO_POSITION) return

                    // 防重复处理：如果相同位置且视频正在播放则跳过
                    if (pendingPosition == currentPosition) {
                        // Example: if the list settles on item 3 twice in a row and its video is
                        // already playing, the handler returns here without touching the adapter.
                        val viewHolder =
                            recyclerView.findViewHolderForAdapterPosition(currentPosition) as TemplateContentAdapter.ViewHolder?
                        if (viewHolder?.getVideoView()?.isPlaying == true) return
                    }

                    // 记录待处理位置
                    pendingPosition = currentPosition

                    if (currentPosition < 0) return
                    // A new position updates both the shared mCurrentPosition and
                    // selectedPosition, while the same position only replays. Both branches set
                    // the center and play, so they differ only in these state updates.
                    if (currentPosition != selectedPosition) {
                        mCurrentPosition = currentPosition
                        selectedPosition = mCurrentPosition
                        templateContentAdapter.setCenterPosition(mCurrentPosition)
                        playItemInView(mCurrentPosition, recyclerView)
                    } else {
                        templateContentAdapter.setCenterPosition(currentPosition)
                        playItemInView(currentPosition, recyclerView)
                    }
                }

                RecyclerView.SCROLL_STATE_DRAGGING -> {
                    // 滑动中立即暂停所有视频
                    templateContentAdapter.pauseAll()
                }
            }
        }

    }

    /**
     * If no holder is bound for the position yet, this falls back to the adapter's
     * startPendingPlayback; otherwise it passes mCurrentPosition to the holder's video view.
     */
    private fun playItemInView(
        currentPosition: Int,
        recyclerView: RecyclerView
    ) {
        val currentViewHolder =
            recyclerView.findViewHolderForAdapterPosition(currentPosition)
        if (currentViewHolder == null) {
            templateContentAdapter.startPendingPlayback()
        } else {
            // The cast assumes every holder here is a TemplateContentAdapter.ViewHolder, which
            // holds while that adapter is the one set on the list.
            val holder = currentViewHolder as TemplateContentAdapter.ViewHolder
            holder.getVideoView()?.updatePosition(mCurrentPosition)
        }
    }

    /**
     * Sends the same back event as the back icon. The icon calls finish() directly and does not
     * pass through here, so the event is not reported twice.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        //模版列表页返回
        val templateListDetailBean = templateListData.getOrNull(mCurrentPosition)
        StatReporter.report(
            "c000_funny_beat_back",
            templateListDetailBean?.id,
            "3"
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.b4)
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // 释放所有视频播放器资源
        templateContentAdapter.releasePlayers()
    }

    override fun onResume() {
        super.onResume()
        // Also runs on the first resume after onCreate, when holders may not exist yet;
        // playItemInView then falls back to the adapter.
        playItemInView(mCurrentPosition, findViewById<SpeedRecyclerView>(R.id.recycler_view))
    }

    override fun onPause() {
        super.onPause()

        // 暂停所有视频播放
        templateContentAdapter.pauseAll()
    }

}
