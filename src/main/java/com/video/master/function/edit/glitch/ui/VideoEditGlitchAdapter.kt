/*
 * Feeds the glitch effect strip, where each row shows one GlitchType's name and logo and touches
 * on it drive the fragment. A long press records the effect as mCurType and applies it as a
 * preview through the fragment. The release or cancel that follows restores the fragment's glitch
 * and can set its premium flag. A plain tap instead reports the row's center x to checkNeedShow.
 * The item array is fixed in init, possibly without three effects, and never changes later, so
 * positions stay stable.
 */
package com.video.master.function.edit.glitch.ui

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.video.master.common.ui.zoom.ZoomInFrameLayout
import com.video.master.function.edit.glitch.GlitchManager
import com.video.master.function.edit.glitch.GlitchStatistics
import com.video.master.function.edit.glitch.data.GlitchType
import com.video.master.function.home.HomePageManager
import com.video.master.function.isBlocked
import com.video.master.function.isEnabled
import com.video.master.subscribe.opp.OppFlags
import com.video.master.utils.logging.DebugLog
import com.video.master.utils.time.TimeFormatter
import com.zalmevik.video.master.R

/**
 * 毛刺Select列表适配器
 */
internal class VideoEditGlitchAdapter(
    private val mFragment: VideoEditGlitchFragment?,
    activity: Activity
) : RecyclerView.Adapter<VideoEditGlitchAdapter.GlitchViewHolder>() {
    /**
     * Must be assigned before the first plain tap, or reading the lateinit throws. It receives the
     * tapped row's horizontal center in the parent RecyclerView's coordinates.
     */
    lateinit var checkNeedShow: (Float) -> Unit
    /**
     * Starts as every constant in declaration order, and init may replace it with a shorter copy.
     */
    private var mArrays = GlitchType.values()
    /**
     * This changes only on a long press, not on a tap.
     */
    var mCurType = GlitchType.GlitchRgb // 当前的类型

    init {
        // 这里判断是否为新版本的优先用户，并且安装时间不超过1天则隐藏掉三款毛刺特效.
        if (HomePageManager.shouldShowHomeVip()) {
            val isPrestered = isEnabled()
            val differenceColor = isBlocked()
            val isOne = TimeFormatter.isOverDays(1)
            DebugLog.warn(
                "FunctionPrew", "是否为新版本的优先编辑用户 : " + isPrestered
                        + " , 是否为新版本的优先效果用户 ： " + differenceColor
                        + " , 安装时间是否超过1天 : " + isOne
            )
            // && binds tighter than ||, so all effects stay when the user is in neither group or
            // installed more than a day ago. For example, enabled true, blocked false and under a
            // day gives (false && true) || false, which is false, so three are hidden.
            if (!isPrestered && !differenceColor || isOne) {
                DebugLog.warn("FunctionPrew", "不屏蔽三个毛刺特效 : VHS , CRT , CGA")
            } else { // 是优先用户，且不足1天
                // Filtering keeps the remaining constants in declaration order.
                val types = mutableListOf<GlitchType>()
                mArrays.forEach {
                    if (it != GlitchType.GlitchVaporFilter &&
                        it != GlitchType.GlitchCrt1 &&
                        it != GlitchType.GPUImageCGAColorspaceFilter
                    ) {
                        types.add(it)
                    }
                }
                mArrays = types.toTypedArray()
                DebugLog.warn("FunctionPrew", "当前为新版本用户，且安装时间不超过1天，屏蔽三个毛刺特效 : VHS , CRT , CGA")
            }
        }
    }

    private fun bindListeners(itemView: View, glitch: GlitchType) {
        // A fresh flag is made per bind and captured by both handlers below, so the long-click and
        // touch listeners of one binding share it.
        var longPressed = false

        // The no-op listener only makes the layout clickable. Taps are acted on in the touch
        // listener.
        itemView.findViewById<ZoomInFrameLayout>(R.id.logoLayout).setOnClickListener(EmptyClickListener)
        itemView.findViewById<ZoomInFrameLayout>(R.id.logoLayout).setOnLongClickListener(
            View.OnLongClickListener {
                longPressed = true
                mCurType = glitch
                mFragment?.applyGlitch(glitch)
                GlitchStatistics.reportPress(itemView.context.getString(glitch.nameRes), glitch.id)
                // Returning false leaves the long click unhandled, so no haptic feedback is given
                // and the release still fires the no-op click.
                false
            })
        // The listener returns false, so the view's own touch handling still runs, including
        // long-press detection.
        itemView.findViewById<ZoomInFrameLayout>(R.id.logoLayout).setOnTouchListener(View.OnTouchListener { view: View, event: MotionEvent ->
            val action = event.action and MotionEvent.ACTION_MASK
            if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_CANCEL) {
                // After a long press, both UP and CANCEL end the preview. They mark playback
                // active and restore the fragment, and a premium effect without unlock also sets
                // the premium flag.
                if (longPressed) { // 如果是长按，需要直接取消预览效果
                    longPressed = false
                    GlitchManager.instance.isPlaying = true
                    mFragment?.restoreGlitch()
                    if (glitch.isPremium && !OppFlags.isUnlockEnabled()) {
                        mFragment?.setPremiumFlag(true)
                    }
                } else if (action == MotionEvent.ACTION_UP) {
                    notifyPositionChanged(itemView, longPressed)
                }
            }
            false
        })
    }

    private fun notifyPositionChanged(itemView: View, long: Boolean) {
        // 触发位置设置
        if (long) {
            return
        }
        // A row at x 240 with width 120 passes 300f. width / 2 is integer division, so width 121
        // still adds 60.
        checkNeedShow(itemView.x + itemView.width / 2)
    }

    override fun onBindViewHolder(holder: GlitchViewHolder, i: Int) {
        val context = holder.itemView.context
        // This indexes the possibly filtered array, so position i need not equal the enum ordinal.
        val glitchType = mArrays[i]
        // INVISIBLE keeps the icon's space in the row, so names stay aligned.
        holder.itemView.findViewById<ImageView>(R.id.vipIcon).visibility =
            if (isVipVisible(glitchType)) View.VISIBLE else View.INVISIBLE
        holder.itemView.findViewById<TextView>(R.id.name).text = context.getString(glitchType.nameRes)
        // Disk caching is off for these bundled drawables, and the placeholder shows until loading
        // completes.
        Glide.with(context).load(glitchType.logoRes)
            .apply(RequestOptions().placeholder(R.drawable.ym).diskCacheStrategy(DiskCacheStrategy.NONE))
            .into(holder.itemView.findViewById<ImageView>(R.id.logo))
        // Listeners are reattached on every bind, so a recycled view acts for its new type.
        bindListeners(holder.itemView, glitchType)
    }

    /**
     * 是否显示vip标识
     */
    private fun isVipVisible(type: GlitchType): Boolean {
        return false
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): GlitchViewHolder {
        val glitchViewHolder: GlitchViewHolder
        val res = R.layout.jx
        // With a null parent, the root layout params from the layout are dropped, and the layout
        // manager supplies default ones when the view is added.
        val view = View.inflate(parent.context, res, null)
        glitchViewHolder = GlitchViewHolder(view)
        return glitchViewHolder
    }

    override fun getItemCount(): Int {
        // The count follows the possibly filtered array, not every enum constant.
        return mArrays.size
    }

    class GlitchViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
