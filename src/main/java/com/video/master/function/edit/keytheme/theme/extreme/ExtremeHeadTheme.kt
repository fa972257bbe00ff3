package com.video.master.function.edit.keytheme.theme.extreme

import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType
import com.video.master.function.edit.keytheme.theme.OverlayComponent
import com.video.master.function.edit.keytheme.theme.ThemeModel
import com.video.master.function.edit.keytheme.theme.extreme.animation.NumberAnim
import com.video.master.function.edit.keytheme.theme.extreme.animation.TranslationAnim
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.FrameAnimationFilter

/**
 * Overlay component that handles only the two video function types; every other edit type adds
 * nothing.
 */
class ExtremeHeadTheme(themeId: Int, themeModel: ThemeModel) : OverlayComponent(themeId, themeModel) {

    override fun buildFilters(): List<BaseFilter> {
        filters.clear()
        // One shared overlay track added up front for the animations to fill.
        val overlayItem = FrameAnimationFilter()
        filters.add(overlayItem)

        // 生成每个动画的数据
        editInfos.forEachIndexed { index, editInfo ->
            when (editInfo.functionType) {
                KeyThemeFunctionType.ExtremeVideoFunctionOne -> {
                    TranslationAnim(
                        frameCount, getOutputWidth(), getOutputHeight()
                    ).applyAnimation(
                        filters, videoModel.videoInfoList.toList(), index
                    )
                }

                KeyThemeFunctionType.ExtremeVideoFunctionTwo -> {
                    NumberAnim(
                        frameCount, getOutputWidth(), getOutputHeight()
                    ).applyAnimation(
                        filters, videoModel.videoInfoList.toList(), index
                    )
                }

                else -> {

                }
            }
        }

        // When no edit adds frames, the empty track is removed, so the result can be an empty
        // list.
        if (overlayItem.items.size == 0) {
            filters.remove(overlayItem)
        }
        return filters
    }
}
