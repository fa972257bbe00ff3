/*
 * Builds the opening title stage of an urban theme on a fixed 0 to 1400 ms timeline. It has a
 * full-frame black quad whose animated value drops from 1.0 to 0.3 between 900 and 1400 ms, a
 * repeated frame sequence, a text bitmap that scales up threefold from 700 to 1100 ms, and two
 * chromatic shader filters that hand over at 900 ms. buildFilters puts all of these in one list
 * and also stores the title layer in the layers field. createFilters later pairs that stored list
 * with a freshly built title layer, so it depends on buildFilters having run first.
 */
package com.video.master.function.edit.keytheme.theme.urban;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.animation.AccelerateInterpolator;

import com.video.master.function.edit.keytheme.frame.FrameListBuilder;
import com.video.master.function.edit.keytheme.frame.TextBitmapRenderer;
import com.video.master.function.edit.keytheme.theme.HeadComponent;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.gpuimage.animation.FloatAnimation;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.animation.GLView;
import com.video.master.gpuimage.animation.ScaleAnimation2;
import com.video.master.gpuimage.effect.shader.ChromaticLensFilter;
import com.video.master.gpuimage.effect.shader.ChromaticSpectrumFilter;
import com.video.master.gpuimage.filter.AlphaAnimationFilter;
import com.video.master.gpuimage.filter.AnimatedRectFilter;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.FrameAnimationFilter;
import com.video.master.gpuimage.filter.StickerFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.gpuimage.animation.GLQuadrangle;

import java.util.ArrayList;
import java.util.List;

/**
 * Title scene stage.
 */
public class TitleSceneStage extends HeadComponent {
    /**
     * Filled only by buildFilters and read by createFilters. It stays empty if createFilters is
     * called before buildFilters.
     */
    private List<BaseFilter> layers = new ArrayList<BaseFilter>();

    public TitleSceneStage(int id, ThemeModel model) {
        super(id, model);
    }

    @Override
    protected List<BaseFilter> buildFilters() {
        List<BaseFilter> filters = new ArrayList<BaseFilter>();

        BaseFilter fadeOutLayer = createFadeOutLayer();
        BaseFilter frameSequence = createFrameSequence();

        filters.add(fadeOutLayer);
        filters.add(frameSequence);

        // Cleared before adding, so a repeated buildFilters call leaves one title layer instead of
        // piling them up.
        layers.clear();
        BaseFilter titleLayer = createTitleLayer();
        layers.add(titleLayer);

        filters.addAll(layers);

        BaseFilter spectrumFilter = new ChromaticSpectrumFilter();
        spectrumFilter.addTimeRange(0, 900);

        BaseFilter lensFilter = new ChromaticLensFilter();
        // Starts where the spectrum range ends and covers the last 200 ms of the title layer.
        lensFilter.addTimeRange(900, 1100);

        filters.add(spectrumFilter);
        filters.add(lensFilter);

        return filters;
    }

    private BaseFilter createFadeOutLayer() {
        GLQuadrangle blackLayer = new GLQuadrangle();
        blackLayer.setGravity(1.0f);
        blackLayer.setWidth(getOutputWidth());
        blackLayer.setHeight(getOutputHeight());
        blackLayer.setStartTime(0);
        blackLayer.setEndTime(1400);
        blackLayer.setColor(Color.BLACK);
        FloatAnimation fa = new FloatAnimation();
        fa.setStartValue(1.0f);
        fa.setEndValue(0.3f);
        fa.setStartTime(900);
        fa.setEndTime(1400);
        blackLayer.addAnimation(fa);

        StickerFilter filter = new AlphaAnimationFilter();
        filter.addItem(blackLayer);

        return filter;
    }

    private BaseFilter createFrameSequence() {
        List<GLImageView> images = FrameListBuilder.buildSequentialFrames(getThemeId(),
                getOutputWidth(), getOutputHeight(), "1_000", 1, 7, 50, GPUImageScaleType.FULL, 0, false, true);
        // each frame is shown a second time, 500 ms later
        for (GLView view : images) {
            long startTime = view.getStartTime();
            long endTime = view.getEndTime();
            view.setTimeStamps(new long[] { startTime, startTime + 500 });
            view.setTimeSpans(new long[] { endTime, endTime + 500 });
        }
        FrameAnimationFilter filter = new FrameAnimationFilter();
        filter.setRecycleBitmaps(true);
        filter.setPreGenerate(true);
        filter.addItems(images);
        // Limits the filter to the same 0 to 1400 ms window as the black quad.
        filter.addTimeRange(0, 1400);

        return filter;
    }

    private BaseFilter createTitleLayer() {
        // Text is laid out in two thirds of the output size, truncated by the int cast. A 1080 by
        // 1920 output gives 720 by 1280.
        Bitmap textBitmap = TextBitmapRenderer.createTextBitmap(getText(), (int) (getOutputWidth() * 0.6666667f),
                (int) (getOutputHeight() * 0.6666667f), 85, 25, -1, -1, "Montserrat-Black.otf", null);

        GLImageView image = new GLImageView();
        image.setBitmap(textBitmap);
        image.setWidth(getOutputWidth());
        image.setHeight(getOutputHeight());
        image.setStartTime(0);
        image.setEndTime(1100);
        image.setGravity(1.0f);

        ScaleAnimation2 sa = new ScaleAnimation2();
        sa.setFromScaleX(1.0f);
        sa.setFromScaleY(1.0f);
        sa.setToScaleX(3);
        sa.setToScaleY(3);
        sa.setStartTime(700);
        sa.setEndTime(1100);
        sa.setFillAfter(true);
        // Android's AccelerateInterpolator with factor 6 maps progress t to t to the power 12. At
        // 900 ms (t = 0.5) the scale is only about 1.0005, and most of the growth to 3 happens in
        // the final few tens of milliseconds.
        sa.setInterpolator(new AccelerateInterpolator(6));
        image.addAnimation(sa);

        AnimatedRectFilter filter = new AnimatedRectFilter();
        filter.addItem(image);
        filter.addTimeRange(0, 1100);

        return filter;
    }

    @Override
    public HeadFilters createFilters() {
        List<BaseFilter> layers1 = new ArrayList<BaseFilter>();
        // Builds a second, independent title layer instead of reusing the one held in layers, so
        // the two HeadFilters lists do not share a filter instance.
        BaseFilter filter = createTitleLayer();
        layers1.add(filter);
        return new HeadFilters(layers, layers1);
    }

}
