/*
 * Overlay filter that draws its items at the caller's time, or at a separately tracked clock while
 * paused. drawItems is reached through onDrawFrame, which binds the program and runs pending tasks
 * before the initialized and enabled checks. Each item gets a GL texture from its bitmap or file
 * path when its layer is not positive, and the layer then holds that texture id.
 */
package com.video.master.gpuimage.filter

import android.graphics.BitmapFactory
import android.opengl.GLES20
import android.text.TextUtils
import com.video.master.gpuimage.animation.GLImageView
import com.video.master.gpuimage.util.GlUtils
import com.video.master.utils.logging.DebugLog
import java.nio.FloatBuffer

class PausableFilter : OverlayFilter() {
    private var paused = false
    private var pausedDuration = 0L
    private var passTime = 0L
    override fun drawItem(time: Long, view: GLImageView) {
        // A positive layer means a texture was already loaded, so the upload is skipped.
        if (view.getLayer() > 0) {
            super.drawItem(time, view)
        } else {
            updateTexture(view)
            super.drawItem(time, view)
        }
    }

    override fun updateItem(view: GLImageView) {
        updateVertices(view, view.posX, view.posY, view.width, view.height)
    }

    override fun updateTexture(view: GLImageView) {
        if (view.layer == -1 || (view.getLayer() <= 0)) {
            var textureId = 0
            val bitmap = view.bitmap
            if (bitmap != null && !bitmap.isRecycled) {
                // A live bitmap is used first; otherwise a file path, if set, is decoded only for
                // the upload.
                textureId = GlUtils.loadBitmapTexture(bitmap, GlUtils.NO_TEXTURE, false)
            } else if (!TextUtils.isEmpty(view.path)) {
                val decoded = BitmapFactory.decodeFile(view.path)
                textureId = GlUtils.loadBitmapTexture(decoded, GlUtils.NO_TEXTURE, false)
                // The decoded copy is needed only until it is uploaded, so it is recycled right
                // after.
                decoded?.recycle()
            } else {
                textureId = GlUtils.loadBitmapTexture(view.bitmap, GlUtils.NO_TEXTURE, false)
            }
            view.setLayer(textureId)
        }
    }

    fun pause() {
        paused = true
        // While paused, drawing uses passTime = now − pausedDuration. With passTime 0 and a pause
        // at 10000 ms wall time, a frame at 10040 draws at 40.
        pausedDuration = System.currentTimeMillis() - passTime
    }

    override fun onDrawFrame(
        textureId: Int,
        vertexBuffer: FloatBuffer,
        texCoordBuffer: FloatBuffer,
        time: Long
    ) {
        GLES20.glUseProgram(programHandle)
        runPendingOnDraw()
        if (!initialized) {
            return
        }
        if (!enabled) {
            return
        }
        if (paused) {
            passTime = System.currentTimeMillis() - pausedDuration
            DebugLog.warn("MYJ", "passTime = $passTime")
            drawItems(passTime)
        } else {
            drawItems(time)
        }
        // Attributes and the texture binding are cleared after drawing, so the draws that follow
        // start from an unbound state.
        GLES20.glDisableVertexAttribArray(aPositionLocation)
        GLES20.glDisableVertexAttribArray(aTexCoordLocation)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
    }

    fun resume() {
        paused = false
    }
}
