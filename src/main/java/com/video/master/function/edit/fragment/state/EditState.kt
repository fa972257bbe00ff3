/*
 * Holds the editing settings shared across the edit screens in one lazily created instance: get()
 * builds it on first use and returns that same object afterwards, and clear() drops it so the next
 * get() starts again from the declared defaults. Fields are plain mutable properties with no
 * checks on their values, and the two methods at the end leave every field unchanged.
 */
package com.video.master.function.edit.fragment.state

import android.graphics.Color
import android.widget.ImageView
import com.video.master.audio.AudioFactory
import com.video.master.audio.AudioRecombiner
import com.video.master.function.edit.animbackground.AnimFrameSet
import com.video.master.function.edit.bgcolor.VideoBgFilterManager
import com.video.master.function.edit.collage.VideoCollageEditFragment
import com.video.master.function.edit.keytheme.session.OneKeyThemeManager
import com.video.master.function.edit.sticker.fragment.VideoEmojiEditFragment
import com.video.master.function.edit.sticker.fragment.VideoTextEditFragment
import com.video.master.function.edit.text.bean.TextStyle
import com.video.master.function.edit.theme.bean.VideoThemeItemBean
import com.video.master.gpuimage.filter.BaseFilter

/**
 * The private constructor means instances come only from get().
 */
class EditState private constructor() {

    var filterIndex = 0
    var blendIndex = 0
    /**
     * Opacity starts at full (1.0f), while the index fields start at 0.
     */
    var alpha = 1.0f
    var filterConfig: OneKeyThemeManager? = null

    var themeItem: VideoThemeItemBean? = null

    var scaleType: ImageView.ScaleType? = null
    var cropIndex = 0
    var isEnabled = false
    var isActive = false
    var layerIndex = 0

    var flipVertical = false
    var flipHorizontal = false
    var speed = 0.0f

    var animBackground: AnimFrameSet? = null
    var animIndex = 0
    var bgColor: VideoBgFilterManager? = null

    var stickerIndex = 0
    var emojiFragment: VideoEmojiEditFragment? = null
    var collageFragment: VideoCollageEditFragment? = null

    var audioFactory: AudioFactory? = null
        /**
         * Only code inside this class can assign it; other callers can only read it.
         */
        private set
    var recombineBuilder: AudioRecombiner.RecombineBuilder? = null
    var volume = 0f

    var textFragment: VideoTextEditFragment? = null
    var textBeans: List<TextStyle?>? = null
    var glitchListBak: List<TextStyle?>? = null
    var glitchList: List<TextStyle?>? = null
    var fontName: String? = null
    var fontPath: String? = null

    var colorIndex = 0
    var backgroundColorIndex = 0
    var pageIndex = 0
    var renderWidth = 0

    /**
     * The save ended while the editor was in the background; the success screen opens on resume.
     */
    var isSaveSuccessPending = false
    var isInBackground = false
    /** Set once the share screen was opened for this save. */
    var isShareSkipped = false
    /**
     * Colors are packed ARGB ints from android.graphics.Color, starting as a white background with
     * black text.
     */
    var backgroundColor = Color.WHITE
    var textColor = Color.BLACK

    companion object {
        private var instance: EditState? = null

        fun get(): EditState {
            // After clear() this builds a new object, so every field is back at its declared
            // default.
            if (instance == null) instance = EditState()
            return instance!!
        }

        fun clear() {
            // Code still holding the old instance keeps it, and changes made to it are not seen
            // through later get() calls.
            instance = null
        }
    }

    fun onIndexChanged(index: Int) {
        // Intentionally empty.
    }

    fun applyFilters(list: List<BaseFilter?>?) {
        // Intentionally empty.
    }
}
