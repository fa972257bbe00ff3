package com.video.master.function.edit.keytheme.theme.wedding;

import com.video.master.function.edit.keytheme.theme.DataListComponent;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.gpuimage.animation.FloatAnimation;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.animation.GLQuadrangle;
import com.video.master.gpuimage.filter.AlphaAnimationFilter;
import com.video.master.gpuimage.filter.AnimatedRectFilter;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.FrameAnimationFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.function.edit.keytheme.frame.FrameListBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one transition at the end time of every item except the last, so each sits at the
 * boundary between two consecutive items.
 */
public class WeddingTransitions extends DataListComponent {
  private List<BaseFilter> transitions;

  public WeddingTransitions(int viewId, ThemeModel model) {
    super(viewId, model);
    transitions = new ArrayList<>();
  }

  /**
   * side true adds the two-layer frame transition, false adds the single white fade, both centred
   * on item index's end time.
   */
  private void addTransition(int index, boolean side) {
    if (side) {
      List<BaseFilter> sides = buildTransitionPair(getEndTime(index));
      transitions.addAll(sides);
    } else {
      BaseFilter single = buildFadeTransition(getEndTime(index));
      transitions.add(single);
    }
  }

  /**
   * The first sequence starts 1000 time units before the boundary from frame 0. The second starts
   * at the boundary from frame 14 with a negative count, so the pair meets at the cut.
   */
  private List<BaseFilter> buildTransitionPair(long time) {
    List<BaseFilter> ret = new ArrayList<>();
    AnimatedRectFilter t1 = newEffectLayer();
    AnimatedRectFilter t2 = newEffectLayer();
    List<GLImageView> a1 = FrameListBuilder.buildSequentialFrameRange(
        getContext(),
        getWidth(),
        getHeight(),
        "Transition_",
        0,
        15,
        68,
        GPUImageScaleType.FULL,
        time - 1000,
        false,
        true);
    t1.addItems(a1);
    List<GLImageView> a2 = FrameListBuilder.buildSequentialFrameRange(
        getContext(),
        getWidth(),
        getHeight(),
        "Transition_",
        14,
        -15,
        66,
        GPUImageScaleType.FULL,
        time,
        false,
        true);
    t2.addItems(a2);
    ret.add(t1);
    ret.add(t2);
    return ret;
  }

  /**
   * A white quad spanning time-500 to time+500. Alpha rises 0 to 1 up to the boundary, then falls
   * back to 0. For example, time 3000 gives a window of 2500..3500 with full white at 3000.
   */
  private BaseFilter buildFadeTransition(long time) {
    GLQuadrangle main = new GLQuadrangle();
    main.setColor(0xFFFFFFFF);
    main.setWidth(getWidth());
    main.setHeight(getHeight());
    long start = time - 500;
    main.setStartTime(start);
    long end = time + 500;
    main.setEndTime(end);
    FloatAnimation animA = new FloatAnimation();
    animA.setStartValue(0.0f);
    animA.setEndValue(1.0f);
    animA.setStartTime(start);
    animA.setEndTime(time);
    // Fill-after holds each animation's last value outside its own range, so both halves stay
    // defined across the full window.
    animA.setFillAfter(true);
    FloatAnimation animB = new FloatAnimation();
    animB.setStartValue(1.0f);
    animB.setEndValue(0.0f);
    animB.setStartTime(time);
    animB.setEndTime(end);
    animB.setFillAfter(true);
    main.addAnimation(animA);
    main.addAnimation(animB);
    AlphaAnimationFilter ret = new AlphaAnimationFilter();
    ret.addItem(main);
    ret.addTimeRange(start, end);
    return ret;
  }

  @Override
  protected List<BaseFilter> buildFilters() {
    // Cleared first so repeated calls do not add duplicate transitions.
    transitions.clear();
    int size = getEditInfos().size();
    // Alternates between a white fade and a frame transition pair, starting with the fade
    boolean side = true;
    // Runs size-1 times; with zero or one item, no transitions are made.
    for (int i = 0; i < size - 1; ++i) {
      side = !side;
      addTransition(i, side);
    }
    return transitions;
  }

  public FrameAnimationFilter newEffectLayer() {
    FrameAnimationFilter ret = new FrameAnimationFilter();
    ret.setRecycleBitmaps(true);
    return ret;
  }
}
