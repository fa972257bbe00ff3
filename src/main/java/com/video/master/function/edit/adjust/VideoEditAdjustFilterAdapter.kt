/*
 * Shows every adjustment type as a row with an icon and a name, highlights the selected row and
 * reports clicks through listener. A row's position equals the type's index in
 * AdjustType.values(), so getType and the callback agree. The host moves the highlight with
 * setSelectedIndex.
 */
package com.video.master.function.edit.adjust

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.video.master.function.edit.data.AdjustType
import com.zalmevik.video.master.R

class VideoEditAdjustFilterAdapter : RecyclerView.Adapter<VideoEditAdjustFilterAdapter.ViewHolder>() {

    /**
     * The order comes from values() and never changes, so positions stay stable.
     */
    private val types = AdjustType.values()//只读

    private var selectedIndex = 0

    var listener: ((index: Int, type: AdjustType) -> Unit)? = null

    fun getType(position: Int) = types[position]

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val context = holder.itemView.context
        val type = types[position]
        holder.nameView.text = context.getString(type.nameRes)
        // The lambda captures the position at bind time, which stays valid because the list is
        // fixed.
        holder.itemView.setOnClickListener { listener?.invoke(position, type) }
        if (position == selectedIndex) {
            holder.nameView.setTextColor(Color.parseColor("#FF238BFF"))
            holder.logoView.setImageResource(type.logoSelectedRes)
        } else {
            holder.nameView.setTextColor(Color.parseColor("#66FFFFFF"))
            holder.logoView.setImageResource(type.logoRes)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // With no parent given, the row root's layout parameters from the layout file are not
        // applied.
        val itemView = View.inflate(parent.context, R.layout.jt, null)
        return ViewHolder(itemView)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val logoView: ImageView = itemView.findViewById(R.id.z3)
        val nameView: TextView = itemView.findViewById(R.id.akx)
    }

    fun setSelectedIndex(index: Int) {
        if (selectedIndex == index) return
        val oldSelectedIndex = this.selectedIndex
        this.selectedIndex = index
        // Both rows are rebound, so the old highlight clears and the new one appears.
        notifyItemChanged(oldSelectedIndex)
        notifyItemChanged(index)
    }

    override fun getItemCount(): Int = types.size

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Clearing listener releases the host's callback once the list is detached.
        listener = null
    }
}
