/*
 * Forwards theme rendering to one of two backends, a KeyThemeRenderer or a ThemeEditController.
 * Their setters clear each other, so at most one is set. The ThemeEditController path adds its
 * provider's component filters to a FilterGroup, then later detaches them, removes them from the
 * group and destroys them through GPUImage. Each adding call has a matching removing call:
 * bindTheme with applyComponents, bindCaption with bindOverlay, bindEffect with bindTail, and
 * setSelected with bindCover. The media-list methods rewrite the caller's lists in place through
 * the theme's data converter.
 */
package com.video.master.function.edit.keytheme.session

import android.content.Context
import com.video.master.function.edit.data.EditMediaItem
import com.video.master.function.edit.keytheme.effect.EmptyThemePlayer
import com.video.master.function.edit.keytheme.effect.KeyThemeRenderer
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeRenderer
import com.video.master.function.edit.keytheme.theme.ThemeEditController
import com.video.master.gpuimage.GPUImage
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.FilterGroup

class ThemeController {
    private var themeView: KeyThemeRenderer? = null
    private var theme: ThemeEditController? = null

    /**
     * Kept here so getOffsetX and getOffsetY return the last setOffset values, whichever backend
     * is active.
     */
    private var offsetX = 0
    private var offsetY = 0

    var selectedIndex = 0
        private set

    /**
     * The group the theme's layers are bound to, which the player renders.
     */
    var activeGroup: FilterGroup? = null

    /**
     * Gives -1 when neither is set. It also gives -1 after init(), because EmptyThemePlayer sets
     * themeId to -1.
     */
    val themeId: Int
        get() = themeView?.themeId ?: theme?.themeId ?: -1

    val duration: Long
        get() {
            // Without theme parameters, known theme ids fall back to fixed durations
            val duration: Number = theme?.currentProvider?.getThemeModel()?.duration ?: when (themeId) {
                31852 -> {
                    2000
                }
                31854 -> {
                    2667
                }
                31855, 31856 -> {
                    2800
                }
                31857 -> {
                    2100
                }
                else -> {
                    // Any other id, including -1 after init, gives 0.
                    0
                }
            }
            return duration.toLong()
        }

    /**
     * Drops any ThemeEditController and installs an EmptyThemePlayer, so the provider branches
     * below are skipped until setTheme runs.
     */
    fun init(context: Context) {
        theme = null
        themeView = EmptyThemePlayer(context)
    }

    fun setTheme(theme: ThemeEditController) {
        this.theme = theme
        themeView = null
    }

    fun setThemeView(theme: KeyThemeRenderer) {
        themeView = theme
        this.theme = null
    }

    /**
     * Both branches are null-guarded, so with neither backend set this and the other bind calls do
     * nothing.
     */
    fun bindTheme(group: FilterGroup) {
        themeView?.attachIntro(group)
        theme?.let { themeAe ->
            themeAe.currentProvider.apply {
                group.addFilters(getTextComponent().attachFilters())
                group.addFilters(getExtraComponent().attachFilters())
                group.addFilters(getSizeComponent().attachFilters())
            }
        }
    }

    fun applyComponents(group: FilterGroup, gpuImage: GPUImage) {
        themeView?.flushIntro(group)
        theme?.let { themeAe ->
            val ret = themeAe.currentProvider.run {
                listOf(
                    getTextComponent(),
                    getExtraComponent(),
                    getSizeComponent()
                )
            }
            for (themeComponent in ret) {
                // Filters are removed from the group before GPUImage destroys them, so the group
                // stops holding them first.
                val components = themeComponent.detachFilters()
                group.removeFilters(components)
                gpuImage.destroyFilters(components)
            }
        }
    }

    fun bindCaption(group: FilterGroup) {
        themeView?.attachOutro(group)
        theme?.let { themeAe ->
            themeAe.currentProvider.apply {
                group.addFilters(getPicComponent().attachFilters())
            }
        }
    }


    fun bindEffect(group: FilterGroup) {
        themeView?.attachLayers(group, true, false)
        theme?.let { themeAe ->
            themeAe.currentProvider.apply {
                group.addFilters(getVideoComponent().attachFilters())
            }
        }
    }

    fun bindCover(group: FilterGroup, gpuImage: GPUImage) {
        themeView?.flushEffects(group)
        theme?.let { themeAe ->
            themeAe.currentProvider.apply {
                val filters = getSubComponent().detachFilters()
                group.removeFilters(filters)
                gpuImage.destroyFilters(filters)
            }
        }
    }

    fun bindOverlay(group: FilterGroup, gpuImage: GPUImage) {
        themeView?.flushOutro(group)
        theme?.let { themeAe ->
            themeAe.currentProvider.apply {
                val filters = getPicComponent().detachFilters()
                group.removeFilters(filters)
                gpuImage.destroyFilters(filters)
            }
        }
    }

    fun bindTail(group: FilterGroup, bl: Boolean, gpuImage: GPUImage) {
        // The flag only reaches the renderer; the provider branch ignores it.
        themeView?.flushLayers(group, bl)
        theme?.let { themeAe ->
            themeAe.currentProvider.apply {
                val filters = getVideoComponent().detachFilters()
                group.removeFilters(filters)
                gpuImage.destroyFilters(filters)
            }
        }
    }

    fun setTitle(mTextStart: String) {
        this.themeView?.setName(mTextStart)
        // This only stores startText; applyText is the call that also rebuilds the picture
        // filters.
        theme?.currentProvider?.apply {
            getThemeModel().startText = mTextStart
        }
    }

    fun setEnabled(z: Boolean) {
        // Only the ThemeEditController sees this flag; with a renderer set, the call has no
        // effect.
        theme?.inTrim = z
    }

    fun setOffset(x: Int, y: Int) {
        offsetX = x
        offsetY = y
        themeView?.apply {
            setSize(offsetX, offsetY)
        }

        theme?.currentProvider?.apply {
            getThemeModel().also {
                it.offsetX = offsetX
                it.offsetY = offsetY
            }
        }
    }

    fun setSelected(group: FilterGroup, i: Int) {
        selectedIndex = i
        themeView?.attachEffects(group, i)
        theme?.currentProvider?.apply {

            // The index is also written as the model duration, so the duration getter then returns
            // it; for example, setSelected(group, 3) makes duration 3.
            getThemeModel().duration = i.toLong()
            group.addFilters(getSubComponent().attachFilters())
        }
    }

    fun setMargins(i: Int, i2: Int) {
        theme?.currentProvider?.apply {
            // The first argument becomes the model's layer, and the second is passed to reset.
            getThemeModel().layer = i
            getThemeModel().reset(i2)
        }
    }

    fun setScale(f: Float) {
        themeView?.setScaleFactor(f)
    }

    fun arrangeVideos(videoInfoList: MutableList<EditMediaItem>) {
        theme?.let {
            // The list is converted before it is cleared, because clearing first would hand the
            // converter an empty list; the caller's list object is then refilled.
            val converted = it.themeDataConverter.applyTheme(videoInfoList)
            videoInfoList.clear()
            videoInfoList.addAll(converted)
        }
    }

    fun filterVideos(videoInfoList: MutableList<EditMediaItem>) {
        theme?.let {
            val converted = it.themeDataConverter.expandEditInfo(videoInfoList)
            videoInfoList.clear()
            videoInfoList.addAll(converted)
        }
    }

    fun appendVideos(
        infoList: MutableList<EditMediaItem>,
        arrayList: MutableList<EditMediaItem>
    ) {
        // Inserting at the current size puts the merged items after the existing ones.
        mergeVideos(infoList, arrayList, infoList.size)
    }

    fun mergeVideos(
        oldInfoList: MutableList<EditMediaItem>,
        newInfoList: MutableList<EditMediaItem>,
        i: Int = oldInfoList.size
    ) {
        // Without a ThemeEditController the new items go in unchanged. The index must lie in
        // 0..oldInfoList.size, or addAll throws IndexOutOfBoundsException. Example: an old list of
        // 3, a new list of 2 and i = 1 put the new items at indexes 1 and 2.
        val merged = theme?.run {
            themeDataConverter.mergeEditInfo(
                oldInfoList,
                newInfoList
            )
        } ?: newInfoList
        oldInfoList.addAll(i, merged)
    }

    fun applyText(text: String, group: FilterGroup, gpuImage: GPUImage) {
        themeView?.also {
            it.setNameWithRenderer(text, group)
        }
        theme?.apply {
            currentProvider.apply {
                getThemeModel().startText = text
                // startText is set before createFilters runs. The created set then applies the
                // start filters, swaps the start-text filters in the group and applies the end
                // filters, in that order.
                getPicComponent().createFilters().apply {
                    applyStartFilters(gpuImage)
                    replaceStartTextFilters(group)
                    applyEndFilters(gpuImage)
                }
            }
        }
    }

    fun applyGroupFilter(group: FilterGroup, gpuImage: GPUImage) {
        theme?.apply {
            currentProvider.getVideoComponent().apply {
                // Only a video component that is a ShortThemeRenderer gets the update; any other
                // is skipped.
                if (this is ShortThemeRenderer) {
                    applyThemeUpdate(gpuImage, group)
                }
            }
        }
    }

    fun reset() {
        // Only the renderer is released; a ThemeEditController reference stays as it is.
        themeView?.release()
    }

    fun setMuted(z: Boolean) {
        themeView?.setVisible(z)

    }

    fun getOffsetX(): Int {
        return offsetX
    }


    fun getOffsetY(): Int {
        return offsetY
    }

    fun getThemeComponents(): List<BaseFilter> {
        // With only a ThemeEditController set, or nothing set, a new empty list is returned.
        return themeView?.renderedLayers ?: ArrayList()
    }

}
