/*
 * Sizes and centres a GLImageView within a video frame of the given width and height, keeping the
 * image's own aspect ratio. The image's pixel size is read from its path, and the view is either
 * fitted inside the frame or scaled to cover it.
 */
package com.video.master.function.template.editpage.filter

import com.video.master.gpuimage.animation.GLImageView
import com.video.master.utils.BitmapUtils

object AspectFitter {

    /**
     * Sets the texture size, then either covers the frame (isZoomIn true, overflow cropped) or
     * fits inside it (false, bars left). Returns without changing the view when the image size
     * cannot be read from its path.
     */
    fun fitToAspect(imageView: GLImageView, videoWidth: Int, videoHeight: Int, isZoomIn: Boolean) {
        val size = BitmapUtils.getImageSize(imageView.path) ?: return

        imageView.textureWidth = size.x
        imageView.textureHeight = size.y

        val photoAspect = size.x.toFloat() / size.y
        val videoAspect = videoWidth.toFloat() / videoHeight

        // Example: a 2000x1000 photo (aspect 2.0) in a 720x1280 video (0.5625) covers at
        // 2560x1280, or fits at 720x360.
        if (isZoomIn) {
            if (photoAspect > videoAspect) {
                imageView.setHeight(videoHeight.toFloat())
                imageView.setWidth(imageView.height * photoAspect)
            } else {
                imageView.setWidth(videoWidth.toFloat())
                imageView.setHeight(imageView.width / photoAspect)
            }
        } else {
            if (photoAspect > videoAspect) {
                imageView.setWidth(videoWidth.toFloat())
                imageView.setHeight(imageView.width / photoAspect)
            } else {
                imageView.setHeight(videoHeight.toFloat())
                imageView.setWidth(imageView.height * photoAspect)
            }
        }

        // Centring can go negative when covering: the 2560-wide case gives posX (720-2560)/2 =
        // -920. The fit case gives posY (1280-360)/2 = 460.
        imageView.setPosX((videoWidth - imageView.width) / 2)
        imageView.setPosY((videoHeight - imageView.height) / 2)
    }
}
