/*
 * Binds a list of templates to grid cells that each hold a StuckVideoView, and drives playback of
 * those views. Every holder that has been bound is remembered once in mViewHolders, so the bulk
 * pause, play, stop, position-update and release methods act on all cells created so far, not just
 * the visible ones. Attach and detach callbacks start and pause single cells. While the owner sets
 * the scrolling flag, newly attached cells are not started. Clicks on a cell's video view reach
 * the listener as adapter positions.
 */
package com.video.master.stuck

import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.video.master.function.template.entity.TemplateListData
import com.zalmevik.video.master.R

class StuckListAdapter : RecyclerView.Adapter<StuckListAdapter.ViewHolder>() {

    private var listener: OnItemClickListener? = null
    private val expandState = SparseBooleanArray()
    private lateinit var context: Context

    var templateList: ArrayList<TemplateListData> = ArrayList()

    /**
     * When true, cells that become attached are not started; the owner sets it from the scroll
     * state.
     */
    var scrolling = false

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = templateList[position]
        holder.videoView?.setData(item, true)
        // Each holder is recorded once, so the bulk methods still reach it after it scrolls off
        // screen; the list only shrinks in releaseVideos.
        if (!mViewHolders.contains(holder)) {
            mViewHolders.add(holder)
        }
    }

    fun pausePlayingVideos() {
        for (i in mViewHolders.indices) {
            if (mViewHolders[i].videoView != null
                && mViewHolders[i].videoView!!.isPlaying
            ) {
                mViewHolders[i].videoView?.pause()
            }
        }
    }

    fun releaseVideos() {
        for (i in mViewHolders.indices) {
            if (mViewHolders[i].videoView != null) {
                mViewHolders[i].videoView?.releasePlayer()
            }
        }

        // After release nothing is tracked, so pause, play, stop and update do nothing until cells
        // are bound again.
        mViewHolders.clear()
    }

    fun playIdleVideos() {
        for (i in mViewHolders.indices) {
            // With a null view the safe call below skips the cell, so only existing views that are
            // not playing get play().
            if (mViewHolders[i].videoView == null
                || !mViewHolders[i].videoView!!.isPlaying
            ) {
                mViewHolders[i].videoView?.play()
            }
        }
    }

    fun startIdleVideos() {
        for (i in mViewHolders.indices) {
            if (mViewHolders[i].videoView == null
                || !mViewHolders[i].videoView!!.isPlaying
            ) {
                mViewHolders[i].videoView?.updatePosition()
            }
        }
    }

    fun stopPlayingVideos() {
        for (i in mViewHolders.indices) {
            if (mViewHolders[i].videoView != null
                && mViewHolders[i].videoView!!.isPlaying
            ) {
                mViewHolders[i].videoView?.stop()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.fy, parent, false)
        val viewHolder = ViewHolder(view)
        mLastHolder = viewHolder
        return viewHolder
    }

    private val mViewHolders: ArrayList<ViewHolder> = ArrayList()
    private var mLastHolder: ViewHolder? = null

    /**
     * The position doubles as the stable id, so ids follow the index in templateList rather than
     * the item itself.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder.videoView != null
            && !holder.videoView!!.isPlaying
            && !scrolling
        ) {
            holder.videoView?.play()
        }
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.videoView?.pause()
    }

    override fun getItemCount(): Int = templateList.size

    /**
     * Each position gets its own view type, so RecyclerView only reuses a holder for the position
     * it was created for.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        val videoView: StuckVideoView? = itemView.findViewById(R.id.aen)

        init {
            videoView?.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            listener?.onItemClick(adapterPosition)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
