/*
 * A Glide target that writes loaded drawables into the given ImageView and skips null ones, so a
 * cleared or failed load leaves the previous image in place. getCurrentDrawable gives transitions
 * the view's current image to fade from.
 */
package com.video.master.function.aging

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.ImageViewTarget

class DrawableImageTarget(view: ImageView) : ImageViewTarget<Drawable>(view) {

    // null drawables are ignored so the current image stays visible
    override fun setDrawable(drawable: Drawable?) {
        drawable?.let { (view as ImageView).setImageDrawable(it) }
    }

    override fun getCurrentDrawable(): Drawable? {
        return (view as ImageView).drawable
    }

    override fun setResource(resource: Drawable?) {
        resource?.let { (view as ImageView).setImageDrawable(it) }
    }
}
