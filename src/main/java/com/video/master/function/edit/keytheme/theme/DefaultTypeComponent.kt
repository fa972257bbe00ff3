/*
 * Builds the filter list for a theme that renders each edited item according to its function
 * type's default type. buildFilters resets the inherited filters list and puts one shared video
 * filter and one shared picture group first. It then walks the model's items in order: single
 * pictures and videos go into those shared filters, and each double-picture item appends two new
 * groups. Every view is made through FrameComponent, then has its timing overwritten from
 * ClipTimings video duration sums, so an item's index fixes its view's time window.
 */
package com.video.master.function.edit.keytheme.theme

import com.video.master.function.edit.keytheme.frame.ClipTimings
import com.video.master.gpuimage.animation.VectorAnimation
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.DefaultFilterGroup
import com.video.master.gpuimage.filter.ExternalOesAlphaFilter
import com.video.master.gpuimage.scale.GPUImageScaleType

class DefaultTypeComponent(itemId: Int, themeModel: ThemeModel) : FrameComponent(itemId, themeModel) {
    /**
     * Repeated calls rebuild rather than append, because the list is cleared first. With items
     * [PIC, DOUBLE_PIC, VIDEO] the result is [video filter, picture group, left group, right
     * group].
     */
    override fun buildFilters(): List<BaseFilter> {
        filters.clear()
        val videoFilter = ExternalOesAlphaFilter()
        val picFilter = DefaultFilterGroup()
        filters.add(videoFilter)
        filters.add(picFilter)

        editInfos.forEachIndexed { index, editInfo ->
            val functionType = editInfo.functionType
            // Default types other than these three add nothing, but the two shared filters are
            // still returned.
            when (functionType.defaultType) {
                DefaultType.PIC -> addPicFrame(index, picFilter)
                DefaultType.VIDEO -> addVideoFrame(index, videoFilter)
                DefaultType.DOUBLE_PIC -> addDoublePicFrames(index)
                else -> {}
            }
        }
        return filters
    }

    /**
     * Lays out one item as two side-by-side pictures, each in its own group: the item's own image
     * on the left and its first child image on the right. The item needs at least one child, since
     * [0] on the empty list from generateFrameChildGlImageView throws.
     */
    private fun addDoublePicFrames(index: Int) {
        val picFilter1 = DefaultFilterGroup()
        val picFilter2 = DefaultFilterGroup()

        val glImageView1 = generateFrameGlImageView(index)
        val glImageView2 = generateFrameChildGlImageView(index, GPUImageScaleType.FIT)[0]

        // Both halves share one window, running from the video duration sum up to the previous
        // index to the sum through this index.
        glImageView1.startTime =
            ClipTimings.ClipTimeCalc.sumVideoDuration(editInfos, index - 1)
        glImageView1.endTime = ClipTimings.ClipTimeCalc.sumVideoDuration(editInfos, index)
        glImageView2.startTime =
            ClipTimings.ClipTimeCalc.sumVideoDuration(editInfos, index - 1)
        glImageView2.endTime = ClipTimings.ClipTimeCalc.sumVideoDuration(editInfos, index)



        // The groups get the fitted size from before the rescale below.
        picFilter1.setImageSize(glImageView1.width, glImageView1.height)
        picFilter2.setImageSize(glImageView2.width, glImageView2.height)

        // Scales to the output height while keeping the aspect ratio. For example, a 1000x500 view
        // with output 1280x720 becomes 1440x720.
        glImageView1.width = glImageView1.width * getOutputHeight() / glImageView1.height
        glImageView1.height = getOutputHeight().toFloat()

        glImageView2.width = glImageView2.width * getOutputHeight() / glImageView2.height
        glImageView2.height = getOutputHeight().toFloat()


        // The height equals the output height here, so this ratio is 1. The width check then
        // enlarges a view narrower than half the output: at output width 1280, a 360x720 view
        // becomes 640x1280.
        if (glImageView1.height <= getOutputHeight()) {
            val ratio1 = getOutputHeight().toFloat() / glImageView1.height
            glImageView1.width = glImageView1.width * ratio1
            glImageView1.height = glImageView1.height * ratio1
        }
        if (glImageView1.width <= getOutputWidth() / 2f) {
            val ratio1 = getOutputWidth() / 2f / glImageView1.width
            glImageView1.width = glImageView1.width * ratio1
            glImageView1.height = glImageView1.height * ratio1
        }
        picFilter1.setAnimation(VectorAnimation(0f, 0.5f, 0f, 1f))
        picFilter1.addItem(glImageView1)
        if (glImageView2.height <= getOutputHeight()) {
            val ratio2 = getOutputHeight().toFloat() / glImageView2.height
            glImageView2.width = glImageView2.width * ratio2
            glImageView2.height = glImageView2.height * ratio2
        }
        if (glImageView2.width <= getOutputWidth() / 2f) {
            val ratio2 = getOutputWidth() / 2f / glImageView2.width
            glImageView2.width = glImageView2.width * ratio2
            glImageView2.height = glImageView2.height * ratio2
        }
        picFilter2.setAnimation(VectorAnimation(0.5f, 1f, 0f, 1f))
        picFilter2.addItem(glImageView2)

        // Shifting by a quarter of the output width centres each view in its half: with width
        // 1280, the offsets are -320 and +320.
        glImageView1.offsetX = (-getOutputWidth() / 4f)
        glImageView2.offsetX = (getOutputWidth() / 4f)

        // Appended after the two shared filters, in item order.
        filters.add(picFilter1)
        filters.add(picFilter2)
    }

    /**
     * Adds the picture to the shared group rather than a new one, so all PIC items go into a
     * single filter.
     */
    private fun addPicFrame(index: Int, picFilter: DefaultFilterGroup) {
        val glImageView = generateFrameGlImageView(index)
        glImageView.startTime =
            ClipTimings.ClipTimeCalc.sumVideoDuration(editInfos, index - 1)
        glImageView.endTime = ClipTimings.ClipTimeCalc.sumVideoDuration(editInfos, index)
        picFilter.addItem(glImageView)
    }

    /**
     * Adds the video to the single shared video filter, as with PIC items.
     */
    private fun addVideoFrame(index: Int, videoFilter: ExternalOesAlphaFilter) {
        val glImageView = generateFrameGlImageView(index)
        glImageView.startTime =
            ClipTimings.ClipTimeCalc.sumVideoDuration(editInfos, index - 1)
        glImageView.endTime = ClipTimings.ClipTimeCalc.sumVideoDuration(editInfos, index)
        videoFilter.addItem(glImageView)
    }
}
