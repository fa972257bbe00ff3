/*
 * A shared click listener that does nothing, attached so a view is clickable without any action.
 */
package com.video.master.function.edit.glitch.ui

import android.view.View

/**
 *
 * 空点击监听
 *
 */
internal object EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View) {
    }
}
