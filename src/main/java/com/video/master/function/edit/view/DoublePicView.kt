/*
 * Splits the view into two vertical halves and fills each with a picture that Glide loads from a
 * path. loadPictures stores both paths and then, on the view's message queue, starts two
 * independent bitmap loads. Each callback center-crops its bitmap to the shape of half the view,
 * scales it to exactly that half, and sets it as a repeating BitmapShader on that side's paint.
 * The two callbacks share a captured flag and showLock, so the view is invalidated once, after
 * both shaders exist. onLayout keeps the two half rectangles matched to the measured size, and
 * onDraw fills them with the two paints.
 */
package com.video.master.function.edit.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.video.master.utils.logging.DebugLog

class DoublePicView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * Shaders built from the cropped and scaled bitmaps; each is null while a load for the current
     * paths is still pending.
     */
    var leftGradient: BitmapShader? = null
    var rightGradient: BitmapShader? = null
    /**
     * Paths of the latest request; each callback compares its own paths against these to drop
     * results from an older request.
     */
    var leftPath: String? = null
    var rightPath: String? = null
    val mPath: Path = Path()
    val mPath2: Path = Path()
    /**
     * Left and right halves of the view, recomputed on every layout.
     */
    val mLeftRectF: RectF = RectF()
    val mRightRectF: RectF = RectF()


    val mLeftPaint: Paint = Paint()
    val mRightPaint: Paint = Paint()

    /**
     * Both shader fields are still null here, so the paints start with no shader until the first
     * load finishes.
     */
    init {
        mLeftPaint.setAntiAlias(true)
        mLeftPaint.setStyle(Paint.Style.FILL)
        mLeftPaint.setShader(leftGradient)

        mRightPaint.setAntiAlias(true);
        mRightPaint.setStyle(Paint.Style.FILL)
        mRightPaint.setShader(rightGradient)
    }

    /**
     * Reloads only when the left shader is missing or either path differs from the stored one, so
     * once the left side has loaded, passing the same pair again does nothing.
     */
    fun loadPictures(newLeftPath: String, newRightPath: String) {
        if (leftGradient == null || (newLeftPath != leftPath || newRightPath != rightPath)) {

            leftPath = newLeftPath
            rightPath = newRightPath
            // Local flag captured by both callbacks so that at most one of them calls invalidate
            // for this request.
            var hasShown = false
            // Only the fields are cleared and the paints keep their previous shaders, so the old
            // pictures stay on screen until the new pair is ready and invalidate runs.
            leftGradient = null
            rightGradient = null
            // Deferring the work to the message queue means width and height below are read when
            // the runnable runs, not at call time.
            post {
                val opt: RequestOptions = RequestOptions()
                opt.dontAnimate()
                // Asks Glide for a bitmap sized to the whole view; the crop and scale below then
                // reduce it to one half.
                opt.override(width, height)
                val lBuilder = Glide.with(context.applicationContext).asBitmap()
                DebugLog.verbose("MYJ", "leftPath = $newLeftPath")
                lBuilder.load(newLeftPath)
                lBuilder.apply(opt).into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        // A newer loadPictures call has replaced the paths, so this result belongs
                        // to a stale request and is discarded.
                        if (newLeftPath != leftPath || newRightPath != rightPath) {
                            return
                        }
                        val bmpw = resource?.width ?: 0
                        val bmph = resource?.height ?: 0
                        var newWidth = 0
                        var newHeight = 0
                        var cropY = 0
                        var cropX = 0

                        // ratio is the bitmap's width over its height and vratio is the same for
                        // one half of the view; the branches below choose a crop with vratio's
                        // shape, centered in the bitmap.
                        val ratio = bmpw / bmph.toFloat()
                        val vratio =
                            (measuredWidth / 2f) / measuredHeight.toFloat()
                        // 先确定等比的缩放之后，再进行剪裁
                        if (!(bmpw > bmph)) {
                            // With a 1080x960 view, vratio = 540/960 = 0.5625; a 1080x1920 bitmap
                            // also has ratio 0.5625, so it keeps its full height, newWidth =
                            // 0.5625*1920 = 1080 and cropX = 0.
                            if (ratio >= vratio) {
                                // h
                                newHeight = bmph

                                // w
                                newWidth =
                                    ((measuredWidth / 2f) / measuredHeight * bmph).toInt()

                                // x
                                cropX = ((bmpw - newWidth) / 2f).toInt()
                            } else {
                                // The bitmap is narrower than half the view, so its full width is
                                // kept and its height is cut; for 720x1920 in a 1080x960 view,
                                // newHeight = 960/540*720 = 1280 and cropY = (1920-1280)/2 = 320.
                                newWidth = bmpw
                                newHeight =
                                    (measuredHeight / (measuredWidth / 2f) * bmpw).toInt()
                                cropY = ((bmph - newHeight) / 2f).toInt()
                            }
                        } else {
                            // Bitmaps wider than they are tall keep their full height and have
                            // their width cut; 1920x1080 in a 1080x960 view gives newWidth =
                            // 0.5625*1080 = 607 and cropX = (1920-607)/2 = 656.
                            newWidth = ((measuredWidth / 2f) / measuredHeight * bmph).toInt()
                            newHeight = bmph
                            cropX = ((bmpw - newWidth) / 2f).toInt()
                        }

                        // Scales the crop to half the view width by the full height, e.g. 540/607
                        // and 960/1080 for the wide example, so the result is one tile the size of
                        // a half.
                        val m = Matrix()
                        val sx = (measuredWidth / 2f) / newWidth
                        val sy = measuredHeight.toFloat() / newHeight
                        m.postScale(sx, sy)
                        val bitmap: Bitmap = Bitmap.createBitmap(
                            resource, cropX, cropY,
                            newWidth, newHeight, m, true
                        )
                        // Shader coordinates start at the canvas origin, so this tile lines up
                        // with the left rectangle at x = 0.
                        leftGradient = BitmapShader(
                            bitmap
                            , Shader.TileMode.REPEAT, Shader.TileMode.REPEAT
                        )
                        mLeftPaint.setShader(leftGradient)

                        // A callback sees the other shader already set only if that side has
                        // finished; the lock and hasShown limit the redraw to one even if both
                        // callbacks pass this check.
                        if (rightGradient != null) {

                            synchronized(showLock) {
                                if (!hasShown) {
                                    invalidate()
                                    hasShown = true
                                }
                            }
                        }
                    }
                })


                val lOpt: RequestOptions = RequestOptions()
                lOpt.dontAnimate()
                lOpt.override(width, height)
                val builder = Glide.with(context.applicationContext).asBitmap()
                DebugLog.verbose("MYJ", "rightPath = $newRightPath")
                builder.load(newRightPath)
                builder.apply(lOpt).into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        if (newLeftPath != leftPath || newRightPath != rightPath) {
                            return
                        }
                        val bmpw = resource?.width ?: 0
                        val bmph = resource?.height ?: 0
                        var newWidth = 0
                        var newHeight = 0
                        var cropY = 0
                        var cropX = 0
                        val ratio = bmpw / bmph.toFloat()
                        val vratio =
                            (measuredWidth / 2f) / measuredHeight.toFloat()

                        // Uses >=, so a square bitmap takes the else branch here, while the left
                        // callback sends it through the inner ratio test.
                        if (!(bmpw >= bmph)) {
                            if (ratio >= vratio) {
                                // h
                                newHeight = bmph

                                // w
                                newWidth =
                                    ((measuredWidth / 2f) / measuredHeight * bmph).toInt()

                                // x
                                cropX = ((bmpw - newWidth) / 2f).toInt()
                            } else {
                                newWidth = bmpw
                                newHeight =
                                    (measuredHeight / (measuredWidth / 2f) * bmpw).toInt()
                                cropY = ((bmph - newHeight) / 2f).toInt()
                            }
                        } else {
                            newWidth = ((measuredWidth / 2f) / measuredHeight * bmph).toInt()
                            newHeight = bmph
                            cropX = ((bmpw - newWidth) / 2f).toInt()
                        }


                        val m = Matrix()
                        val sx = (measuredWidth / 2f) / newWidth
                        val sy = measuredHeight.toFloat() / newHeight
                        m.postScale(sx, sy)
                        val bitmap: Bitmap =
                            Bitmap.createBitmap(
                                resource, cropX, cropY,
                                newWidth, newHeight, m, true
                            )
                        // The right rectangle starts at half the width and each tile is about half
                        // the width, so REPEAT tiling from the origin puts the next tile over the
                        // right half without a shader matrix.
                        rightGradient = BitmapShader(
                            bitmap
                            , Shader.TileMode.REPEAT, Shader.TileMode.REPEAT
                        )
                        mRightPaint.setShader(rightGradient)
                        // Mirrors the left check; whichever side finds the other shader already
                        // set triggers the single invalidate.
                        if (leftGradient != null) {
                            synchronized(showLock) {
                                if (!hasShown) {
                                    invalidate()
                                    hasShown = true
                                }
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Monitor shared by both load callbacks around the hasShown check.
     */
    val showLock: Any = Any()

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Nothing is drawn until loadPictures has been called at least once.
        if (leftPath == null) {
            return
        }
        canvas?.drawRect(mLeftRectF, mLeftPaint)
        canvas?.drawRect(mRightRectF, mRightPaint)
    }

    /**
     * The rectangles are reset on every layout, but bitmaps already loaded keep their old scale
     * until the next load.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        mLeftRectF.set(0f, 0f, measuredWidth / 2f, measuredHeight.toFloat())
        mRightRectF.set(measuredWidth / 2f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
    }
}
