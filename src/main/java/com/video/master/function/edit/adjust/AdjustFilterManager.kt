/*
 * Keeps one GPU adjust filter for each adjustment type that any edit item has enabled, inside a
 * FilterGroup that setFilterGroup must supply before any refresh or clear. Each filter carries one
 * time segment per edit item from VideoEditDataManager, with values mapped through FilterFactory.
 * refreshFilter rebuilds segments in place, or adds a filter for a newly enabled type and rebuilds
 * the group. Callbacks fire only in that case. getActiveFilters builds a separate set of new
 * filters for the same enabled types.
 */
package com.video.master.function.edit.adjust

import com.video.master.av.edit.VideoEditDataManager
import com.video.master.function.edit.data.AdjustType
import com.video.master.function.edit.data.AdjustType.*
import com.video.master.gpuimage.filter.AdjustFilter
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.BrightnessFilter
import com.video.master.gpuimage.filter.ContrastFilter
import com.video.master.gpuimage.filter.FadeFilter
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.filter.HighlightsFilter
import com.video.master.gpuimage.filter.HueFilter
import com.video.master.gpuimage.filter.SaturationFilter
import com.video.master.gpuimage.filter.SharpenFilter
import com.video.master.gpuimage.filter.ShadowsFilter
import com.video.master.gpuimage.filter.VignetteFilter
import com.video.master.gpuimage.filter.WarmthFilter

/**
 * None-Thread safe
 */
object AdjustFilterManager {

    /**
     * These are the live filters in filterGroup. findFilter searches this list, and clearFilters
     * empties it.
     */
    private val factory = FilterFactory()
    private val filters = ArrayList<AdjustFilter>()
    /**
     * Reading this before setFilterGroup throws UninitializedPropertyAccessException.
     */
    private lateinit var filterGroup: FilterGroup

    fun interface Callback {
        fun onFinished()
    }

    private fun applyFilter(type: AdjustType) {
        val filter = factory.createFilter(type)
        val segments = buildSegments(type)
        filter.setSegments(segments)
        filters.add(filter)
        filters.sort()//TODO 需要排序吗?
        // The whole sorted list is added back, so refreshFilter removes the old members first
        // through updateGroup.
        filterGroup.addFilters(filters)
    }

    /**
     * Matches by filter class and returns the first filter of that type, or null when there is
     * none.
     */
    private fun findFilter(type: AdjustType): AdjustFilter? {
        for (filter in filters) {
            val result = when {
                filter is HueFilter && type == Hue -> true
                filter is FadeFilter && type == Fade -> true
                filter is WarmthFilter && type == Warmth -> true
                filter is ShadowsFilter && type == Shadows -> true
                filter is SharpenFilter && type == Sharpen -> true
                filter is ContrastFilter && type == Contrast -> true
                filter is VignetteFilter && type == Vignette -> true
                filter is BrightnessFilter && type == Brightness -> true
                filter is HighlightsFilter && type == Highlights -> true
                filter is SaturationFilter && type == Saturation -> true
                else -> null
            }
            if (result == true) return filter
        }
        return null
    }

    /**
     * 创建segment
     */
    private fun buildSegments(type: AdjustType): List<AdjustFilter.Segment> {
        val result = ArrayList<AdjustFilter.Segment>()
        val manager = VideoEditDataManager.getInstance()
        var startTm = 0L
        val items = manager.editItems
        for ((index, item) in items.withIndex()) {
            // The !! throws if an item has no state for this type.
            val speedState = item.speedInfo.states[type]!!
            val segment = AdjustFilter.Segment()
            segment.setStartTime(startTm)
            // Example: items with durations 1000 and 2000 give segments 0..999 and
            // 1000..Long.MAX_VALUE, so times past the end keep the last item's value.
            if (index != items.size - 1) {
                //防止overlap
                segment.setEndTime(startTm + item.trimInfo.duration - 1)
            } else {
                //最后一个
                segment.setEndTime(Long.MAX_VALUE)
            }
            // Each segment takes its value from its own item's state, so clips can differ in
            // strength.
            segment.setValue(factory.mapValue(type, speedState.value))
            result.add(segment)
            startTm += item.trimInfo.duration
        }
        // An empty edit list gives an empty list.
        return result
    }

    /**
     * 判断是否有做过调节
     * @return true:有做过调节
     */
    private fun hasAdjustment(type: AdjustType): Boolean {
        val editItems = VideoEditDataManager.getInstance().editItems
        for (item in editItems) {
            val state = item.speedInfo.states[type]!!
            // One enabled item is enough, and the loop stops there.
            if (state.enabled) return true
        }
        return false
    }

    private fun updateGroup() {
        filterGroup.removeFilters(filters)
    }

    /**
     * 设置过滤器组
     */
    fun setFilterGroup(group: FilterGroup) {
        filterGroup = group
    }

    /**
     * 清理过滤器
     */
    fun clearFilters() {
        // Each filter leaves the group before it is destroyed, and the list is then emptied so
        // findFilter starts fresh.
        filters.forEach {
            filterGroup.removeFilter(it)
            it.destroy()
        }
        filters.clear()
    }

    /**
     * 创建所有做过调节的过滤器
     * @return 过滤器列表
     */
    fun getActiveFilters(): List<BaseFilter> {
        val result = ArrayList<BaseFilter>()
        // fromId is called with the enum position. The filters built here are new objects that are
        // not added to filters, so clearFilters does not destroy them.
        AdjustType.values().forEachIndexed { index, _ ->
            if (hasAdjustment(AdjustType.fromId(index))){
                val filter = factory.createFilter(AdjustType.fromId(index))
                val segments = buildSegments(AdjustType.fromId(index))
                filter.setSegments(segments)
                result.add(filter)
            }
        }
        return result
    }

    fun getAdjustedTypes(): List<AdjustType> {
        val types = ArrayList<AdjustType>()
        for (type in AdjustType.values()) {
            if (hasAdjustment(type)){
                types.add(type)
            }
        }
        return types
    }

    fun getAdjustedTypesAt(index: Int): List<AdjustType> {
        val manager = VideoEditDataManager.getInstance()
        // index must be a valid edit item position, or get throws.
        val item = manager.editItems.get(index)
        val types = ArrayList<AdjustType>()
        for (type in AdjustType.values()) {
            if (item.speedInfo.states[type]!!.enabled){
                types.add(type)
            }
        }
        return types
    }

    /**
     * 刷新过滤器并回调
     */
    fun refreshAllAndNotify(callback: Callback?) {
        // The callback runs only when a filter was newly added to the group; segment-only updates
        // do not call it.
        if (refreshAll()) callback?.onFinished()
    }

    /**
     * 刷新过滤器并回调
     */
    fun refreshAndNotify(adjustType: AdjustType, callback: Callback?) {
        if (refreshFilter(adjustType)) callback?.onFinished()
    }

    /**
     * 刷新所有过滤器
     */
    fun refreshAll(): Boolean {
        var flag = false//是否刷新filterGroup
        for (type in AdjustType.values()){
            // The non-short-circuit or makes every type refresh, even after one has returned true.
            flag = flag or refreshFilter(type)
        }
        return flag
    }

    /**
     * 刷新特定过滤器
     * @return 是否刷新filterGroup
     */
    fun refreshFilter(adjustType: AdjustType): Boolean {
        val filter = findFilter(adjustType)
        if (filter != null) {
            // For an existing filter only its segments are rebuilt, and the method returns false.
            filter.setSegments(buildSegments(adjustType))
        } else {//新增操作
            return if (hasAdjustment(adjustType)) {
                // The current filters leave the group before the sorted list with the new one is added.
                updateGroup()
                applyFilter(adjustType)
                true
            } else {
                false
            }
        }
        return false
    }
}
