/*
 * Binds TemplateListData items to cards that each hold a StuckVideoView, a cover image and a
 * title, and calls GalleryLayoutHelper on each create and bind. Every bound holder is remembered
 * in viewHolders, so releasePlayers, startPendingPlayback and pauseAll can reach cards that
 * RecyclerView has already detached. Attaching a card stops its player when it sits at
 * centerPosition and plays it otherwise. setDataList and setCenterPosition only store values and
 * trigger no rebind.
 */
package com.video.master.stuck

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.video.master.function.template.entity.TemplateListData
import com.video.master.stuck.galleryrecyclerview.GalleryLayoutHelper
import com.zalmevik.video.master.R

class TemplateContentAdapter(private var centerPosition: Int) : RecyclerView.Adapter<TemplateContentAdapter.ViewHolder>() {

    /**
     * Each bound video view gets this same list reference, so replacing the list through
     * setDataList does not reach views bound earlier.
     */
    private var dataList = ArrayList<TemplateListData>()
    /**
     * Filled on bind without duplicates, and emptied only by releasePlayers.
     */
    private var viewHolders = ArrayList<ViewHolder>()
    /**
     * The most recently created holder; the pre-draw margin at bind measures this holder's video
     * view, not the one being bound.
     */
    private lateinit var viewHolder: ViewHolder
    private val galleryHelper = GalleryLayoutHelper()

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    private var onItemClickListener: OnItemClickListener? = null

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        galleryHelper.onBindViewHolder(holder.itemView, position, itemCount)

        // The listener removes itself on its first call, so it runs once per bind. It sets the
        // cover's right margin to half the gap between the video view's width and its cardWidth;
        // for example, a width of 1080 and a cardWidth of 880 give 100. A missing video view
        // yields 0 for both and so a margin of 0.
        holder.getCoverView()?.let { coverView ->
            coverView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    coverView.viewTreeObserver.removeOnPreDrawListener(this)
                    val parentWidth = viewHolder.getVideoView()?.width ?: 0
                    val cardWidth = viewHolder.getVideoView()?.cardWidth ?: 0
                    val itemView = coverView
                    val para = itemView.layoutParams as RelativeLayout.LayoutParams
                    para.setMargins(0, 0, (parentWidth - cardWidth) / 2, 0)
                    itemView.layoutParams = para
                    // Returning false cancels this draw pass, so the frame is drawn only after the
                    // new margin is laid out.
                    return false
                }
            })
        }
        val itemData = dataList[position]
        holder.getTitleView()?.text = itemData.intro
        holder.getVideoView()?.setData(itemData, false, true)
        holder.getVideoView()?.mIsMute = false
        holder.getVideoView()?.dataList = dataList
        holder.getVideoView()?.setNeedLoadingView(true)
        // A recycled holder that is bound again is already in the list and is not added twice.
        if (!viewHolders.contains(holder)) {
            viewHolders.add(holder)
        }
        holder.getCoverView()?.visibility = View.GONE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.g2, parent, false)
        galleryHelper.onCreateViewHolder(parent, view)
        return ViewHolder(view).also { viewHolder =it }
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (centerPosition == holder.adapterPosition) {
            holder.getVideoView()?.stop()
        } else {
            holder.getVideoView()?.play()
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Detaching calls pause(); stopping players is left to releasePlayers and
        // pauseAll.
        holder.getVideoView()?.pause()
    }

    inner class ViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view), View.OnClickListener {
        private val videoView: StuckVideoView? = itemView.findViewById(R.id.aen)
        private val coverView: ImageView? = itemView.findViewById(R.id.a0z)
        private val titleView: TextView? = itemView.findViewById(R.id.alj)

        init {
            videoView?.setOnClickListener(this)
        }

        fun getVideoView() = videoView
        fun getCoverView() = coverView
        fun getTitleView() = titleView

        /**
         * adapterPosition is -1 (NO_POSITION) while the holder is being removed, and that value is
         * passed on unchanged.
         */
        override fun onClick(v: View?) {
            onItemClickListener?.onItemClick(adapterPosition)
        }

    }

    /**
     * Pauses rather than releases each remembered player, then forgets all holders, so later
     * startPendingPlayback and pauseAll calls see only holders bound after this.
     */
    fun releasePlayers() {
        for (index in 0 until viewHolders.size) {
            viewHolders[index].getVideoView()?.pause()
        }
        viewHolders.clear()
    }

    fun setPlaybackEnabled(enabled: Boolean) {
    }

    fun setDataList(dataList: ArrayList<TemplateListData>) {
        this.dataList = dataList
    }

    fun setCenterPosition(position: Int) {
        centerPosition = position
    }

    fun startPendingPlayback() {
        for (index in 0 until viewHolders.size) {
            if(viewHolders[index].getVideoView()==null || !viewHolders[index].getVideoView()!!.isPlaying){
                viewHolders[index].getVideoView()?.updatePosition()
            }
        }
    }

    /**
     * Releases the player of each remembered card that is playing; idle cards keep their players.
     */
    fun pauseAll() {
        for (index in 0 until viewHolders.size) {
            if(viewHolders[index].getVideoView()!=null && viewHolders[index].getVideoView()!!.isPlaying){
                viewHolders[index].getVideoView()?.releasePlayer()
            }
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Every position is its own view type, so RecyclerView reuses a holder only for the same
     * position and creates one holder per position shown.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
