/*
 * Draws a text view's text a second time over the normal rendering, centered and painted with a
 * horizontal three-color gradient that is rebuilt whenever the view's size changes.
 */
package com.video.master.function.edit.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Rect
import android.graphics.Shader
import android.text.TextPaint
import android.util.AttributeSet

internal class VipSpecifiedBoldTextView : SpecifiedBoldTextView {
  private val textBounds: Rect = Rect()
  private val gradientColors: IntArray = intArrayOf(-17863, -732020, -1138881)
  private val gradientPositions: FloatArray = floatArrayOf(0.0f, 0.5f, 1.0f)
  /**
   * Created in onSizeChanged, so onDraw depends on a size change having happened first.
   */
  private lateinit var gradientShader: LinearGradient

  constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

  constructor(context: Context, attributeSet: AttributeSet?, i:Int) : super(context, attributeSet, i)

  override fun onDraw(canvas: Canvas?) {
    super.onDraw(canvas)
    val measuredWidth = measuredWidth.toFloat()
    val paint: TextPaint = getPaint()
    val text: CharSequence = getText()
    paint.getTextBounds(text.toString(), 0, text.length, textBounds)
    // The shader is set on the view's own paint, so it stays in effect for later draws, including
    // super.onDraw.
    paint.shader=gradientShader
    // Centers the text bounds: in a 200x40 view with 80x20 bounds, x = 100 - 40 = 60 and the
    // baseline y = 20 + 10 = 30.
    canvas?.drawText(
        getText().toString(),
        measuredWidth / 2.0f - ((textBounds.width() / 2).toFloat()),
        measuredHeight.toFloat() / 2.0f + ((textBounds.height() / 2).toFloat()),
        getPaint()
    )
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    // The gradient runs horizontally across the full new width, w, and repeats beyond it.
    gradientShader = LinearGradient(
        0.0f, 0.0f, w.toFloat(), 0.0f, gradientColors, gradientPositions,
        Shader.TileMode.REPEAT
    )
  }
}
