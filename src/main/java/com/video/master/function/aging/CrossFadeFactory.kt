/*
 * Gives Glide the same transition for every load: a 600 ms fade-in of the new drawable over the
 * old one. It ignores the data source and the first-resource flag, so even cached results fade.
 */
package com.video.master.function.aging

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.transition.DrawableCrossFadeTransition
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.transition.TransitionFactory

internal object CrossFadeFactory : TransitionFactory<Drawable> {

    override fun build(dataSource: DataSource?, isFirstResource: Boolean): Transition<Drawable> {
        return DrawableCrossFadeTransition(600, false)
    }

}
