/*
 * Builds the closing effects over the last three seconds of the item. A blur group's progress
 * climbs during the first of those seconds, and a full-size black quad animates from 0 to 0.5 over
 * two seconds and to 1 over the last second. "Begin_" frame sequences at three-quarter scale fill
 * the same window. buildFilters uses the item duration as the shared end time and lists the blur
 * layers, then the black layer, then the sequences; each builder derives its timings from that end
 * minus 3000 ms.
 */
package com.video.master.function.edit.keytheme.theme.wedding;

import com.video.master.function.edit.keytheme.frame.FrameListBuilder;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.function.edit.keytheme.theme.ThemeSubComponent;
import com.video.master.function.edit.keytheme.theme.easter.LayoutUtils;
import com.video.master.gpuimage.animation.FloatAnimation;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.animation.GLQuadrangle;
import com.video.master.gpuimage.animation.ParamSetter;
import com.video.master.gpuimage.filter.AlphaAnimationFilter;
import com.video.master.gpuimage.filter.AnimatedRectFilter;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.BlurGroupFilter;
import com.video.master.gpuimage.filter.FrameAnimationFilter;
import com.video.master.gpuimage.filter.OverlayFilter;
import com.video.master.gpuimage.filter.TextureSourceFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class WeddingVideoTheme extends ThemeSubComponent {
    public WeddingVideoTheme(int index, ThemeModel themeConfig) {
        super(index, themeConfig);
    }

    /**
     * For example, endTime 10000 gives 0 to 0.5 from 7000 to 9000 and 0.5 to 1 from 9000 to 10000,
     * holding 1 afterwards. The filter spans 7000 to 10000.
     */
    private BaseFilter buildFadeLayer(long endTime) {
        AlphaAnimationFilter blackFilter = new AlphaAnimationFilter();
        GLQuadrangle blackQuad = new GLQuadrangle();
        blackQuad.setColor(0xff000000);
        blackQuad.setWidth(getOutputWidth());
        blackQuad.setHeight(getOutputHeight());
        blackFilter.addItem(blackQuad);
        FloatAnimation black1 = new FloatAnimation();
        black1.setStartValue(0.0f);
        black1.setEndValue(0.5f);
        black1.setStartTime(endTime - 3000);
        black1.setEndTime(endTime - 3000 + 2000);
        FloatAnimation black2 = new FloatAnimation();
        black2.setStartValue(0.5f);
        black2.setEndValue(1);
        black2.setFillAfter(true);
        black2.setStartTime(endTime - 3000 + 2000);
        black2.setEndTime(endTime);
        blackQuad.addAnimation(black1);
        blackQuad.addAnimation(black2);
        blackFilter.addTimeRange(endTime - 3000, endTime);
        return blackFilter;
    }

    /**
     * The blur group spans the whole three seconds, but the setter drives it only during the first
     * second. Progress is 70 times v, so v = 0.5 gives 35, and fillAfter holds 70 until the end.
     */
    private List<BaseFilter> buildSweepLayers(long endTime) {
        long start = endTime - 3000L, blurEnd = start + 1000L;
        BlurGroupFilter blurFilter = new BlurGroupFilter();
        blurFilter.addTimeRange(start, endTime);
        ParamSetter<BlurGroupFilter> paramSetter = new ParamSetter<BlurGroupFilter>(blurFilter) {
            @Override
            public void setValue(float v, BlurGroupFilter blurGroupFilter) {
                final int from = 0;
                final int to = 70;
                blurGroupFilter.setProgress(from + (to - from) * v);
            }
        };
        paramSetter.setDuration(blurEnd - start);
        paramSetter.setStartTime(start);
        paramSetter.setEndTime(blurEnd);
        paramSetter.setFillAfter(true);
        List<BaseFilter> filterList = new ArrayList<>();
        filterList.add(blurFilter);
        // The setter goes into the list wrapped in a TextureSourceFilter placed right after the
        // blur group it changes.
        filterList.add(new TextureSourceFilter(paramSetter));
        return filterList;
    }

    /**
     * Returns three layers in order: the "Begin_mid_" sequence, a single "Begin_up_37.png" frame
     * that fades in during the first 500 ms, and the other "Begin_up_" frames from 500 ms on to
     * the end. Both up layers are scaled to 0.75.
     */
    private List<BaseFilter> buildBeginSequence(long end) {
        List<BaseFilter> result = new ArrayList<>();
        long start = end - 3000, beginUpEnd = start + 500;
        GLImageView beginUp0 = FrameListBuilder.buildSingleFrame(
                getThemeId(), getOutputWidth(), getOutputHeight(), "Begin_up_37.png", GPUImageScaleType.FIT, start, beginUpEnd, true);
        LayoutUtils.scaleSize(beginUp0, 0.75f);
        FloatAnimation beginUpAlpha = new FloatAnimation();
        beginUpAlpha.setStartValue(0.0f);
        beginUpAlpha.setEndValue(1.0f);
        beginUpAlpha.setFillAfter(true);
        beginUpAlpha.setStartTime(start);
        beginUpAlpha.setEndTime(beginUpEnd);
        beginUp0.addAnimation(beginUpAlpha);
        // The result of newTimedSource is assigned to OverlayFilter and AnimatedRectFilter
        // variables, so FrameAnimationFilter is assignable to both types. All three layers here
        // get bitmap recycling.
        OverlayFilter overlayFilter = newTimedSource();
        overlayFilter.addItem(beginUp0);
        AnimatedRectFilter animFilter = newTimedSource();
        animFilter.addTimeRange(start, end);
        // These frames start at beginUpEnd, exactly when the single fade-in frame's range ends,
        // and run until end.
        List<GLImageView> beginUp = LayoutUtils.createComponentClipsEx(
                this, getOutputWidth(), getOutputHeight(), true, "Begin_up_", 37,
                -38, 66, GPUImageScaleType.FIT,
                17,
                0.0f, 0.0f, beginUpEnd, end, false, false, true
        );
        LayoutUtils.scaleAll(beginUp, 0.75f);
        animFilter.addItems(beginUp);
        FrameAnimationFilter beginMid = newTimedSource();
        beginMid.addTimeRange(start, end);
        beginMid.addItems(FrameListBuilder.buildSequentialFrameRange(getThemeId(), getOutputWidth(), getOutputHeight(),
                "Begin_mid_", 8, 45, 66, GPUImageScaleType.FIT,
                start, false, true));
        result.add(beginMid);
        result.add(overlayFilter);
        result.add(animFilter);
        return result;
    }

    @Override
    protected List<BaseFilter> buildFilters() {
        List<BaseFilter> nodes = new ArrayList<>();
        // The item duration serves as the end time for all three builders.
        long blurEnd = getItemDuration();
        nodes.addAll(buildSweepLayers(blurEnd));
        nodes.add(buildFadeLayer(blurEnd));
        nodes.addAll(buildBeginSequence(blurEnd));
        return nodes;
    }

    /**
     * Every frame filter that this class creates through this method has bitmap recycling turned
     * on.
     */
    public FrameAnimationFilter newTimedSource() {
        FrameAnimationFilter animFilter = new FrameAnimationFilter();
        animFilter.setRecycleBitmaps(true);
        return animFilter;
    }
}
