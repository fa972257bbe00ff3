/*
 * Builds a fixed tree: a root FilterGroup holding four child groups added in order 1 to 4, whose
 * combined filters getMergedFilters returns.
 */
package com.video.master.function.edit.preview

import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.FilterGroup

/**
 * 根滤镜组，依次挂着四个子滤镜组
 */
class EditResources {
	val rootGroup = FilterGroup()
	val group1 = FilterGroup()
	val group2 = FilterGroup()
	val group3 = FilterGroup()
	val group4 = FilterGroup()

	init {
		rootGroup.addFilter(group1)
		rootGroup.addFilter(group2)
		rootGroup.addFilter(group3)
		rootGroup.addFilter(group4)

	}

	// 合并过的
	fun getMergedFilters(): List<BaseFilter> {
		return rootGroup.mergedFilters
	}
}
