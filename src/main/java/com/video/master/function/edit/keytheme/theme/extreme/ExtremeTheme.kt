package com.video.master.function.edit.keytheme.theme.extreme

import com.video.master.application.WowApplication
import app.filter.manager.FilterManager
import com.video.master.function.edit.keytheme.theme.FrameComponent
import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType
import com.video.master.function.edit.keytheme.theme.ThemeModel
import com.video.master.function.edit.keytheme.theme.extreme.animation.BorderLineAnim
import com.video.master.function.edit.keytheme.theme.extreme.animation.DoubleBorderAnim
import com.video.master.function.edit.keytheme.theme.extreme.animation.DoublePicAnim
import com.video.master.function.edit.keytheme.theme.extreme.animation.LookupAnim
import com.video.master.function.edit.keytheme.theme.extreme.animation.NumberAnim
import com.video.master.function.edit.keytheme.theme.extreme.animation.SinglePicLineAnim
import com.video.master.function.edit.keytheme.theme.extreme.animation.TextureLineAnim
import com.video.master.function.edit.keytheme.theme.extreme.animation.TranslationAnim
import com.video.master.gpuimage.animation.VectorAnimation
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.BitmapGpuFilter
import com.video.master.gpuimage.filter.CloneFilter
import com.video.master.gpuimage.filter.DefaultFilterGroup
import com.video.master.gpuimage.filter.ExternalOesAlphaFilter
import com.video.master.gpuimage.filter.FrameAnimationFilter

class ExtremeTheme(themeId: Int, themeModel: ThemeModel) : FrameComponent(themeId, themeModel) {

    /**
     * Every candidate filter is added up front in a fixed order, each animation attaches items to
     * the ones it uses, and empty ones are dropped afterwards, so the final order never depends on
     * which animations ran.
     */
    override fun buildFilters(): List<BaseFilter> {
        filters.clear()
        //基础操作
        val oesFilter = ExternalOesAlphaFilter()
        val group = DefaultFilterGroup()
        val groupItem = FrameAnimationFilter()
        // The two clones differ only in which of the first two flags is set; both start with one
        // placeholder range of -1 to -1.
        val pinchLeftFilter = CloneFilter(false, true, 2)
        val pinchRightFilter = CloneFilter(true, false, 2)

        pinchLeftFilter.addTimeRange(-1, -1)
        pinchRightFilter.addTimeRange(-1, -1)
        val recovery = FrameAnimationFilter()
        val mainFilter1 = FilterManager.createPreviewFilter(WowApplication.app, 15)
        val mainFilter2 = FilterManager.createPreviewFilter(WowApplication.app, 15)
        val mainFilter3 = FilterManager.createPreviewFilter(WowApplication.app, 15)

        // The second and third preview filters receive mirrored texture transforms.
        mainFilter2.setTextureTransform(VectorAnimation(0f, 1f, 0f, 0.5f))
        mainFilter3.setTextureTransform(VectorAnimation(0f, 0.5f, 0f, 1f))

        // Each main filter starts with one -1 to -1 range, so a filter with only that range was
        // not claimed by any animation.
        mainFilter1.addTimeRange(-1, -1)
        mainFilter2.addTimeRange(-1, -1)
        mainFilter3.addTimeRange(-1, -1)

        val animationFilter = FrameAnimationFilter()
        val functionFilterOne = DefaultFilterGroup()
        val functionFilterTwo = DefaultFilterGroup()
        val functionFilterThree = DefaultFilterGroup()
        val functionFilterFour = DefaultFilterGroup()
        val functionFilterFive = DefaultFilterGroup()
        val pinchFilters = DefaultFilterGroup()
        val itemFilter = FrameAnimationFilter()

        filters.add(oesFilter)
        filters.add(group)
        filters.add(groupItem)

        filters.add(pinchLeftFilter)
        filters.add(pinchRightFilter)

        filters.add(recovery)
        filters.add(mainFilter1)
        filters.add(mainFilter2)
        filters.add(mainFilter3)

        filters.add(animationFilter)
        filters.add(functionFilterOne)
        filters.add(functionFilterTwo)
        filters.add(functionFilterThree)
        filters.add(functionFilterFour)
        filters.add(functionFilterFive)

        filters.add(pinchFilters)

        filters.add(itemFilter)

        // 生成每个动画的数据
        editInfos.forEachIndexed { index, editInfo ->
            when (editInfo.functionType) {
                KeyThemeFunctionType.ExtremeVideoFunctionOne -> {
                    // Video types here call applyOverlay, while picture types call applyAnimation.
                    TranslationAnim(
                        frameCount, getOutputWidth(), getOutputHeight()
                    ).applyOverlay(
                        filters, videoModel.videoInfoList.toList(), index
                    )
                }

                KeyThemeFunctionType.ExtremeVideoFunctionTwo -> {
                    NumberAnim(
                        frameCount, getOutputWidth(), getOutputHeight()
                    ).applyOverlay(
                        filters, videoModel.videoInfoList.toList(), index
                    )
                }

                KeyThemeFunctionType.ExtremePicFunctionOne -> {
                    BorderLineAnim(
                        frameCount, getOutputWidth(), getOutputHeight()
                    ).applyAnimation(
                        filters, videoModel.videoInfoList.toList(), index
                    )
                }

                KeyThemeFunctionType.ExtremePicFunctionTwo -> {
                    TextureLineAnim(
                        frameCount, getOutputWidth(), getOutputHeight()
                    ).applyAnimation(
                        filters, videoModel.videoInfoList.toList(), index
                    )
                }

                KeyThemeFunctionType.ExtremePicFunctionThree -> {
                    LookupAnim(
                        frameCount, getOutputWidth(), getOutputHeight()
                    ).applyAnimation(
                        filters, videoModel.videoInfoList.toList(), index
                    )
                }

                KeyThemeFunctionType.ExtremePicFunctionFour -> {
                    SinglePicLineAnim(
                        frameCount, getOutputWidth(), getOutputHeight()
                    ).applyAnimation(
                        filters, videoModel.videoInfoList.toList(), index
                    )
                }

                KeyThemeFunctionType.ExtremeDoublePicFunctionOne -> {
                    DoublePicAnim(
                        frameCount, getOutputWidth(), getOutputHeight()
                    ).applyAnimation(
                        filters, videoModel.videoInfoList.toList(), index
                    )
                }

                KeyThemeFunctionType.ExtremeDoublePicFunctionTwo -> {
                    DoubleBorderAnim(
                        frameCount, getOutputWidth(), getOutputHeight()
                    ).applyAnimation(
                        filters, videoModel.videoInfoList.toList(), index
                    )
                }

                else -> {

                }
            }
        }

        // 移除没有用到的滤镜
        for (index in filters.size - 1 downTo 0) {
            val baseFilter = filters[index]
            when (baseFilter) {
                is ExternalOesAlphaFilter -> {
                    if (baseFilter.items.isEmpty()) {
                        // remove() drops the first equal element, so if equality is identity this
                        // removes exactly this filter.
                        filters.remove(baseFilter)
                    }
                }

                is DefaultFilterGroup -> {
                    if (baseFilter.items.isEmpty()) {
                        filters.remove(baseFilter)
                    }
                }

                is FrameAnimationFilter -> {
                    if (baseFilter.items.isEmpty()) {
                        filters.remove(baseFilter)
                    }
                }

                is CloneFilter -> {
                    // 只有初始的时间段说明没有动画使用
                    if (baseFilter.timeRanges.size <= 1) {
                        filters.remove(baseFilter)
                    }
                }

                is BitmapGpuFilter -> {
                    // Same one-range rule, for any BitmapGpuFilter that animations may have added
                    // to the list.
                    if (baseFilter.timeRanges.size <= 1) {
                        filters.remove(baseFilter)
                    }
                }
            }
        }

        return filters
    }
}
