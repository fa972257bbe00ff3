/*
 * Builds the GPU filter stack for a theme from the clip list. buildFilters creates six shared
 * filter slots in a fixed order. It then walks editInfos and hands each clip, by its function
 * type, to one init method. That method creates GL views for the clip, sizes and places them
 * against the output size, gives them translate or scale animations, and adds them to particular
 * slots. Every init method takes the clip's time window from getStartTime/getEndTime, which
 * stretch image clips into their neighbours, and calls addFadeAnimation after a view's times and
 * animations are set. The slot indices used in the init methods must match the order built in
 * buildFilters.
 */
package com.video.master.function.edit.keytheme.theme.memories

import android.graphics.Color
import android.view.animation.DecelerateInterpolator
import com.video.master.application.WowApplication
import com.video.master.function.edit.data.ImageInfo
import com.video.master.function.edit.keytheme.frame.ClipTimings
import com.video.master.function.edit.keytheme.theme.FrameComponent
import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType
import com.video.master.function.edit.keytheme.theme.ThemeModel
import com.video.master.gpuimage.filter.AlphaAnimationFilter
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.BlurGroupFilter
import com.video.master.gpuimage.filter.ExternalOesAlphaFilter
import com.video.master.gpuimage.filter.OverlayFilter
import com.video.master.gpuimage.animation.Animation2
import com.video.master.gpuimage.animation.AnimationSet2
import com.video.master.gpuimage.animation.FloatAnimation
import com.video.master.gpuimage.animation.GLImageView
import com.video.master.gpuimage.animation.GLQuadrangle
import com.video.master.gpuimage.animation.GLView
import com.video.master.gpuimage.util.Rotation
import com.video.master.gpuimage.animation.ScaleAnimation2
import com.video.master.gpuimage.animation.TranslateAnimation2
import com.video.master.gpuimage.scale.GPUImageScaleType
import com.video.master.utils.DensityUtils
import kotlin.math.abs

/**
 * Per-clip layouts come from the inherited editInfos, totalDuration and output size; the only
 * state this class changes is the inherited filters list, which is rebuilt on each buildFilters
 * call.
 */
class MemoriesPV(
  keyThemeIndex: Int,
  themeModel: ThemeModel,
) : FrameComponent(keyThemeIndex, themeModel) {

  /**
   * Wraps the view's current animation in a new AnimationSet2 together with opacity ramps: 0→1
   * over the first fadeDuration after view.startTime and 1→0 over the last fadeDuration before
   * view.endTime, with a constant-1 stretch between them. The view's startTime, endTime and
   * animation are read here, so callers set all three first. Anything assigned to view.animation
   * afterwards replaces the fades.
   */
  private fun addFadeAnimation(index: Int, view: GLView) {
    val trimDuration = ClipTimings.getTrimDuration(editInfos, index)
    // Uses the same clampOffset arguments as getStartTime/getEndTime, so an image clip's overlap
    // with its neighbours equals half of the ramp length on each side.
    val fadeDuration = ClipTimings.clampOffset(1000, 3000, trimDuration, 3)
    val start = FloatAnimation().apply {
      startValue = 0f
      endValue = 1f
      startTime = view.startTime
      endTime = view.startTime + fadeDuration
      fillAfter = true
    }
    val end = FloatAnimation().apply {
      startValue = 1f
      endValue = 0f
      startTime = view.endTime - fadeDuration
      endTime = view.endTime
      fillAfter = true
    }
    val left = FloatAnimation().apply {
      startValue = 1f
      endValue = 1f
      startTime = start.endTime
      endTime = end.startTime
      setAbsolute(true)
    }
    val old = view.animation
    val anim = AnimationSet2()
    // The first clip gets no fade-in and the last clip gets no fade-out; a single-clip list gets
    // neither, only the constant stretch.
    if (index != 0) {
      anim.addAnimation(start)
    }
    if (index != editInfos.size - 1) {
      anim.addAnimation(end)
    }
    anim.addAnimation(left)
    // An existing set is flattened into the new one rather than nested, so repeated calls do not
    // build deeper and deeper sets; its children are placed after the fade pieces.
    if (old is AnimationSet2) {
      anim.addAnimations(old.animations)
    } else if (old != null) {
      anim.addAnimation(old)
    }
    view.animation = anim
  }

  /**
   * End of the clip on the timeline: the running total of trim durations up to and including
   * index. Image clips other than the last run past that point by half the fade length. For
   * example, if clampOffset returns 800, the end moves 400 ms later.
   */
  private fun getEndTime(index: Int): Long {
    var endTime = ClipTimings.sumTrimDurationInclusive(editInfos, index)
    if (index != editInfos.size - 1) {
      // 除去最后一个
      val info = editInfos[index]
      if (info.mediaInfo is ImageInfo) {
        val trimDuration = ClipTimings.getTrimDuration(editInfos, index)
        endTime += ClipTimings.clampOffset(1000, 3000, trimDuration, 3) / 2
      }
    }
    return endTime
  }

  /**
   * Mirror of getEndTime: the sum of trim durations of earlier clips, moved earlier by half the
   * fade length for image clips other than the first. Together with getEndTime, this makes
   * adjacent image clips overlap so their fades can cross.
   */
  private fun getStartTime(index: Int): Long {
    var startTime = ClipTimings.sumTrimDurationBefore(editInfos, index)
    if (index != 0) {
      // 除去第一个
      val info = editInfos[index]
      if (info.mediaInfo is ImageInfo) {
        val trimDuration = ClipTimings.getTrimDuration(editInfos, index)
        startTime -= ClipTimings.clampOffset(1000, 3000, trimDuration, 3) / 2
      }
    }
    return startTime
  }

  /**
   * Absolute (relative = false) translation by deltaX/deltaY that begins offset ms after the view
   * starts and ends with the view. fillAfter keeps the final position once it ends.
   */
  private fun createTranslateAnimation(
    view: GLView,
    deltaX: Float,
    deltaY: Float,
    offset: Long
  ): Animation2 {
    return TranslateAnimation2().apply {
      this.deltaX = deltaX
      this.deltaY = deltaY
      this.startTime = view.startTime + offset
      this.endTime = view.endTime
      this.fillAfter = true
      this.relative = false
    }
  }

  /**
   * Film-strip layout. The film.png strip sits on top, with two copies of the frame view (p1, p2)
   * and two frame-child views (f1, f2) laid in a row. The row and strip slide left together. A
   * full-screen copy of the frame goes to slot 2 under them, and slot 3 is set to blur over the
   * same time span.
   */
  private fun initDoublePicOneEffect(index: Int, filters: Array<BaseFilter?>) {
    val startTime = getStartTime(index)
    // For the first clip, the translations start totalDuration after the view's start; other clips
    // start sliding at once.
    val offset = if (index == 0) {
      totalDuration
    } else {
      0L
    }
    val endTime = getEndTime(index)
    val spaceFilter = filters[2] as OverlayFilter
    val blurFilter = filters[3] as BlurGroupFilter
    val topLayerFilter = filters[5] as OverlayFilter
    val logMessage = "index:$index, type:doubleOne, startTime:$startTime, endTime:$endTime"
    val screenRatio = getOutputWidth() / getOutputHeight().toFloat()
    // film.png
    val film = loadGlImageView("film.png").apply {
      this.startTime = startTime
      this.endTime = endTime
      this.gravity = 1f
      val w = width
      val h = height
      height =
        getOutputHeight() * ClipTimings.computeScale(screenRatio, 816f, 1080f)
      width = w * height / h
    }
    val p1 = generateFrameGlImageView(index).apply {
      this.startTime = startTime
      this.endTime = endTime
    }
    val p2 = generateFrameGlImageView(index).apply {
      this.startTime = startTime
      this.endTime = endTime
    }
    // FrameChild 1
    val f1 = generateFrameChildGlImageView(index)[0]
    f1.apply {
      this.startTime = startTime
      this.endTime = endTime
    }
    // FrameChild 2
    val f2 = generateFrameChildGlImageView(index)[0]
    f2.apply {
      this.startTime = startTime
      this.endTime = endTime
    }
    // 第一轮缩放比例的调整 -> 高度与画面高度一致
    val scaleP = getOutputHeight() / p1.height
    val scaleF = getOutputHeight() / f1.height
    p1.width *= scaleP
    p1.height *= scaleP
    p2.width *= scaleP
    p2.height *= scaleP
    f1.width *= scaleF
    f1.height *= scaleF
    f2.width *= scaleF
    f2.height *= scaleF
    // 第二轮缩放比例的调整 -> 各部分的占比
    val scale = ClipTimings.computeScale(screenRatio, 583f, 1080f)
    p1.width *= scale
    p1.height *= scale
    p2.width *= scale
    p2.height *= scale
    f1.width *= scale
    f1.height *= scale
    f2.width *= scale
    f2.height *= scale
    // Lays the row out horizontally. p1 sits 0.05W left of centre, and p2 sits one p1 width plus a
    // 0.05W gap further left. f1 follows to the right of p1 with a 0.05W gap, allowing for its
    // different width. f2 follows f1 with the same gap.
    p1.offsetX = -0.05f * getOutputWidth()
    p2.offsetX = p1.offsetX - p1.width - 0.05f * getOutputWidth()
    val f1DiffWidth = p1.width - f1.width
    f1.offsetX = p1.offsetX + 0.05f * getOutputWidth() + p1.width - f1DiffWidth / 2
    f2.offsetX = f1.offsetX + 0.05f * getOutputWidth() + f1.width
    // film 移动，仅16:9画面使用较小的位移
    val newScreenRatio = getOutputWidth() / getOutputHeight().toFloat()
    // Slide distance is 0.6 of the output width unless the ratio is within 0.01 of 16:9. For
    // example, 1920×1080 gives 1.777…, so the row moves 384 px. 1080×1080 matches ratio 1 and
    // moves 648 px.
    val hiddenOffset = if (abs(newScreenRatio - 1) <= 0.01f) {
      0.6f * getOutputWidth()
    } else if (abs(newScreenRatio - 0.8f) <= 0.01f) {
      0.6f * getOutputWidth()
    } else if (abs(newScreenRatio - 9 / 16f) <= 0.01f) {
      0.6f * getOutputWidth()
    } else if (abs(newScreenRatio - 16 / 9f) <= 0.01f) {
      0.2f * getOutputWidth()
    } else {
      0.6f * getOutputWidth()
    }
    // film 逆向移动
    film.addAnimation(
      createTranslateAnimation(
        film,
        -hiddenOffset,
        0f,
        offset
      )
    )
    // p1、p2、f1、f2 同样逆向移动
    p1.addAnimation(
      createTranslateAnimation(
        p1,
        -hiddenOffset,
        0f,
        offset
      )
    )
    p2.addAnimation(
      createTranslateAnimation(
        p2,
        -hiddenOffset,
        0f,
        offset
      )
    )
    f1.addAnimation(
      createTranslateAnimation(
        f1,
        -hiddenOffset,
        0f,
        offset
      )
    )
    f2.addAnimation(
      createTranslateAnimation(
        f2,
        -hiddenOffset,
        0f,
        offset
      )
    )

    // Full-scale copy of the frame as the backdrop in slot 2. It has no slide, only the fade.
    val frame = generateFrameGlImageView(index, GPUImageScaleType.FULL).apply {
      this.startTime = startTime
      this.endTime = endTime
    }
    addFadeAnimation(index, frame)
    spaceFilter.addItem(frame)

    // Blur is switched on in slot 3 for exactly the film's time window, which equals this clip's
    // start and end.
    blurFilter.addTimeRange(film.startTime, film.endTime)


    // Fades are added after the translations so they are merged into the same set instead of
    // replacing them.
    addFadeAnimation(index, film)
    addFadeAnimation(index, p1)
    addFadeAnimation(index, p2)
    addFadeAnimation(index, f1)
    addFadeAnimation(index, f2)


    topLayerFilter.addItem(film)
    topLayerFilter.addItem(p1)
    topLayerFilter.addItem(p2)
    topLayerFilter.addItem(f1)
    topLayerFilter.addItem(f2)
  }

  /**
   * Two-panel layout on slot 5: the frame view and the first frame-child view. They are placed on
   * opposite halves and slide past each other in opposite directions by 0.2 of the output width or
   * height. The orientation of the output, or p1's shape for a square output, chooses a horizontal
   * or vertical arrangement.
   */
  private fun initDoublePicTwoEffect(index: Int, filters: Array<BaseFilter?>) {
    val startTime = getStartTime(index)
    val offset = if (index == 0) {
      totalDuration
    } else {
      0L
    }
    val endTime = getEndTime(index)
    val rectAnimatorFilter = filters[5] as OverlayFilter
    val logMessage = "index:$index, type:doubleTwo, startTime:$startTime, endTime:$endTime"
    val ps = mutableListOf<GLImageView>()
    val p1 = generateFrameGlImageView(index).apply {
      this.startTime = startTime
      this.endTime = endTime
    }
    val p2 = generateFrameChildGlImageView(index)[0].apply {
      this.startTime = startTime
      this.endTime = endTime
    }
    // Portrait output. Each panel is first scaled to half the output height, keeping its aspect
    // ratio. It is then enlarged, if needed, until it is at least 1.2 times the output width,
    // which leaves room for the 0.2W horizontal slide.
    if (getOutputWidth() < getOutputHeight()) {
      // 竖屏画面：p1、p2上下排列，左右滑动
      // 高度调整为画面高度的一半
      p1.width = p1.width * getOutputHeight() / 2f / p1.height
      p1.height = getOutputHeight() / 2f

      p2.width = p2.width * getOutputHeight() / 2f / p2.height
      p2.height = getOutputHeight() / 2f
      // 宽度至少为画面宽度的1.2倍
      if (p1.width <= 1.2f * getOutputWidth()) {
        val scale = 1.2f * getOutputWidth() / p1.width
        p1.width *= scale
        p1.height *= scale
      }
      // Runs after the width check. When the width check fired, the height is already above half,
      // so this only acts at equality, where the scale is 1.
      if (p1.height <= getOutputHeight() / 2f) {
        val scale = (getOutputHeight() / 2f) / p1.height
        p1.width *= scale
        p1.height *= scale
      }
      p1.offsetX = -0.1f * getOutputWidth()
      p1.offsetY = -p1.height / 2f

      if (p2.width <= 1.2f * getOutputWidth()) {
        val scale = 1.2f * getOutputWidth() / p2.width
        p2.width *= scale
        p2.height *= scale
      }
      if (p2.height <= getOutputHeight() / 2f) {
        val scale = (getOutputHeight() / 2f) / p2.height
        p2.width *= scale
        p2.height *= scale
      }

      p2.offsetX = 0.1f * getOutputWidth()
      p2.offsetY = p2.height / 2f

      // p2's translation is timed from p1; both panels were given the same startTime and endTime
      // above, so the timing matches.
      val p1Animation = createTranslateAnimation(p1, 0.2f * getOutputWidth(), 0f, offset)
      val p2Animation = createTranslateAnimation(p1, -0.2f * getOutputWidth(), 0f, offset)
      p1.addAnimation(p1Animation)
      p2.addAnimation(p2Animation)

      ps += p1
      ps += p2
    } else if (getOutputWidth() > getOutputHeight()) {
      // 横屏画面：p1、p2左右排列，上下滑动
      // 高度调整为画面高度
      p1.width = p1.width * getOutputHeight() / p1.height
      p1.height = getOutputHeight().toFloat()

      p2.width = p2.width * getOutputHeight() / p2.height
      p2.height = getOutputHeight().toFloat()

      if (p1.height <= 1.2f * getOutputHeight()) {
        val scale = 1.2f * getOutputHeight() / p1.height
        p1.width *= scale
        p1.height *= scale
      }
      if (p1.width <= getOutputWidth() / 2f) {
        val scale = (getOutputWidth() / 2f) / p1.width
        p1.width *= scale
        p1.height *= scale
      }
      // Panels sit side by side, each offset by half its own width, and nudged 0.1H in opposite
      // vertical directions before sliding back past each other.
      p1.offsetX = -p1.width / 2f
      p1.offsetY = 0.1f * getOutputHeight()

      if (p2.height <= 1.2f * getOutputHeight()) {
        val scale = 1.2f * getOutputHeight() / p2.height
        p2.width *= scale
        p2.height *= scale
      }
      if (p2.width <= getOutputWidth() / 2f) {
        val scale = (getOutputWidth() / 2f) / p2.width
        p2.width *= scale
        p2.height *= scale
      }

      p2.offsetX = p2.width / 2f
      p2.offsetY = -0.1f * getOutputHeight()

      val p1Animation = createTranslateAnimation(p1, 0f, -0.2f * getOutputHeight(), offset)
      val p2Animation = createTranslateAnimation(p1, 0f, 0.2f * getOutputHeight(), offset)
      p1.addAnimation(p1Animation)
      p2.addAnimation(p2Animation)

      ps += p1
      ps += p2
    } else {
      // 正方形画面：按p1的宽高比选择左右滑动或上下滑动
      if (p1.width >= p1.height) {// 左右滑动
        // 高度调整为画面高度的一半
        p1.width = p1.width * getOutputHeight() / 2f / p1.height
        p1.height = getOutputHeight() / 2f

        p2.width = p2.width * getOutputHeight() / 2f / p2.height
        p2.height = getOutputHeight() / 2f
        // 宽度至少为画面宽度的1.2倍
        if (p1.width <= 1.2f * getOutputWidth()) {
          val scale = 1.2f * getOutputWidth() / p1.width
          p1.width *= scale
          p1.height *= scale
        }
        if (p1.height <= getOutputHeight() / 2f) {
          val scale = (getOutputHeight() / 2f) / p1.height
          p1.width *= scale
          p1.height *= scale
        }
        p1.offsetX = -0.1f * getOutputWidth()
        p1.offsetY = -p1.height / 2f

        if (p2.width <= 1.2f * getOutputWidth()) {
          val scale = 1.2f * getOutputWidth() / p2.width
          p2.width *= scale
          p2.height *= scale
        }
        if (p2.height <= getOutputHeight() / 2f) {
          val scale = (getOutputHeight() / 2f) / p2.height
          p2.width *= scale
          p2.height *= scale
        }

        p2.offsetX = 0.1f * getOutputWidth()
        p2.offsetY = p2.height / 2f

        val p1Animation = createTranslateAnimation(p1, 0.2f * getOutputWidth(), 0f, offset)
        val p2Animation = createTranslateAnimation(p1, -0.2f * getOutputWidth(), 0f, offset)
        p1.addAnimation(p1Animation)
        p2.addAnimation(p2Animation)

        ps += p1
        ps += p2
      } else { // 上下滑动
        // 高度调整为画面高度
        p1.width = p1.width * getOutputHeight() / p1.height
        p1.height = getOutputHeight().toFloat()

        p2.width = p2.width * getOutputHeight() / p2.height
        p2.height = getOutputHeight().toFloat()

        if (p1.height <= 1.2f * getOutputHeight()) {
          val scale = 1.2f * getOutputHeight() / p1.height
          p1.width *= scale
          p1.height *= scale
        }
        if (p1.width <= getOutputWidth() / 2f) {
          val scale = (getOutputWidth() / 2f) / p1.width
          p1.width *= scale
          p1.height *= scale
        }
        p1.offsetX = -p1.width / 2f
        p1.offsetY = 0.1f * getOutputHeight()

        if (p2.height <= 1.2f * getOutputHeight()) {
          val scale = 1.2f * getOutputHeight() / p2.height
          p2.width *= scale
          p2.height *= scale
        }
        if (p2.width <= getOutputWidth() / 2f) {
          val scale = (getOutputWidth() / 2f) / p2.width
          p2.width *= scale
          p2.height *= scale
        }

        p2.offsetX = p2.width / 2f
        p2.offsetY = -0.1f * getOutputHeight()

        val p1Animation = createTranslateAnimation(p1, 0f, -0.2f * getOutputHeight(), offset)
        val p2Animation = createTranslateAnimation(p1, 0f, 0.2f * getOutputHeight(), offset)
        p1.addAnimation(p1Animation)
        p2.addAnimation(p2Animation)

        ps += p1
        ps += p2
      }

    }

    // Fades are merged last so the translations set above stay in each panel's animation set.
    ps.forEach {
      addFadeAnimation(index, it)
    }

    rectAnimatorFilter.addItems(ps)
  }

  /**
   * Three copies of the frame, each in front of a white quad slightly larger than itself. The
   * quads form borders and go to slot 0, and the images go to slot 5. All six move left by 0.38W
   * over seven eighths of the active span. For the last eighth they grow to 1.28 while a 1→0 float
   * ramp runs, and over the whole span they also scale up to 1.4.
   */
  private fun initPicFourEffect(index: Int, filters: Array<BaseFilter?>) {
    val startTime = getStartTime(index)
    val offset = if (index == 0) {
      totalDuration
    } else {
      0L
    }
    val endTime = getEndTime(index)

    // Active span starts offset after the clip start, which is totalDuration later for the first
    // clip, and ends at the clip end.
    val iOnGoingStart = startTime + offset
    val iOnGoingDuration = endTime - iOnGoingStart

    val needAnimatorAlphaFilter = filters[0] as AlphaAnimationFilter
    val frameFourOverlay = filters[5] as OverlayFilter

    val logMessage = "index:$index, type:picFour, startTime:$startTime, endTime:$endTime"

    val h1 = generateFrameGlImageView(index).apply {
      this.startTime = startTime
      this.endTime = endTime
    }
    // The quad is 0.78 of the frame's original size and the frame is cut to 0.74, so the white rim
    // shows around it.
    val p1 = GLQuadrangle().apply {
      setColor(Color.WHITE)
      width = h1.width * 0.78f
      height = h1.height * 0.78f
      gravity = 1f
      this.startTime = h1.startTime
      this.endTime = h1.endTime
    }
    // h1 is resized and shifted right by 0.38W before h2 and h3 are placed, because their offsets
    // use h1's new width and offset.
    h1.apply {
      width = width * 0.74f
      height = height * 0.74f
      offsetX += 0.38f * getOutputWidth()
    }
    p1.offsetX = h1.offsetX
    val h2 = generateFrameGlImageView(index).apply {
      this.startTime = startTime
      this.endTime = endTime
    }
    val p2 = GLQuadrangle().apply {
      setColor(Color.WHITE)
      width = h2.width * 0.66f
      height = h2.height * 0.66f
      gravity = 1f
      this.startTime = h2.startTime
      this.endTime = h2.endTime
    }
    h2.apply {
      width = width * 0.62f
      height = height * 0.62f
      // h2 sits left of h1 and h3 right of it, each separated by a 0.05W gap measured from h1's
      // edge.
      offsetX = h1.offsetX - h1.width - 0.05f * getOutputWidth()
    }
    p2.offsetX = h2.offsetX
    val h3 = generateFrameGlImageView(index).apply {
      this.startTime = startTime
      this.endTime = endTime
    }
    val p3 = GLQuadrangle().apply {
      setColor(Color.WHITE)
      width = h3.width * 0.66f
      height = h3.height * 0.66f
      gravity = 1f
      this.startTime = h1.startTime
      this.endTime = h1.endTime
    }
    h3.apply {
      width = width * 0.62f
      height = height * 0.62f
      offsetX = h1.offsetX + h1.width + 0.05f * getOutputWidth()
    }
    p3.offsetX = h3.offsetX

    val h1iAnimation =
      createTranslateAnimation(h1, -0.38f * getOutputWidth(), 0f, offset)
    // For example, an active span of 4000 ms gives a 3500 ms slide and a 500 ms exit starting 3500
    // ms in, so the exit ends exactly at the clip end.
    val translateDuration = (iOnGoingDuration.toFloat() / 4f * 3.5f).toLong()
    h1iAnimation.duration = translateDuration
    val h2iAnimation = createTranslateAnimation(h2, -0.38f * getOutputWidth(), 0f, offset)
    h2iAnimation.duration = translateDuration
    val h3iAnimation = createTranslateAnimation(h3, -0.38f * getOutputWidth(), 0f, offset)
    h3iAnimation.duration = translateDuration

    // h1 h2 h3 出去的动画
    val exitDuration = (iOnGoingDuration.toFloat() / 8f).toLong()
    // Starts where h1's slide ends; all slides share the same start and duration, so this matches
    // every view.
    val exitAnimation = ScaleAnimation2().apply {
      this.fromScaleX = 1f
      this.fromScaleY = 1f
      this.toScaleX = 1.28f
      this.toScaleY = 1.28f
      this.startTime = h1iAnimation.endTime
      this.duration = exitDuration
      this.setTextureCrop(false)
      this.fillAfter = true
    }
    val alphaAnimation = FloatAnimation().apply {
      this.startValue = 1f
      this.endValue = 0f
      this.startTime = iOnGoingStart + translateDuration
      this.duration = exitDuration
      this.fillAfter = true
    }
    // Zoom over the whole active span with texture crop on; the exit scale with crop off is
    // layered on top of it.
    val allAnimation = ScaleAnimation2().apply {
      this.fromScaleX = 1f
      this.fromScaleY = 1f
      this.toScaleX = 1.4f
      this.toScaleY = 1.4f
      this.startTime = iOnGoingStart
      this.duration = iOnGoingDuration
      this.setTextureCrop(true)
      this.fillAfter = true
    }
    // The same exit, fade and zoom objects go into every set, both here and for the quads below,
    // so changing one of them affects all six views.
    val is1 = AnimationSet2()
    val is2 = AnimationSet2()
    val is3 = AnimationSet2()

    is1.addAnimation(h2iAnimation)
    is1.addAnimation(exitAnimation)
    is1.addAnimation(alphaAnimation)
    is1.addAnimation(allAnimation)

    is2.addAnimation(h1iAnimation)
    is2.addAnimation(exitAnimation)
    is2.addAnimation(alphaAnimation)
    is2.addAnimation(allAnimation)

    is3.addAnimation(h3iAnimation)
    is3.addAnimation(exitAnimation)
    is3.addAnimation(alphaAnimation)
    is3.addAnimation(allAnimation)

    h2.addAnimation(is1)
    h1.addAnimation(is2)
    h3.addAnimation(is3)

    // Fades are merged after the sets are attached so both end up in one AnimationSet2 per view.
    addFadeAnimation(index, h2)
    addFadeAnimation(index, h1)
    addFadeAnimation(index, h3)

    frameFourOverlay.addItem(h2)
    frameFourOverlay.addItem(h1)
    frameFourOverlay.addItem(h3)

    // The quads get the same slide distance and duration as their images so the borders stay
    // aligned with them.
    val p1iAnimation = createTranslateAnimation(p1, -0.38f * getOutputWidth(), 0f, offset)
    p1iAnimation.duration = translateDuration
    val p2iAnimation = createTranslateAnimation(p2, -0.38f * getOutputWidth(), 0f, offset)
    p2iAnimation.duration = translateDuration
    val p3iAnimation = createTranslateAnimation(p3, -0.38f * getOutputWidth(), 0f, offset)
    p3iAnimation.duration = translateDuration

    val ip1 = AnimationSet2()
    val ip2 = AnimationSet2()
    val ip3 = AnimationSet2()

    ip1.addAnimation(p2iAnimation)
    ip1.addAnimation(exitAnimation)
    ip1.addAnimation(alphaAnimation)
    ip1.addAnimation(allAnimation)

    ip2.addAnimation(p1iAnimation)
    ip2.addAnimation(exitAnimation)
    ip2.addAnimation(alphaAnimation)
    ip2.addAnimation(allAnimation)

    ip3.addAnimation(p3iAnimation)
    ip3.addAnimation(exitAnimation)
    ip3.addAnimation(alphaAnimation)
    ip3.addAnimation(allAnimation)

    p2.addAnimation(ip1)
    p1.addAnimation(ip2)
    p3.addAnimation(ip3)

    addFadeAnimation(index, p2)
    addFadeAnimation(index, p1)
    addFadeAnimation(index, p3)

    needAnimatorAlphaFilter.addItem(p2)
    needAnimatorAlphaFilter.addItem(p1)
    needAnimatorAlphaFilter.addItem(p3)
  }

  /**
   * Single photo with a slow zoom. A full-screen copy goes to slot 2, with slot 3 blurring over
   * its window, and a fitted copy goes to slot 5. Both share one scale animation.
   */
  private fun initPicOneEffect(index: Int, filters: Array<BaseFilter?>) {
    val startTime = getStartTime(index)
    // Here offset is an absolute time, not a delay. It is the clip start, plus totalDuration for
    // the first clip, and is used directly as the zoom's startTime.
    val offset = if (index == 0) {
      totalDuration + startTime
    } else {
      startTime
    }
    val endTime = getEndTime(index)

    val spaceFilter = filters[2] as OverlayFilter
    val blurFilter = filters[3] as BlurGroupFilter
    val topLayerFilter = filters[5] as OverlayFilter


    val logMessage = "index:$index, type:picOne, startTime:$startTime, endTime:$endTime"

    // Zoom 1→1.3 with a decelerating curve and texture crop. fillAfter keeps the final scale until
    // the view ends.
    val anim = ScaleAnimation2().apply {
      this.startTime = offset
      this.endTime = endTime
      this.fromScaleX = 1f
      this.fromScaleY = 1f
      this.toScaleX = 1.3f
      this.toScaleY = 1.3f
      this.setTextureCrop(true)
      this.setInterpolator(DecelerateInterpolator())
      this.fillAfter = true
    }

    // Both views get the same anim instance, and addFadeAnimation then wraps it into a separate
    // set for each view.
    val f1 = generateFrameGlImageView(index, GPUImageScaleType.FULL).apply {
      animation = anim
      this.startTime = startTime
      this.endTime = endTime
    }
    addFadeAnimation(index, f1)
    spaceFilter.addItem(f1)

    blurFilter.addTimeRange(f1.startTime, f1.endTime)

    val f2 = generateFrameGlImageView(index).apply {
      animation = anim
      this.startTime = startTime
      this.endTime = endTime
    }
    addFadeAnimation(index, f2)
    topLayerFilter.addItem(f2)
  }

  /**
   * Single full-screen photo on slot 5 with the same decelerating 1→1.3 zoom as initPicOneEffect.
   * It has no backdrop or blur, and texture crop is not set.
   */
  private fun initPicThreeEffect(index: Int, filters: Array<BaseFilter?>) {
    val startTime = getStartTime(index)
    val offset = if (index == 0) {
      totalDuration + startTime
    } else {
      startTime
    }
    val endTime = getEndTime(index)
    val topLayerFilter = filters[5] as OverlayFilter

    val logMessage = "index:$index, type:picThree, startTime:$startTime, endTime:$endTime"

    val anim = ScaleAnimation2().apply {
      this.startTime = offset
      this.endTime = endTime
      this.fromScaleX = 1f
      this.fromScaleY = 1f
      this.toScaleX = 1.3f
      this.toScaleY = 1.3f
      this.fillAfter = true
      this.setInterpolator(DecelerateInterpolator())
    }

    val f1 = generateFrameGlImageView(index, GPUImageScaleType.FULL).apply {
      animation = anim
      this.startTime = startTime
      this.endTime = endTime
    }
    addFadeAnimation(index, f1)
    topLayerFilter.addItem(f1)
  }

  /**
   * Bordered photo with a zoom. Unlike the other init methods, this one ignores the shared slots
   * and creates its own bottom and top filters.
   */
  private fun initPicTwoEffect(index: Int, filters: Array<BaseFilter?>) {
    val startTime = getStartTime(index)
    val offset = if (index == 0) {
      totalDuration + startTime
    } else {
      startTime
    }
    val endTime = getEndTime(index)
    val bottomLayerFilter = AlphaAnimationFilter()
    val topLayerFilter = OverlayFilter()
    // 添加底层和顶层
    this.filters.add(bottomLayerFilter)
    this.filters.add(topLayerFilter)
    val logMessage = "index:$index, type:picTwo, startTime:$startTime, endTime:$endTime"

    val anim = ScaleAnimation2().apply {
      this.startTime = offset
      this.endTime = endTime
      this.fromScaleX = 1f
      this.fromScaleY = 1f
      this.toScaleX = 1.3f
      this.toScaleY = 1.3f
      this.setTextureCrop(true)
      this.fillAfter = true
      this.setInterpolator(DecelerateInterpolator())
    }
    // Border thickness: 10 dp converted to pixels for the current display.
    val size = DensityUtils.dpToPx(WowApplication.getApp(), 10f).toFloat()
    val tf1 = generateFrameGlImageView(index)
    // 底层白色边框
    GLQuadrangle().apply {
      setColor(Color.WHITE)
      gravity = 1f
      rotation = Rotation.NORMAL
      posY = 0f
      width = tf1.width
      height = tf1.height
      this.startTime = startTime
      this.endTime = endTime
      animation = anim
      addFadeAnimation(index, this)
      bottomLayerFilter.addItem(this)
    }
    // Shrinking the photo by the 10 dp size in each dimension leaves the quad behind it 10 dp
    // larger both ways.
    tf1.apply {
      width -= size
      height -= size
      animation = anim
      this.startTime = startTime
      this.endTime = endTime
    }
    addFadeAnimation(index, tf1)
    topLayerFilter.addItem(tf1)
  }

  /**
   * Video clip: a full-screen copy on slot 4 with a 1→1.5 zoom, covered by tv_11.png stretched to
   * the whole output on slot 5.
   */
  private fun initVideoOneEffect(index: Int, filters: Array<BaseFilter?>) {
    val startTime = getStartTime(index)
    val offset = if (index == 0) {
      totalDuration + startTime
    } else {
      startTime
    }
    val endTime = getEndTime(index)

    val midLayerFilter = filters[4] as ExternalOesAlphaFilter
    val topLayerFilter = filters[5] as OverlayFilter

    val logMessage = "index:$index, type:videoOne, startTime:$startTime, endTime:$endTime"

    // fillAfter is false here, unlike the photo zooms, so the scale is not held after the
    // animation ends.
    val anim = ScaleAnimation2().apply {
      this.startTime = offset
      this.endTime = endTime
      this.fromScaleX = 1f
      this.fromScaleY = 1f
      this.toScaleX = 1.5f
      this.toScaleY = 1.5f
      this.setTextureCrop(true)
      this.fillAfter = false
      this.setInterpolator(DecelerateInterpolator())
    }

    val mf1 = generateFrameGlImageView(index, GPUImageScaleType.FULL).apply {
      this.startTime = startTime
      this.endTime = endTime
      animation = anim
      addFadeAnimation(index, this)
      midLayerFilter.addItem(this)
    }

    // The overlay has no animation of its own, only the fade, and uses gravity 1 like the other
    // overlays.
    val tf1 = loadGlImageView("tv_11.png").apply {
      width = getOutputWidth().toFloat()
      height = getOutputHeight().toFloat()
      this.startTime = startTime
      this.endTime = endTime
      gravity = 1f
      addFadeAnimation(index, this)
      topLayerFilter.addItem(this)
    }
  }

  /**
   * Video clip: a full-screen zoomed copy on slot 1, blurred by slot 3 over its window, with a
   * fitted copy on slot 4. Both share one 1→1.5 zoom.
   */
  private fun initVideoTwoEffect(index: Int, filters: Array<BaseFilter?>) {
    val startTime = getStartTime(index)
    val offset = if (index == 0) {
      totalDuration + startTime
    } else {
      startTime
    }
    val endTime = getEndTime(index)

    val bottomLayerOesTextureFilter = filters[1] as ExternalOesAlphaFilter
    val midLayerFilter = filters[3] as BlurGroupFilter
    val topLayerOesTextureFilter = filters[4] as ExternalOesAlphaFilter

    val logMessage = "index:$index, type:videoTwo, startTime:$startTime, endTime:$endTime"

    val anim = ScaleAnimation2().apply {
      this.startTime = offset
      this.endTime = endTime
      this.fromScaleX = 1f
      this.fromScaleY = 1f
      this.toScaleX = 1.5f
      this.toScaleY = 1.5f
      this.setInterpolator(DecelerateInterpolator())
      this.fillAfter = false
      this.setTextureCrop(true)
    }

    val bf1 = generateFrameGlImageView(index, GPUImageScaleType.FULL).apply {
      animation = anim
      addFadeAnimation(index, this)
      bottomLayerOesTextureFilter.addItem(this)
    }
    // Blur window follows bf1's own start and end times, as set when the view was generated and
    // not changed in this method.
    midLayerFilter.addTimeRange(bf1.startTime, bf1.endTime)

    val tf1 = generateFrameGlImageView(index).apply {
      animation = anim
      addFadeAnimation(index, this)
      topLayerOesTextureFilter.addItem(this)
    }
  }

  /**
   * Clears the inherited list and rebuilds it, so repeated calls do not stack filters. Slots are 0
   * alpha-animation, 1 and 4 external OES, 2 and 5 overlay, and 3 blur group. The init methods
   * index into this array by these positions.
   */
  override fun buildFilters(): List<BaseFilter> {
    filters.clear()
    val filters = arrayOfNulls<BaseFilter>(6)
    filters[0] = AlphaAnimationFilter()
    filters[1] = ExternalOesAlphaFilter()
    filters[2] = OverlayFilter()
    filters[3] = BlurGroupFilter()
    filters[4] = ExternalOesAlphaFilter()
    filters[5] = OverlayFilter()
    // Every slot was filled just above, so the nullable array holds no nulls when it is cast and
    // copied.
    @Suppress("UNCHECKED_CAST")
    this.filters.addAll(filters as Array<BaseFilter>)

    // Clips are processed in list order, and each one only adds items or time ranges to the slots.
    // A function type not listed here throws IllegalArgumentException and stops the build.
    editInfos.forEachIndexed { index, editInfo ->
      when (editInfo.functionType) {
        KeyThemeFunctionType.PicFunctionOne -> initPicOneEffect(index, filters)
        KeyThemeFunctionType.PicFunctionTwo -> initPicTwoEffect(index, filters)
        KeyThemeFunctionType.PicFunctionThree -> initPicThreeEffect(index, filters)
        KeyThemeFunctionType.PicFunctionFour -> initPicFourEffect(index, filters)

        KeyThemeFunctionType.VideoFunctionOne -> initVideoOneEffect(index, filters)
        KeyThemeFunctionType.VideoFunctionTwo -> initVideoTwoEffect(index, filters)

        KeyThemeFunctionType.DoublePicFunctionOne -> initDoublePicOneEffect(index, filters)
        KeyThemeFunctionType.DoublePicFunctionTwo -> initDoublePicTwoEffect(index, filters)

        else -> throw IllegalArgumentException("指定的keyThemeFunctionType没有实现")
      }
    }

    // Returns the inherited list, which holds the six slots followed by any pairs added by
    // initPicTwoEffect.
    return this.filters
  }

}
