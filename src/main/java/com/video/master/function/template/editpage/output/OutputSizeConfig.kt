/*
 * Holds the display size and flags for one edit media item and fits the media's corrected aspect
 * ratio inside a container. create fills the fields and calls setSize last, because setSize reads
 * aspectRatio from editData.
 */
package com.video.master.function.template.editpage.output

import com.video.master.function.edit.data.EditMediaItem

class OutputSizeConfig {
    var editData: EditMediaItem? = null
    var width = 0
        private set
    var height = 0
        private set
    var visible = false
    var locked = false

    fun setSize(containerWidth: Int, containerHeight: Int) {
        // A zero container side or an unknown ratio leaves the previous width and height
        // unchanged.
        if (containerWidth == 0 || containerHeight == 0) return
        val ratio = aspectRatio
        if (ratio == 0f) return
        // Example: a 1080x1920 container (0.5625) with 16:9 media (about 1.78) takes the else
        // branch, giving 1080x607.
        if (containerWidth.toFloat() / containerHeight > ratio) {
            // 按 containerHeight 缩放
            height = containerHeight
            width = (ratio * containerHeight).toInt()
        } else {
            // 按 containerWidth 缩放
            width = containerWidth
            height = (containerWidth / ratio).toInt()
        }
    }

    val aspectRatio: Float
        get() {
            val mediaInfo = editData?.mediaInfo ?: return 0f
            val w: Int = mediaInfo.correctedWidth
            val h: Int = mediaInfo.correctedHeight
            // Zero height, like missing editData or mediaInfo, yields ratio 0, which setSize
            // treats as unknown.
            return if (h == 0) 0f
            else w.toFloat() / h
        }

    val duration: Long
        get() {
            val trimInfo = editData?.trimInfo ?: return 0
            return trimInfo.duration
        }

    fun setLooping(isLooping: Boolean) {
        // 循环设置不保存
    }

    companion object {
        fun create(
            item: EditMediaItem?,
            width: Int,
            height: Int,
            visible: Boolean = false,
            looping: Boolean = true,
            locked: Boolean = false
        ): OutputSizeConfig {
            val res = OutputSizeConfig()
            res.editData = item
            res.visible = visible
            res.setLooping(looping)
            res.locked = locked
            res.setSize(width, height)
            return res
        }
    }
}
