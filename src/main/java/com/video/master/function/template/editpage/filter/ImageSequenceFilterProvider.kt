/*
 * When the template has an image sequence, builds one BlendLayerFilter holding a GLImageView for
 * each numbered PNG frame. The frames play back to back, each for 1000/fps ms, and the last one
 * holds until the video ends. Nothing is added if fps or the frame count is not positive, or if
 * the first frame file is empty or missing.
 */
package com.video.master.function.template.editpage.filter

import com.video.master.function.template.editpage.base.TemplateEditState
import com.video.master.function.template.editpage.output.OutputSizeConfig
import com.video.master.gpuimage.animation.GLImageView
import com.video.master.gpuimage.filter.AnimatedRectFilter
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.BlendLayerFilter
import com.video.master.utils.file.FileUtils
import com.video.master.utils.orDefault

class ImageSequenceFilterProvider(dataModel: TemplateEditState, videoConfig: OutputSizeConfig) :
    FilterProvider(dataModel, videoConfig) {

    override fun applyFilters(attachFilters: MutableList<BaseFilter>) {
        // Throws if the template config is null, unlike EffectFilterProvider, which skips.
        val data = dataModel.templateConfig!!
        if (!data.haveImgSequence) return

        val filter = createImageSequence(
            videoConfig.width,
            videoConfig.height,
            data.frameNumber,
            data.imageSequenceFps.orDefault(25),
            dataModel.getBaseDirWithSlash()
        )
        if (filter != null) {
            attachFilters.add(filter)
        }
    }

    private fun createImageSequence(
        videoWidth: Int,
        videoHeight: Int,
        frameNumber: Int,
        fps: Int,
        baseDir: String,
    ): BaseFilter? {
        if (fps <= 0 || frameNumber <= 0) return null

        val firstFrame = baseDir + "/0000.png"
        if (!FileUtils.isFileNonEmpty(firstFrame)) {
            return null
        }

        var imageStartTime = 0L
        // Integer division truncates, so fps 30 gives 33 ms and 30 frames end their regular slots
        // at 990 ms, not 1000. The last frame covers the rest.
        val interval = 1000 / fps
        val imageList = mutableListOf<GLImageView>()
        for (i in 0 until frameNumber) {
            // Frame files carry a four-digit index: 0000.png, 0001.png, ...
            val builder = StringBuilder(baseDir)
            when {
                i < 10 -> {
                    builder.append("000").append(i).append(".png")
                }
                i < 100 -> {
                    builder.append("00").append(i).append(".png")
                }
                else -> {
                    builder.append("0").append(i).append(".png")
                }
            }
            val path = builder.toString()

            // Each start time is the previous end time, so slots never overlap or leave gaps
            // before the last frame.
            val imageEndTime = imageStartTime + interval
            val imageView = GLImageView()
            imageView.startTime = imageStartTime
            // The last frame stays until the end of the video
            imageView.endTime =
                if (i != (frameNumber - 1)) imageEndTime else (videoConfig.duration)
            imageView.setWidth(videoWidth.toFloat())
            imageView.setHeight(videoHeight.toFloat())
            // A missing or empty frame file still takes its time slot, but with a null path.
            imageView.path = if (FileUtils.isFileNonEmpty(path)) path else null
            imageView.gravity = 1f
            imageList.add(imageView)

            imageStartTime = imageEndTime
        }
        val rectFilter: AnimatedRectFilter = BlendLayerFilter()
        rectFilter.addItems(imageList)
        return rectFilter
    }
}
