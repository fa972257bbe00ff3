package com.video.master.function.template.editpage.filter

import android.graphics.BitmapFactory
import com.video.master.application.WowApplication
import com.video.master.function.template.editpage.base.TemplateEditState
import com.video.master.function.template.editpage.output.KeyframeTransformFilter
import com.video.master.function.template.editpage.output.OutputSizeConfig
import com.video.master.function.template.editpage.tween.TweenParamBuilder
import com.video.master.function.template.entity.FrameTimeline
import com.video.master.gpuimage.animation.GLImageView
import com.video.master.gpuimage.filter.AnimatedRectFilter
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.FrameCurveFilter
import com.video.master.gpuimage.filter.OverlayFilter
import com.video.master.utils.MediaUtil
import com.video.master.utils.getOrNull
import com.video.master.utils.orDefault
import com.zalmevik.video.master.R

/**
 * Creates one image layer per template photo track, sized to fit the output and shown during that
 * track's time window. When the template has per-picture config, a keyframe animation is attached.
 * Each track's colour-lookup filters follow its layer, and tracks are appended in index order.
 */
class LookupFilterProvider(dataModel: TemplateEditState, videoConfig: OutputSizeConfig) :
    FilterProvider(dataModel, videoConfig) {

    /**
     * Set from picNumber at the start of applyFilters; createClipFilters reads it to find the last
     * track, so it must not run before that.
     */
    private var trackCount: Int = 0

    override fun applyFilters(attachFilters: MutableList<BaseFilter>) {
        val templateConfig = dataModel.templateConfig!!
        trackCount = templateConfig.picNumber

        val photoList = dataModel.buildPhotoList()
        for (i in 0 until trackCount) {
            // photoList must hold at least picNumber entries, or indexing throws.
            val clipFilters = createClipFilters(i, photoList[i])
            if (clipFilters != null) {
                attachFilters.addAll(clipFilters)
            }
        }
    }

    private fun createClipFilters(trackIndex: Int, photoPath: String): List<BaseFilter>? {
        // With no user photos, every track returns null and this provider appends nothing.
        if ((dataModel.userPhotos).isNullOrEmpty()) return null

        val filters = mutableListOf<BaseFilter>()
        val totalDuration = videoConfig.duration

        val clip = dataModel.clipList.getOrNull(trackIndex)
        val layerFilter: OverlayFilter = AnimatedRectFilter()

        val photoView = GLImageView()
        photoView.startTime = dataModel.getFrameDurationMs(trackIndex)
        // The last track lasts until the end of the video
        photoView.endTime = when {
            // The last track ends with the video; others use the clip duration, or the total
            // duration when that is null.
            trackIndex == trackCount - 1 -> totalDuration
            else -> dataModel.getClipDurationMs(trackIndex).orDefault(totalDuration)
        }
        photoView.path = photoPath
        photoView.gravity = 0f
        photoView.bitmap = MediaUtil.decodeBitmap(photoPath)

        // Passing false fits the whole photo inside the frame.
        AspectFitter.fitToAspect(photoView, videoConfig.width, videoConfig.height, false)

        val templateConfig = dataModel.templateConfig
        // Keyframes are built only with per-picture config and an existing clip, after the
        // fitting, so they start from the fitted size and position.
        if (templateConfig != null && templateConfig.everyPicHaveConfig && clip != null) {
            val keyframes =
                TweenParamBuilder.buildParams(dataModel, videoConfig, photoView, trackIndex)
            photoView.addAnimation(KeyframeTransformFilter(keyframes))
        }

        layerFilter.addItem(photoView)
        filters.add(layerFilter)

        // Lookup filters are added after the layer so they follow it in the chain.
        addLookupFilters(trackIndex, clip, filters)
        return filters
    }

    /**
     * Each lookup entry pairs a name with a curve. Two names map to fixed drawables; any other
     * name is looked up as a drawable called "filter_" plus the name. Entries whose resource is
     * not found (id 0) are skipped.
     */
    private fun addLookupFilters(trackIndex: Int, clip: FrameTimeline?, filters: MutableList<BaseFilter>) {
        if (clip == null) return
        val lookupFilters = clip.lookupFilter
        if (lookupFilters != null) {
            for ((name, curve) in lookupFilters) {
                val resId = when (name) {
                    "pro_b_w" -> R.drawable.ain
                    "Vintage.jpg" -> R.drawable.aj0
                    else -> getResourceId(name)
                }
                if (resId != 0) {
                    val filter = FrameCurveFilter().apply {
                        setBitmap(BitmapFactory.decodeResource(WowApplication.getAppContext().resources, resId))
                        // The curve spans this track's frame count and clip length.
                        setCurve(25, dataModel.getFrameCount(trackIndex), dataModel.getClipLength(trackIndex), curve)
                    }
                    filters.add(filter)
                }
            }
        }
    }

    /**
     * Resolves the drawable by name at runtime; Resources.getIdentifier returns 0 when there is no
     * match.
     */
    private fun getResourceId(filterName: String): Int {
        return WowApplication.getAppContext().resources.getIdentifier(
            "filter_$filterName", "drawable", WowApplication.getAppContext().packageName
        )
    }
}
