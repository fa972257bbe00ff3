/*
 * A GLSurfaceView that draws a list of bitmaps through a BitmapSwitchRenderer on an OpenGL ES 2.0
 * context. The client version must be set before setRenderer and the render mode only after it.
 * Frames are drawn only on request.
 */
package com.video.master.function.home.home2

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLSurfaceView
import android.util.AttributeSet

class SwitchBitmapGLSurface : GLSurfaceView {
  private val renderer: BitmapSwitchRenderer

  constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
    renderer = BitmapSwitchRenderer(context)
    initRenderer()
  }

  private fun initRenderer() {
    setEGLContextClientVersion(2)
    setRenderer(renderer)
    renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
  }

  fun setBitmapList(bitmapList: List<Bitmap>) {
    renderer.setBitmaps(bitmapList)
  }
}
