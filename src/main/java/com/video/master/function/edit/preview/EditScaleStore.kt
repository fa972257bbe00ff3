/*
 * Keeps one shared ExternalOesAlphaFilter in step with the edit timeline: attach adds it to a
 * filter group, and a change of surface size, scale type or speed index rebuilds its GLImageView
 * items from VideoEditDataManager's edit items. attach must run first, because oesFilter and
 * gpuImageGroup are lateinit and every setter reaches them through updateFilters.
 */
package com.video.master.function.edit.preview

import com.video.master.av.edit.VideoEditDataManager
import com.video.master.function.edit.data.ImageInfo
import com.video.master.function.edit.data.VideoInfo
import com.video.master.gpuimage.GPUImage
import com.video.master.gpuimage.animation.GLImageView
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.ExternalOesAlphaFilter
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.scale.GPUImageScaleType
import com.video.master.gpuimage.util.Rotation

/**
 * 缩放
 */
object EditScaleStore {
	private var surfaceWidth: Int = 0
	private var surfaceHeight: Int = 0
	private var scaleType: GPUImageScaleType = GPUImageScaleType.FIT

	private lateinit var oesFilter: ExternalOesAlphaFilter

	private lateinit var gpuImageGroup: FilterGroup

	private var speedIndex = -1

	private fun buildItems(): List<GLImageView> {
		val items = ArrayList<GLImageView>()
		var startTime: Long = 0

		val infoList = VideoEditDataManager.getInstance().getEditItems()
		// Only VideoInfo items become GLImageViews; other items still advance startTime, so later
		// videos keep their place on the timeline.
		infoList.forEachIndexed { index, editItem ->
			if ((editItem.mediaInfo is VideoInfo)) {
				val item = GLImageView()
				val surfaceRatio = surfaceHeight.toFloat() / surfaceWidth

				val mediaRatio = if (editItem.mediaInfo is ImageInfo) {
					item.setTextureWidth((editItem.mediaInfo as ImageInfo).originalWidth)
					item.setTextureHeight((editItem.mediaInfo as ImageInfo).originalHeight)
					item.setCropX(editItem.mediaInfo.width)
					item.setCropY(editItem.mediaInfo.height)
					editItem.mediaInfo.height.toFloat() / editItem.mediaInfo.width
				} else {
					val ratio = editItem.mediaInfo.correctedHeight.toFloat() / editItem.mediaInfo.correctedWidth
					item.setCropX(editItem.mediaInfo.correctedWidth)
					item.setCropY(editItem.mediaInfo.correctedHeight)
					ratio
				}

				when (scaleType) {
					// Example: a 1080x1920 surface (ratio 1.78) with 1920x1080 media (ratio
					// 0.5625) gives 1080 by 607.5, which fits inside the surface.
					GPUImageScaleType.FIT -> {
						if (surfaceRatio > mediaRatio) {
							item.setWidth(surfaceWidth.toFloat())
							item.setHeight(surfaceHeight * mediaRatio / surfaceRatio)
						} else {
							item.setWidth(surfaceWidth / mediaRatio * surfaceRatio)
							item.setHeight(surfaceHeight.toFloat())
						}
					}
					// The same inputs give 3413 by 1920 here, which covers the surface and
					// overflows at the sides.
					GPUImageScaleType.NONE, GPUImageScaleType.FULL -> {
						if (surfaceRatio > mediaRatio) {
							item.setWidth(surfaceWidth / mediaRatio * surfaceRatio)
							item.setHeight(surfaceHeight.toFloat())
						} else {
							item.setWidth(surfaceWidth.toFloat())
							item.setHeight(surfaceHeight * mediaRatio / surfaceRatio)
						}
					}
					else -> {
					}
				}
				item.setDegree(editItem.mediaInfo.degrees)
				item.rotation = Rotation.fromInt(editItem.mediaInfo.degrees)

				item.startTime = startTime
				// When a speed index is set, the duration is the untrimmed media duration divided
				// by speed, so 10000 ms at speed 2 gives 5000; otherwise trimInfo.scaledDuration
				// is used.
				val itemDuration = if (speedIndex != -1) {
					(editItem.mediaInfo.duration / editItem.trimInfo.speed).toLong()
				} else {
					editItem.trimInfo.scaledDuration
				}

				item.endTime = item.startTime + itemDuration
				// Two items of 5000 and 3000 ms span 0..4999 and 5000..8000; an item keeps its
				// full end only when it is the last entry of infoList.
				if (index + 1 != infoList.size) {
					// 时长离散，临近边变成从前闭后开区间
					item.endTime = item.endTime - 1
				}
				item.setGravity(1f)
				items.add(item)
				// Adds the full itemDuration even though endTime was shortened, which keeps the next item
				// starting right after.
				startTime += itemDuration
			} else {
				val itemDuration = if (speedIndex != -1) {
					(editItem.mediaInfo.duration / editItem.trimInfo.speed).toLong()
				} else {
					editItem.trimInfo.scaledDuration
				}
				startTime += itemDuration
			}
		}
		return items
	}

	fun attach(group: FilterGroup) {
		gpuImageGroup = group
		oesFilter = ExternalOesAlphaFilter()
		gpuImageGroup.addFilter(oesFilter)
		updateFilters()
	}

	/**
	 * Removes the filter from the group first; with a GPUImage, destruction is queued through
	 * runOnDraw on a captured reference, so it reaches this filter even if attach has replaced
	 * oesFilter since.
	 */
	fun clearFilter(gpuImage: GPUImage? = null) {
		gpuImageGroup.removeFilter(oesFilter)
		if (gpuImage != null) {
			val filter = oesFilter
			gpuImage.runOnDraw({
				filter.destroy()
			})
		} else {
			oesFilter.destroy()
		}
	}

	fun getBaseFilter(): BaseFilter {
		return this.oesFilter
	}

	fun setScaleType(type: GPUImageScaleType) {
		if (this.scaleType != type) {
			this.scaleType = type
			updateFilters()
		}
	}

	fun setSurfaceSize(width: Int, height: Int) {
		if (surfaceWidth != width || surfaceHeight != height) {
			this.surfaceWidth = width
			this.surfaceHeight = height
			updateFilters()
		}
	}

	fun getSpeedIndex(): Int = speedIndex

	/**
	 * Unlike the other setters, this rebuilds even when the index is unchanged; -1 means durations
	 * come from trimInfo.scaledDuration.
	 */
	fun setSpeedIndex(index: Int) {
		this.speedIndex = index
		updateFilters()
	}

	fun updateFilters() {
		// Locks on the object so that concurrent rebuilds do not interleave their setItems calls.
		synchronized(this) {
			oesFilter.setItems(buildItems())
		}
	}

	fun clear() {
		clearFilter()
	}
}
