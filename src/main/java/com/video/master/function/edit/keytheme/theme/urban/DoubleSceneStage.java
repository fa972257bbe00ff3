/*
 * Builds the closing stage of an urban theme item: a full-frame black quad whose animated value
 * rises from 0 to 1, and one frame-animation filter that carries two image sequences. buildFilters
 * computes a single offset so that everything sits in the last 2200 ms of the item, then passes
 * that offset to both private builders. The returned list puts the black layer ahead of the
 * sequence filter.
 */
package com.video.master.function.edit.keytheme.theme.urban;

import android.graphics.Color;

import com.video.master.function.edit.keytheme.frame.FrameListBuilder;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.function.edit.keytheme.theme.ThemeSubComponent;
import com.video.master.gpuimage.animation.FloatAnimation;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.animation.GLQuadrangle;
import com.video.master.gpuimage.animation.GLView;
import com.video.master.gpuimage.filter.AlphaAnimationFilter;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.FrameAnimationFilter;
import com.video.master.gpuimage.filter.StickerFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * Double scene stage.
 */
public class DoubleSceneStage extends ThemeSubComponent {
    public DoubleSceneStage(int id, ThemeModel model) {
        super(id, model);
    }

    @Override
    protected List<BaseFilter> buildFilters() {
        // Anchors the stage to the item's end. With a 5000 ms item the offset is 2800, so the
        // black quad runs from 2800 to 5000. An item shorter than 2200 ms gives a negative offset.
        long offset = getItemDuration() - 2200;
        List<BaseFilter> filters = new ArrayList<BaseFilter>();

        BaseFilter layer = createBlackLayer(offset);
        filters.add(layer);
        filters.addAll(createSequenceLayers(offset));

        return filters;
    }

    private BaseFilter createBlackLayer(long offset) {
        long animDuration = 1000;
        GLQuadrangle quad = new GLQuadrangle();
        quad.setGravity(1.0f);
        quad.setWidth(getOutputWidth());
        quad.setHeight(getOutputHeight());
        quad.setStartTime(offset);
        // Ends exactly at the item duration, because offset plus 2200 equals getItemDuration().
        quad.setEndTime(2200 + offset);
        quad.setColor(Color.BLACK);
        FloatAnimation fa = new FloatAnimation();
        fa.setStartValue(0f);
        fa.setEndValue(1f);
        fa.setStartTime(offset);
        fa.setEndTime(offset + animDuration);
        // Holds the end value of 1 for the remaining 1200 ms of the quad after the 1000 ms
        // animation finishes.
        fa.setFillAfter(true);
        quad.addAnimation(fa);

        StickerFilter filter = new AlphaAnimationFilter();
        filter.addItem(quad);
        return filter;
    }

    private List<BaseFilter> createSequenceLayers(long offset) {
        List<BaseFilter> filters = new ArrayList<BaseFilter>();
        List<GLImageView> images = FrameListBuilder.buildSequentialFrames(getThemeId(), getOutputWidth(), getOutputHeight(),
                "1_000", 1, 7, 50, GPUImageScaleType.FULL, offset, false, true);
        // each frame is shown a second time, 350 ms later
        for (GLView view : images) {
            long startTime = view.getStartTime();
            long endTime = view.getEndTime();
            // Example: a frame built with start 2800 and end 2850 gets the windows 2800 to 2850
            // and 3150 to 3200.
            view.setTimeStamps(new long[] { startTime, startTime + 350 });
            view.setTimeSpans(new long[] { endTime, endTime + 350 });
        }

        List<GLImageView> synImages = FrameListBuilder.buildSequentialFrames(getThemeId(), getOutputWidth(), getOutputHeight(),
                "end_000", 0, 28, 50, GPUImageScaleType.FIT, offset + 800, false, true);
        FrameAnimationFilter frameFilter = new FrameAnimationFilter();
        frameFilter.setRecycleBitmaps(true);
        frameFilter.addItems(images);
        frameFilter.addItems(synImages);
        filters.add(frameFilter);
        return filters;
    }

}
