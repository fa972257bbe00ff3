/*
 * Shows a horizontal, scrollable row of category tabs, each with an icon, a title and a selected
 * or unselected background. Both constructors inflate one layout holding a RecyclerView, attach a
 * TabAdapter backed by tabData and add that layout as a child. Tapping a tab reports its position
 * to the registered listener and moves the highlight. selectTab moves the highlight and scrolls to
 * a tab without a tap. setTabData swaps in a new list and redraws every tab.
 */
package com.video.master.stuck

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalmevik.video.master.R

class StuckTabLayout : ConstraintLayout {

    interface OnCategoryClickListener {
        fun onCategoryClick(index: Int)
    }

    private var tabView: View? =null
    private lateinit var viewHolder: TabRecyclerHolder
    private lateinit var tabAdapter: TabAdapter
    /**
     * The adapter holds this same list object, not a copy, so in-place changes show after a
     * redraw; setTabData replaces both references.
     */
    private var tabData = ArrayList<IntPair>()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setupViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setupViews()
    }

    private fun setupViews() {
        viewHolder = TabRecyclerHolder()
        tabAdapter = TabAdapter().apply { setData(tabData) }
        if (tabView == null) {
            // Inflated with attachToRoot false, so the addView call below is what puts it into
            // this layout.
            tabView = LayoutInflater.from(context).inflate(R.layout.i_, this, false).also {
                viewHolder.recyclerView = it?.findViewById(R.id.aem)
                // The holder is stored as the view's tag so the else branch can recover it from
                // tabView.
                it?.tag = viewHolder
            }
            val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            viewHolder.recyclerView?.let {
                it.layoutManager = layoutManager
                it.adapter = tabAdapter
                it.addItemDecoration(StuckDecoration())
            }
        } else {
            viewHolder = tabView?.tag as TabRecyclerHolder
        }
        addView(tabView)
    }

    fun selectTab(index:Int) {
        // Unlike a tap, this does not notify the category listener.
        tabAdapter.setSelectedIndex(index)
        viewHolder.recyclerView?.scrollToPosition(index)
    }

    fun setOnStuckCategoryClickListener(listener: OnCategoryClickListener) {
        tabAdapter.setOnCategoryClickListener(listener)
    }

    private class TabRecyclerHolder {
        var recyclerView: RecyclerView? = null
    }

    inner class TabAdapter : RecyclerView.Adapter<TabAdapter.TabHolder>() {

        private var listener: OnCategoryClickListener? = null
        private var items = ArrayList<IntPair>()
        private var selectedIndex = 0

        override fun onBindViewHolder(holder: TabHolder, position: Int) {
            // The first int of each IntPair is used as a text resource for the title, and the
            // second as a background resource for the icon.
            holder.icon?.setBackgroundResource(items[position].getSecond())
            holder.title?.text = resources.getText(items[position].getFirst())
            // Only the tab at selectedIndex gets the ix background and all others get iz, so
            // rebinding a cell resets its look.
            if (selectedIndex == position) {
                holder.container?.setBackgroundResource(R.drawable.ix)
            } else {
                holder.container?.setBackgroundResource(R.drawable.iz)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabHolder {
            val root = LayoutInflater.from(parent.context)
                .inflate(R.layout.fz, parent, false)

            return TabHolder(root)
        }

        fun setOnCategoryClickListener(listener: OnCategoryClickListener?) {
            this.listener = listener
        }

        fun setData(data: ArrayList<IntPair>) {
            items = data
        }

        override fun getItemCount(): Int {
            return items.size
        }

        inner class TabHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
            View.OnClickListener {
            val title: TextView? = itemView.findViewById(R.id.ak5)
            val icon: ImageView? = itemView.findViewById(R.id.zg)
            val container: RelativeLayout? = itemView.findViewById(R.id.hr)

            init {
                container?.setOnClickListener(this)
            }

            override fun onClick(v: View?) {
                // The listener hears the position first, then the highlight moves to the tapped
                // tab.
                listener?.onCategoryClick(adapterPosition)
                setSelectedIndex(adapterPosition)
            }
        }

        fun setSelectedIndex(index: Int) {
            // Rebinds only the old and new positions. For example, moving from 0 to 3 redraws tab
            // 0 with iz and tab 3 with ix. If both are equal, the same tab is redrawn twice.
            val lastSelectedIndex = selectedIndex
            selectedIndex = index
            notifyItemChanged(lastSelectedIndex)
            notifyItemChanged(selectedIndex)
        }
    }

    fun setTabData(tabData: ArrayList<IntPair>) {
        this.tabData = tabData
        tabAdapter.setData(tabData)
        // A full refresh is used because the adapter cannot tell which tabs changed; selectedIndex
        // is kept as it is.
        tabAdapter.notifyDataSetChanged()
    }
}
