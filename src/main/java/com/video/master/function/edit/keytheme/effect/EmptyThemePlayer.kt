package com.video.master.function.edit.keytheme.effect

import android.content.Context

/**
 * A placeholder renderer: its start and transition hooks do nothing.
 */
class EmptyThemePlayer(context: Context)  : KeyThemeRenderer(context) {
    init {
        // Theme id -1 makes ThemeController.themeId report -1, the same value as having no theme
        // at all.
        themeId = -1
    }

    override fun onIntroStart() {

    }

    override fun onOutroStart() {
    }

    override fun buildTransitions(i: Int) {
    }

}
