package com.video.master.function.edit.keytheme.theme.christmas

import com.video.master.function.edit.keytheme.frame.ClipTimings
import com.video.master.function.edit.keytheme.theme.DataListComponent
import com.video.master.function.edit.keytheme.theme.ThemeModel
import com.video.master.gpuimage.filter.AlphaAnimationFilter
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.animation.FloatAnimation
import com.video.master.gpuimage.animation.GLQuadrangle

/**
 * Timeline builder for Christmas theme.
 * Adds 500ms colored overlay fades at the clip boundaries: the overlay fades in at the
 * end of a clip and fades out again at the start of the following clip.
 */
class ChristmasTimelineBuilder(layer: Int, themeModel: ThemeModel) :
    DataListComponent(layer, themeModel) {

    private val trackList = ArrayList<BaseFilter>()

    override fun buildFilters(): List<BaseFilter> {
        // The list is cleared so that calling this again rebuilds the tracks instead of appending
        // a second set.
        trackList.clear()

        // A single filter collects every fade quad for all clips and is returned as the only
        // track.
        val AlphaAnimationFilter = AlphaAnimationFilter()

        for ((i, editInfo) in editInfos.withIndex()) {
            addFadeEffects(i, AlphaAnimationFilter)
        }

        trackList.add(AlphaAnimationFilter)
        return trackList
    }

    /**
     * Adds fade-in and/or fade-out effect items to the animation filter
     * for the clip at the given index.
     */
    private fun addFadeEffects(index: Int, animFilter: AlphaAnimationFilter) {
        // Overlay color for the transitions
        val fadeColor = 0xffff5959L.toInt()

        // Clip boundaries are cumulative trimmed durations. For trims of 2000 and 3000 ms, clip 1
        // spans 2000 to 5000.
        val startTime = ClipTimings.sumTrimDurationBefore(getEditInfos(), index)
        val endTime = ClipTimings.sumTrimDurationInclusive(getEditInfos(), index)

        // Fade-in effect: leading occlusion effect starts at endTime - 500ms, completes at endTime
        val inAnim = FloatAnimation()
        inAnim.startValue = 0.0f
        inAnim.endValue = 1.0f
        inAnim.duration = 500
        // The fade-in occupies the last 500 ms of the clip. A clip ending at 5000 ms fades in from
        // 4500 to 5000.
        inAnim.startTime = endTime - 500
        inAnim.endTime = endTime
        // fillAfter keeps the end value once the animation finishes, while the quad's own time
        // range still limits how long it is visible.
        inAnim.fillAfter = true
        val inItem = GLQuadrangle()
        inItem.startTime = endTime - 500
        inItem.endTime = endTime
        inItem.width = getOutputWidth()
        inItem.height = getOutputHeight()
        inItem.setColor(fadeColor)
        inItem.animation = inAnim

        // Fade-out effect: trailing reveal effect starts at startTime, completes at startTime + 500ms
        val outAnim = FloatAnimation()
        outAnim.startValue = 1.0f
        outAnim.endValue = 0.0f
        outAnim.duration = 500
        outAnim.startTime = startTime
        outAnim.endTime = startTime + 500
        outAnim.fillAfter = true
        val outItem = GLQuadrangle()
        outItem.startTime = startTime
        outItem.endTime = startTime + 500
        outItem.width = getOutputWidth()
        outItem.height = getOutputHeight()
        outItem.setColor(fadeColor)
        outItem.animation = outAnim

        // The first clip only fades the overlay in at its end, the last clip only fades it out
        // at its start; clips in between get both.
        if (getEditInfos().size > 1) {
            when {
                index == 0 -> animFilter.addItem(inItem)
                index == getEditInfos().size - 1 -> animFilter.addItem(outItem)
                else -> {
                    animFilter.addItem(inItem)
                    animFilter.addItem(outItem)
                }
            }
        }
    }
}
