/*
 * Builds the wedding theme's overlay filter list: one tinted quad sized to the output, then a
 * group of frame-animation layers for each edit item, chosen by that item's function type.
 * buildFilters clears the shared list, adds the background and walks the items in order through
 * addLayersForType. That method maps the nine wedding function types onto five builders. Each
 * builder takes the item's window from offsetOf(index) and sumTrimDuration(index), gives every
 * layer it makes that time range, and fills each layer with image views from LayoutUtils or
 * FrameListBuilder built at the output width and height. The list is refilled in place on each
 * call, so anyone holding it sees the new contents.
 */
package com.video.master.function.edit.keytheme.theme.wedding;

import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.keytheme.frame.ClipTimings;
import com.video.master.function.edit.keytheme.frame.FrameListBuilder;
import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType;
import com.video.master.function.edit.keytheme.theme.OverlayComponent;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.function.edit.keytheme.theme.easter.LayoutUtils;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.animation.GLQuadrangle;
import com.video.master.gpuimage.filter.AlphaAnimationFilter;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.FrameAnimationFilter;
import com.video.master.gpuimage.filter.StickerFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class WeddingEffects extends OverlayComponent {
  private List<BaseFilter> layers;

  /**
   * Keeps the list from getFilters(), so buildFilters clears and refills that same list object on
   * every call.
   */
  public WeddingEffects(int viewId, ThemeModel model) {
    super(viewId, model);
    layers = getFilters();
  }

  /**
   * Appends the layers for one item to the shared list without clearing it, so calling order
   * decides where each item's layers sit in the final list.
   */
  private void addLayersForType(int index) {
    EditMediaItem mediaItem = getEditInfos().get(index);
    KeyThemeFunctionType type = mediaItem.getFunctionType();
    // A null function type makes this switch throw NullPointerException; any type not listed below
    // adds nothing for that item.
    switch (type) {
      case WeddingPicFunctionOne:
        layers.addAll(buildEffect1Layers(index));
        break;
      case WeddingPicFunctionTwo:
        layers.addAll(buildEffect2Layers(index));
        break;
      case WeddingPicFunctionThree:
        layers.addAll(buildEffect3Layers(index));
        break;
      case WeddingPicFunctionFour:
        layers.addAll(buildEffect4Layers(index));
        break;
      case WeddingPicFunctionHead:
        layers.addAll(buildBeginLayers(index));
        break;
      // The double-picture and video types reuse the picture builders: DoublePicOne takes Effect
      // 3, DoublePicTwo takes Effect 4, VideoOne takes Effect 2 and VideoTwo takes Effect 1.
      case WeddingDoublePicFunctionOne:
        layers.addAll(buildEffect3Layers(index));
        break;
      case WeddingDoublePicFunctionTwo:
        layers.addAll(buildEffect4Layers(index));
        break;
      case WeddingVideoFunctionOne:
        layers.addAll(buildEffect2Layers(index));
        break;
      case WeddingVideoFunctionTwo:
        layers.addAll(buildEffect1Layers(index));
        break;
    }
  }

  /**
   * Returns four layers, each limited to the item's window: two split-tail lists for the "up" and
   * "down" prefixes, then two scaled repeat lists. Each pair passes 48 to the "up" call and 80 to
   * the "down" call.
   */
  private List<BaseFilter> buildEffect4Layers(int index) {
    List<BaseFilter> ret = new ArrayList<>();
    long start = offsetOf(index);
    long rs = start;
    long end = sumTrimDuration(index);
    long re = end;
    int w = getOutputWidth();
    int h = getOutputHeight();
    // Each layer comes from newEffectLayer, so all four recycle their bitmaps.
    FrameAnimationFilter l1 = newEffectLayer();
    l1.addTimeRange(start, end);
    List<GLImageView> l1i = LayoutUtils.createSplitTailClips(
        getThemeId(),
        w,
        h,
        true,
        "Effect_4_up_",
        0,
        60,
        66,
        GPUImageScaleType.FIT,
        48,
        0,
        0,
        start,
        end,
        true);
    l1.addItems(l1i);
    FrameAnimationFilter l2 = newEffectLayer();
    l2.addTimeRange(start, end);
    List<GLImageView> l2i = LayoutUtils.createSplitTailClips(
        getThemeId(),
        w,
        h,
        true,
        "Effect_4_down_",
        0,
        60,
        66,
        GPUImageScaleType.FIT,
        80,
        0,
        0,
        start,
        end,
        true);
    l2.addItems(l2i);
    FrameAnimationFilter l3 = newEffectLayer();
    l3.addTimeRange(start, end);
    List<GLImageView> l3i = LayoutUtils.createScaledClips(
        getThemeId(),
        w,
        h,
        true,
        "Effect_4_up_repeat",
        0,
        45,
        66,
        GPUImageScaleType.FIT,
        48,
        0,
        0,
        rs,
        re,
        true);
    l3.addItems(l3i);
    FrameAnimationFilter l4 = newEffectLayer();
    l4.addTimeRange(start, end);
    List<GLImageView> l4i = LayoutUtils.createScaledClips(
        getThemeId(),
        w,
        h,
        true,
        "Effect_4_down_repeat_",
        0,
        45,
        66,
        GPUImageScaleType.FIT,
        80,
        0,
        0,
        start,
        end,
        true);
    l4.addItems(l4i);
    // Order in the returned list follows l1 to l4, and addLayersForType appends them in that
    // order.
    ret.add(l1);
    ret.add(l2);
    ret.add(l3);
    ret.add(l4);
    return ret;
  }

  /**
   * Returns two layers over the item's window: a split-tail list and a ranged repeat list from
   * FrameListBuilder, which takes fewer arguments than the LayoutUtils calls.
   */
  private List<BaseFilter> buildEffect1Layers(int index) {
    List<BaseFilter> ret = new ArrayList<>();
    long start = offsetOf(index);
    long end = sumTrimDuration(index);
    int w = getOutputWidth();
    int h = getOutputHeight();
    FrameAnimationFilter l1 = newEffectLayer();
    l1.addTimeRange(start, end);
    List<GLImageView> l1i = LayoutUtils.createSplitTailClips(
        getThemeId(),
        w,
        h,
        true,
        "Effect_1_",
        0,
        60,
        66,
        GPUImageScaleType.FIT,
        17,
        0,
        0,
        start,
        end,
        true);
    l1.addItems(l1i);
    FrameAnimationFilter l2 = newEffectLayer();
    l2.addTimeRange(start, end);
    List<GLImageView> l2i = FrameListBuilder.buildFrameListRanged(
        getThemeId(),
        w,
        h,
        "Effect_1_repeat_",
        0,
        45,
        66,
        GPUImageScaleType.FIT,
        start,
        end,
        true);
    l2.addItems(l2i);
    ret.add(l1);
    ret.add(l2);
    return ret;
  }

  /**
   * Same shape as buildEffect4Layers, except that both lower layers use the one "Effect_3_repeat"
   * prefix and differ only in passing 48 or 80.
   */
  private List<BaseFilter> buildEffect3Layers(int index) {
    List<BaseFilter> ret = new ArrayList<>();
    long start = offsetOf(index);
    long rs = start;
    long end = sumTrimDuration(index);
    long re = end;
    int w = getOutputWidth();
    int h = getOutputHeight();
    FrameAnimationFilter l1 = newEffectLayer();
    l1.addTimeRange(start, end);
    List<GLImageView> l1i = LayoutUtils.createSplitTailClips(
        getThemeId(),
        w,
        h,
        true,
        "Effect_3_up_",
        0,
        60,
        66,
        GPUImageScaleType.FIT,
        48,
        0,
        0,
        start,
        end,
        true);
    l1.addItems(l1i);
    FrameAnimationFilter l2 = newEffectLayer();
    l2.addTimeRange(start, end);
    List<GLImageView> l2i = LayoutUtils.createSplitTailClips(
        getThemeId(),
        w,
        h,
        true,
        "Effect_3_down_",
        0,
        60,
        66,
        GPUImageScaleType.FIT,
        80,
        0,
        0,
        start,
        end,
        true);
    l2.addItems(l2i);
    FrameAnimationFilter l3 = newEffectLayer();
    l3.addTimeRange(start, end);
    List<GLImageView> l3i = LayoutUtils.createScaledClips(
        getThemeId(),
        w,
        h,
        true,
        "Effect_3_repeat",
        0,
        45,
        66,
        GPUImageScaleType.FIT,
        48,
        0,
        0,
        rs,
        re,
        true);
    l3.addItems(l3i);
    FrameAnimationFilter l4 = newEffectLayer();
    l4.addTimeRange(start, end);
    List<GLImageView> l4i = LayoutUtils.createScaledClips(
        getThemeId(),
        w,
        h,
        true,
        "Effect_3_repeat",
        0,
        45,
        66,
        GPUImageScaleType.FIT,
        80,
        0,
        0,
        start,
        end,
        true);
    l4.addItems(l4i);
    ret.add(l1);
    ret.add(l2);
    ret.add(l3);
    ret.add(l4);
    return ret;
  }

  /**
   * Returns two layers. Both pass 80, and the repeat list starts later than the item's window.
   */
  private List<BaseFilter> buildEffect2Layers(int index) {
    List<BaseFilter> ret = new ArrayList<>();
    long start = offsetOf(index);
    long end = sumTrimDuration(index);
    int w = getOutputWidth();
    int h = getOutputHeight();
    FrameAnimationFilter l1 = newEffectLayer();
    l1.addTimeRange(start, end);
    List<GLImageView> l1i = LayoutUtils.createSplitTailClips(
        getThemeId(),
        w,
        h,
        true,
        "Effect_2_",
        0,
        60,
        66,
        GPUImageScaleType.FIT,
        80,
        0,
        0,
        start,
        end,
        true);
    l1.addItems(l1i);
    FrameAnimationFilter l2 = newEffectLayer();
    l2.addTimeRange(start, end);
    // The repeat frames are anchored at start + 1000 while the filter range still begins at start.
    // For example, start 2000 gives a filter active from 2000 but repeat frames anchored at 3000.
    List<GLImageView> l2i = LayoutUtils.createScaledClips(
        getThemeId(),
        w,
        h,
        true,
        "Effect_2_repeat",
        0,
        45,
        66,
        GPUImageScaleType.FIT,
        80,
        0,
        0,
        start + 1000,
        end,
        true);
    l2.addItems(l2i);
    ret.add(l1);
    ret.add(l2);
    return ret;
  }

  /**
   * Full-size tinted quad covering the output, added once per buildFilters call rather than once
   * per item.
   */
  private BaseFilter buildBackgroundLayer() {
    StickerFilter layer = new AlphaAnimationFilter();
    GLQuadrangle main = new GLQuadrangle();
    // Uses the same colour value as the l5 quad in buildBeginLayers, but no time range is added
    // here.
    main.setColor(0x0D9303FF);
    main.setWidth(getOutputWidth());
    main.setHeight(getOutputHeight());
    layer.addItem(main);
    return layer;
  }

  /**
   * Returns five filters for the head item: a tinted quad, a darker quad, then the "up", "mid" and
   * "down" frame layers, all limited to the item's window.
   */
  private List<BaseFilter> buildBeginLayers(int index) {
    List<BaseFilter> ret = new ArrayList<>();
    long start = offsetOf(index);
    long rs = start;
    long end = sumTrimDuration(index);
    int w = getOutputWidth();
    int h = getOutputHeight();
    // Casting w before dividing keeps the fraction. Integer division of 1080 by 1920 would give 0,
    // and an output height of 0 gives an infinite or NaN ratio.
    float r = (float) w / h;
    // o2 and o4 are the ClipTimings.computeScale results for 190 and 210 multiplied by the output
    // height, so both vertical offsets grow with the output height.
    float o1 = ClipTimings.computeScale(r, 190, 1080);
    float o2 = getOutputHeight() * o1;
    float o3 = ClipTimings.computeScale(r, 210, 1080);
    float o4 = getOutputHeight() * o3;
    FrameAnimationFilter l1 = newEffectLayer();
    l1.addTimeRange(start, end);
    // The "up" clips take -o2 as their offset and the "down" clips below take +o4, while "mid"
    // takes 0.
    List<GLImageView> l1i = LayoutUtils.createSplitTailClips(
        getThemeId(),
        w,
        h,
        true,
        "Begin_up_",
        0,
        76,
        66,
        GPUImageScaleType.FIT,
        17,
        0,
        -o2,
        start,
        end,
        true);
    l1.addItems(l1i);
    FrameAnimationFilter l2 = newEffectLayer();
    l2.addTimeRange(start, end);
    List<GLImageView> l2i = LayoutUtils.createSplitTailClips(
        getThemeId(),
        w,
        h,
        true,
        "Begin_mid_",
        0,
        60,
        66,
        GPUImageScaleType.FIT,
        17,
        0,
        0,
        rs,
        end,
        true);
    l2.addItems(l2i);
    // This layer is built directly rather than through newEffectLayer, so setRecycleBitmaps is not
    // called on it.
    FrameAnimationFilter l3 = new FrameAnimationFilter();
    l3.addTimeRange(start, end);
    List<GLImageView> l3i = LayoutUtils.createSplitTailClips(
        getThemeId(),
        w,
        h,
        true,
        "Begin_down_",
        0,
        76,
        66,
        GPUImageScaleType.FIT,
        17,
        0,
        o4,
        start,
        end,
        true);
    l3.addItems(l3i);
    AlphaAnimationFilter l4 = new AlphaAnimationFilter();
    GLQuadrangle l4s = new GLQuadrangle();
    l4s.setColor(0x24000000);
    l4s.setWidth(getOutputWidth());
    l4s.setHeight(getOutputHeight());
    l4.addItem(l4s);
    l4.addTimeRange(start, end);
    AlphaAnimationFilter l5 = new AlphaAnimationFilter();
    GLQuadrangle l5s = new GLQuadrangle();
    l5s.setColor(0x0D9303FF);
    l5s.setWidth(getOutputWidth());
    l5s.setHeight(getOutputHeight());
    l5.addItem(l5s);
    l5.addTimeRange(start, end);
    // The two full-output quads go first, ahead of the three frame layers.
    ret.add(l5);
    ret.add(l4);
    ret.add(l1);
    ret.add(l2);
    ret.add(l3);
    return ret;
  }

  /**
   * Every layer made here has bitmap recycling switched on. Every builder above except l3 in
   * buildBeginLayers gets its frame layers from this method.
   */
  public FrameAnimationFilter newEffectLayer() {
    FrameAnimationFilter ret = new FrameAnimationFilter();
    ret.setRecycleBitmaps(true);
    return ret;
  }

  @Override
  protected List<BaseFilter> buildFilters() {
    // Clearing first keeps repeated calls from stacking copies of earlier layers in the list that
    // getFilters() returns.
    layers.clear();
    layers.add(buildBackgroundLayer());
    // Example: items of type Head then PicOne give 1 background + 5 + 2 = 8 filters.
    for (int i = 0; i < getEditInfos().size(); ++i) {
      addLayersForType(i);
    }
    return layers;
  }
}
